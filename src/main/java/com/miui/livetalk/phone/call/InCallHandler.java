/*
 * Schedules the in-call error screen and the international dial screen after a delay, and shows
 * them from a handler bound to the main looper. Callers post a message that carries the
 * application context and, for errors, a Bundle of error extras. When the delay ends, CallHandler
 * turns the message into an Intent for IncallErrorActivity and tells the cases apart by the intent
 * action. The dial timeout is the one message meant to be withdrawn: cancelServierDialTimeoutMsg
 * removes it if the dial resolves within 15 seconds.
 */
package com.miui.livetalk.phone.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.miui.livetalk.phone.ui.IncallErrorActivity;
import com.miui.milivetalk.utils.Logger;

/**
 * The holder class builds a single instance lazily on the first getInstance call. Its constructor
 * starts the thread, and that step creates mHandler, so the handler is ready before any caller can
 * reach the instance.
 */
public class InCallHandler extends HandlerThread {
    private static final String TAG = "InCallHandler";
    /**
     * Bound to the main looper rather than this thread's looper, so every message is handled on
     * the main thread.
     */
    private Handler mHandler;

    public static InCallHandler getInstance() {
        return Holder.ourInstance;
    }

    private static final class Holder {
        static InCallHandler ourInstance = new InCallHandler();
    }

    private InCallHandler() {
        super("InCallHandler");
        start();
    }

    /**
     * Posts the timeout error 15 seconds ahead. Unless cancelServierDialTimeoutMsg runs first, the
     * error screen opens with ERROR_CODE_TIMEOUT and no error text.
     */
    public void sendServerDialTimeoutMsg(Context context, String callOutNumber, int slotId, String name) {
        Logger.i(TAG, "sendServerDialTimeoutMsg");
        sendErrorCodeMessage(context, CallHandler.MSG_SERVER_DIAL_TIMEOUT,
                15000L,
                InCallConstants.InCallErrorExtra.ERROR_CODE_TIMEOUT, null, callOutNumber, slotId, name);
    }

    public void cancelServierDialTimeoutMsg(){
        Logger.i(TAG, "cancelServierDialTimeoutMsg");
        // Removes every pending message with this code, so a timeout armed by an earlier dial is
        // dropped as well.
        mHandler.removeMessages(CallHandler.MSG_SERVER_DIAL_TIMEOUT);
    }

    public void sendOwnNumberFailedMsg(Context context, String callOutNumber, int slotId, String name) {
        Logger.i(TAG, "sendOwnNumberFailedMsg");
        // The own-number error and the network error both wait one second before the screen opens.
        sendErrorCodeMessage(context, CallHandler.MSG_OWN_NUMBER_FAILED, 1000L,
                InCallConstants.InCallErrorExtra.ERROR_CODE_OWN_NUMBER, null, callOutNumber, slotId, name);
    }

    public void sendNetErrorMsg(Context context, int code, String errText, String callOutNumber, int slotId, String name) {
        Logger.i(TAG, "sendNetErrorMsg: %s", code);
        sendErrorCodeMessage(context, CallHandler.MSG_NETWORK_FAILED, 1000L,
                code, errText, callOutNumber, slotId, name);
    }

    private void sendErrorCodeMessage(Context context, int what, long delay, int errorCode, String errorText, String callOutNumber, int slotId, String name) {
        // Takes a Message from the shared pool. The application context is stored instead of the
        // caller's context, so a pending message holds no activity for the whole delay.
        Message message = Message.obtain();
        message.what = what;
        message.obj = context.getApplicationContext();
        Bundle args = InCallConstants.createInCallErrorExtra(errorCode, errorText,
                callOutNumber, slotId, name);
        message.setData(args);
        mHandler.sendMessageDelayed(message, delay);
    }

    public void sendInternationalDialMsg(Context context) {
        Message message = Message.obtain();
        message.what = CallHandler.MSG_INTERNATIONAL_DIAL;
        message.obj = context.getApplicationContext();
        mHandler.sendMessageDelayed(message, 1000L);
    }

    @Override
    public synchronized void start() {
        super.start();
        mHandler = new CallHandler(Looper.getMainLooper());
    }

    private static final class CallHandler extends Handler {
        public static final int MSG_SERVER_DIAL_TIMEOUT = 10000;
        public static final int MSG_OWN_NUMBER_FAILED = 10001;
        public static final int MSG_NETWORK_FAILED = 10002;
        public static final int MSG_INTERNATIONAL_DIAL = 10003;

        public CallHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgType = msg.what;
            Logger.i(TAG, "msg what: %s", msgType);
            // The three error codes share one screen; the specific error code travels in the
            // message data, not in what.
            switch (msgType) {
                case MSG_SERVER_DIAL_TIMEOUT:
                case MSG_OWN_NUMBER_FAILED:
                case MSG_NETWORK_FAILED:
                    showErrorDialog(msg);
                    break;
                case MSG_INTERNATIONAL_DIAL:
                    showInternationalDialog(msg);
                    break;
                default:
                    // Unknown codes go to the base Handler, which does nothing with them.
                    super.handleMessage(msg);
            }
        }

        private void showErrorDialog(Message msg) {
            Context context = (Context) msg.obj;
            Bundle extraBundle = msg.getData();
            Intent intent = new Intent();
            // Extras are copied only when data is present.
            if (null != extraBundle) {
                intent.putExtras(extraBundle);
            }
            intent.setClass(context, IncallErrorActivity.class);
            intent.setAction("com.miui.livetalk.phone.INCALL_ERROR");
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, which is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }

        private void showInternationalDialog(Message msg) {
            Context context = (Context) msg.obj;
            Intent intent = new Intent();
            intent.setClass(context, IncallErrorActivity.class);
            // No extras are added, so the activity can tell this case from an error only by the
            // action.
            intent.setAction("com.miui.livetalk.phone.INTERNALTIONAL_DIAL");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }
}
