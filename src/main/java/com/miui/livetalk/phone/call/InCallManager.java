/*
 * Decides whether an outgoing call goes through the server dial instead of the operator, and
 * follows that call until it ends. useLivetalkCall runs a chain of checks. If all of them pass, it
 * starts the server dial request, arms a 15-second timeout in InCallHandler, caches the call in
 * InCallInfoCache and broadcasts the remaining minutes. The request's callbacks then either
 * upgrade the number pool and rebroadcast the server's per-call limit, or cancel the timeout, show
 * an error screen and drop the cached call. On hangup, a server-dialed call sends hangup and
 * feedback requests for its cached client call id and refreshes account minutes, while an ordinary
 * call adds to the operator minute counters and may raise notifications.
 */
package com.miui.livetalk.phone.call;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.miui.livetalk.phone.PhoneCallService;

import com.miui.milivetalk.R;
import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.http.BaseReponseBean;
import com.miui.milivetalk.http.CallInfoBean;
import com.miui.milivetalk.http.RequestWrapper;
import com.miui.milivetalk.http.ServerDialBean;
import com.miui.milivetalk.http.ServerDialHangupBean;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.NetworkUtil;
import com.miui.milivetalk.utils.NotificationUtils;
import com.miui.milivetalk.utils.NumberUtil;
import com.miui.milivetalk.utils.SharedPrefUtil;
import com.miui.telephony.support.MiuiPhoneNumberUtils;
import com.miui.telephony.support.SimCardUtils;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InCallManager {
    private static final String TAG = "InCallManager";
    static final String EXTRA_UPDATE_CALLID = "callId";
    static final String EXTRA_UPDATE_THIRD_PROVIDER = "provider";
    /**
     * Broadcast action and extra key used by updateInCallUI. The minutes extra carries either the
     * locally known balance or the server's per-call limit.
     */
    static final String EXTRA_UPDATE_MINUTES_REMAIN = "thisCallMaxDuration";
    static final String ACTION_UPDATE_INCALLUI_LIVETALK =
            "com.miui.livetalk.UPDATE_PROVIDER";

    /**
     * Only one server dial request is tracked. requestServerDial cancels the previous request
     * before storing the next one, and stopServerDial or requestServerDialHangup cancel and clear
     * it.
     */
    private Call<ServerDialBean> mServerDialCall;

    public static InCallManager getInstance() {
        return Holder.ourInstance;
    }

    private static final class Holder {
        static InCallManager ourInstance = new InCallManager();
    }

    private InCallManager() {

    }

    /**
     * Withdraws the pending server dial timeout, so the timeout error screen does not open for
     * this call.
     */
    public void onBackCallAccepted() {
        InCallHandler.getInstance().cancelServierDialTimeoutMsg();
    }

    public boolean isCallbackNumber(Context context, String number) {
        return NumberPool.getInstance().isCallbackNumber(context, number);
    }

    /**
     * Returns false as soon as one check fails, in this order: network, account, activation with
     * the current account, operator preference, white list, dial type and range, balance, and the
     * number being the user's own. Returns true when the server dial was requested. It also
     * returns true when the SIM number is empty; in that case only the own-number error screen is
     * scheduled and no request is made.
     */
    public boolean useLivetalkCall(Context context, String number, int dialType, int slotId, String name) {
        Logger.d(TAG, "useLivetalkCall() : %s %s %s %s", number, dialType, slotId, name);
        Context appContext = context.getApplicationContext();
        if (!NetworkUtil.isNetworkConnected(appContext)) {
            Logger.i(TAG, "no network");
            return false;
        }

        if (AccountUtils.getXiaomiAccount(appContext) == null) {
            // use tradition
            Logger.i(TAG, "no xiaomi account");
            return false;
        }

        if (!LivetalkSystem.isActivatedWithCurrentAccount(context)) {
            // login other account
            Logger.i(TAG, "xiaomi account changed");
            return false;
        }

        // operator preferrence
        if (preferOperatorCall(appContext, slotId)) {
            Logger.i(TAG, "prefer tradition call");
            return false;
        } else {
            // The normalized form is used only for the white list lookup; every later step uses
            // the number as passed in.
            final String callOutNumber = MiuiPhoneNumberUtils.normalizedNumber(number, false, true);
            if (CallSettingsUtil.isInWhiteList(appContext, callOutNumber)) {
                Logger.i(TAG, "number in white list");
                return false;
            }
        }

        String targetNumber = "";
        // Builds the number sent to the server. A landline without an area code gets the default
        // area code prefixed, so area code 010 and number 12345678 give 01012345678. Domestic and
        // international numbers pass through only when the dial range setting allows them, and any
        // other type is rejected.
        switch (dialType) {
            case PhoneCallService.NumberType.NO_AREACODE_LANDLINE:
                final String defaultAreaCode = CallSettingsUtil.getDefaultAreaCode(context);
                if (TextUtils.isEmpty(defaultAreaCode)) {
                    Logger.w(TAG, "area code is null");
                    return false;
                }
                targetNumber = defaultAreaCode + number;
                break;
            case PhoneCallService.NumberType.CHINESE:
                if (CallSettingsUtil.getDialRange(context) == CallSettingsUtil.Settings.DIAL_RANGE_INTERNATIONAL) {
                    return false;
                }
                targetNumber = number;
                break;
            case PhoneCallService.NumberType.INTERNATIONAL:
                if (CallSettingsUtil.getDialRange(context) == CallSettingsUtil.Settings.DIAL_RANGE_INLAND) {
                    return false;
                }
                targetNumber = number;
                break;
            default:
                return false;
        }

        // check account have sufficient balance
        int minutesRemain = accountBalance(appContext, dialType);
        if (minutesRemain < 1) {
            Logger.i(TAG, "account no balance");
            return false;
        }

        if (MiuiPhoneNumberUtils.isMyOwnPhoneNumber(context, number)) {
            Logger.i(TAG, "call out number is my own phone number");
            return false;
        }

        boolean ret = true;
        String myNumber = SimCardUtils.getSimCardNumber(context, slotId);
        // The current time in milliseconds serves as the client call id. It is cached and later
        // sent with the hangup and feedback requests.
        long clientCallId = System.currentTimeMillis();
        // Without the SIM's own number no server dial is requested. ret stays true, and the
        // own-number error appears after one second.
        if (TextUtils.isEmpty(myNumber)) {
            Logger.w(TAG, "sim number not activated");
            InCallHandler.getInstance().sendOwnNumberFailedMsg(context, number, slotId, name);
        } else {
            // requestServerDial returns true once the request is enqueued, so the 15-second
            // timeout is armed for every request sent. The server's answer arrives later on the
            // callbacks.
            ret = requestServerDial(appContext, myNumber, number,
                    targetNumber, slotId, clientCallId);
            if (ret) {
                InCallHandler.getInstance().sendServerDialTimeoutMsg(context, number, slotId, name);
            }
        }

        // The call is cached under the raw number, the same key the callbacks and hangup handlers
        // look up. The broadcast sends the locally known balance until the server's limit arrives.
        if (ret) {
            // cache call info
            InCallInfoCache.cacheDialingCallInfo(myNumber, number, clientCallId, name, slotId);
            // update incallui minutes
            updateInCallUI(context, minutesRemain);
        }

        return ret;
    }

    /**
     * Prefers the operator only while the slot's used operator minutes are below its limit. For
     * example, a limit of 100 with 99 used gives true, and 100 used gives false. Slots not set to
     * operator-first never prefer it.
     */
    private boolean preferOperatorCall(Context context, int slotId) {
        if (CallSettingsUtil.isOperatorFirstForSlot(context, slotId)) {
            long limitOperatorMins = CallSettingsUtil.getOperatorLimitMinsForSlot(context, slotId);
            long usedOperatorMins = CallSettingsUtil.getOperatorUsedMinsForSlot(context, slotId);
            return usedOperatorMins < limitOperatorMins;
        }

        return false;
    }

    private int accountBalance(Context context, int dialType) {
        if (dialType == PhoneCallService.NumberType.INTERNATIONAL) {
            return LivetalkSystem.getInternationalRemainMins(context);
        } else {
            return LivetalkSystem.getRemainMins(context);
        }
    }

    /**
     * Cancels any earlier request first, so only one dial's callbacks stay live. It then refreshes
     * the cached auth token and sends the local number pool version, which onServerDialSuccess
     * later compares with the server's. A non-2xx reply is reported with its HTTP status as the
     * error code, and a transport failure is reported as UNKNOWN.
     */
    private boolean requestServerDial(Context context, final String myNumber, final String callOutNumber,
                                      final String targetNumber, final int slotId, final long clientCallId) {
        stopServerDial();
        AccountUtils.refreshCachedExtendedAuthToken(context);
        mServerDialCall = RequestWrapper.requestServerDial(myNumber, targetNumber, clientCallId,
                NumberPool.getInstance().getNumberPoolVersion(context), new Callback<ServerDialBean>() {
                    @Override
                    public void onResponse(Call<ServerDialBean> call, Response<ServerDialBean> response) {
                        if (response.isSuccessful()) {
                            onServerDialSuccess(context, callOutNumber, response.body());
                        } else {
                            onServerDialFailed(context, callOutNumber, response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerDialBean> call, Throwable t) {
                        onServerDialFailed(context, callOutNumber, InCallConstants.CallErrorCode.UNKNOWN, null);
                        Logger.e(TAG, t, "serverdial onFailure");
                    }
                });

        Logger.i(TAG, "requestServerDial");
        return true;
    }

    /**
     * SUCCESS and REPEAT_DIAL both count as accepted. The pool is replaced only when the server's
     * version is strictly higher: local 3 and server 5 upgrades, while equal versions do not. Any
     * other code shows the error screen with the server's text and re-reads the account, so stored
     * minutes follow the server.
     */
    private void onServerDialSuccess(Context context, String callOutNumber, ServerDialBean bean) {
        Logger.i(TAG, "onServerDialSuccess");
        int errCode = bean.getErrCode();
        if (errCode == InCallConstants.CallErrorCode.SUCCESS
                || errCode == InCallConstants.CallErrorCode.REPEAT_DIAL) {
            int serverVersion = bean.getNumberPoolVersion();
            if ( serverVersion > NumberPool.getInstance().getNumberPoolVersion(context)) {
                JSONArray array = new JSONArray(bean.getPhonePool());
                NumberPool.getInstance().upgradeNumberPool(context, serverVersion, array);
            }
            updateInCallUI(context, bean.getThisCallMaxDuration());
        } else {
            onServerDialFailed(context, callOutNumber, errCode, bean.getErrText());
            updateAccountCallInfo(context);
        }
    }

    /**
     * Cancels the timeout first, so the user sees this error rather than the timeout as well. Slot
     * and name come from the cached call and default to 0 and an empty name when nothing is
     * cached. The entry is then removed, so no pending dial remains for this number.
     */
    private void onServerDialFailed(Context context,
                                    String callOutNumber, int code, String errText) {
        Logger.w(TAG, "onServerDialFailed error: %s, %s", code, errText);
        InCallHandler.getInstance().cancelServierDialTimeoutMsg();
        int slotId = 0;
        String name = "";
        InCallInfoCache.DailingCallInfo info = InCallInfoCache.getInstance().getCachedCallInfo(callOutNumber);
        if (info != null) {
            slotId = info.mSlotId;
            name = info.mName;
        }
        InCallHandler.getInstance().sendNetErrorMsg(context, code, errText, callOutNumber, slotId, name);
        InCallInfoCache.getInstance().removeCachedCallInfo(callOutNumber);
    }

    public void onLivetalkCallHangup(final Context context,
                                     String callOutNumber, long duration, long startTime, long connectTime,
                                     long disconnectTime, String callbackNumber, String isCallbackNumber,
                                     String isInCallbackState) {
        Logger.d(TAG, "onLivetalkCallHangup: %s, dur=%s", NumberUtil.getLogNumber(callOutNumber),
                duration);
        // The cache is read before clearCache below. Hangup and feedback requests are sent only
        // for a cached call, and they use its client call id.
        InCallInfoCache.DailingCallInfo info = InCallInfoCache.getInstance().getCachedCallInfo(callOutNumber);
        InCallHandler.getInstance().cancelServierDialTimeoutMsg();
        if (info != null) {
            Logger.d(TAG, "hangup server dial");
            requestServerDialHangup(info.mClientCallId);
            uploadCallbackInfo(info.mClientCallId, startTime, connectTime, disconnectTime, callbackNumber, isCallbackNumber, isInCallbackState);
        }

        // Clears the entries for every number, not only this one.
        InCallInfoCache.getInstance().clearCache();

        //查询更新剩余时长
        updateAccountCallInfo(context);
    }

    public void onNormalCallHangup(Context context,
                                   String callOutNumber, long duration,
                                   int slotId, boolean isIncoming, int callType) {
        Logger.d(TAG, "onNormalCallHangup: %s, dur=%s, slot=%s, isIncoming=%s",
                NumberUtil.getLogNumber(callOutNumber), duration, slotId, isIncoming);
        // Zero or negative durations change nothing, not even the cache.
        if (duration > 0) {
            long durMins = millsToMins(duration);
            if (!isIncoming) {
                // outgoing call
                final long operatorFirstUsed = CallSettingsUtil.getOperatorUsedMinsForSlot(context, slotId);
                CallSettingsUtil.setOperatorTotalUsed(context, durMins);
                CallSettingsUtil.addOperatorUsedMinsForSlot(context, slotId, durMins);
                if (CallSettingsUtil.isOperatorFirstForSlot(context, slotId)
                        && LivetalkSystem.isActivatedWithCurrentAccount(context)
                        && LivetalkSystem.isLivetalkSwitchOn(context)) {
                    final long operatorFirstTotal = CallSettingsUtil.getOperatorLimitMinsForSlot(context, slotId);
                    final long operatorFirstUsedCurrent = CallSettingsUtil.getOperatorUsedMinsForSlot(context, slotId);
                    if (operatorFirstUsed < operatorFirstTotal
                            && operatorFirstUsedCurrent >= operatorFirstTotal) {
                        // notify mins none
                        NotificationUtils.sendNormalNotification(context, Constants.NotificationId.OPERATOR_MINUTES_RUN_OUT,
                                context.getString(R.string.notification_operator_mins_none_title),
                                context.getString(R.string.notification_operator_mins_none_summary));
                    }
                }
            }

            if (!isIncoming) {
                // After an international outgoing call, the international dial screen is scheduled
                // one second later unless intarnationalCallNoIntention returns true.
                if (callType == PhoneCallService.NumberType.INTERNATIONAL
                        && !CallSettingsUtil.intarnationalCallNoIntention(context)) {
                    // show international dial intention dialog
                    InCallHandler.getInstance().sendInternationalDialMsg(context);
                }

                // show notification to tell user turn on livetalk
                if (!LivetalkSystem.isLivetalkSwitchOn(context)
                        && LivetalkSystem.isActivatedWithCurrentAccount(context)
                        && CallSettingsUtil.shouldSendOpenLivetalkNotification(context)) {
                    CallSettingsUtil.setSendOpenLivetalkNotification(context, false);
                    NotificationUtils.sendOpenLivetalkNotification(context);
                }
            }

            InCallInfoCache.getInstance().clearCache();
        }
    }

    /**
     * Cancels the in-flight server dial request, if there is one, and forgets it.
     */
    private void stopServerDial() {
        if (mServerDialCall != null) {
            Logger.i(TAG, "stopServerDial");
            mServerDialCall.cancel();
            mServerDialCall = null;
        }
    }

    /**
     * isExecuted is true once the request has been enqueued, so a hangup request goes out for any
     * tracked dial; the tracked request is then cancelled and cleared. With no tracked request,
     * nothing is sent, even for a cached call.
     */
    private void requestServerDialHangup(long clientCallId) {
        if (mServerDialCall != null) {
            if (mServerDialCall.isExecuted()) {
                Logger.i(TAG, "requestServerDialHangup");
                RequestWrapper.requestServerDialHangup(clientCallId, new Callback<ServerDialHangupBean>() {
                    @Override
                    public void onResponse(Call<ServerDialHangupBean> call, Response<ServerDialHangupBean> response) {
                        Logger.i(TAG, "requestServerDialHangup onResponse:", response.code());
                    }

                    @Override
                    public void onFailure(Call<ServerDialHangupBean> call, Throwable t) {
                        Logger.e(TAG, t, " requestServerDialHangup onFailure");
                    }
                });
            }
            mServerDialCall.cancel();
            mServerDialCall = null;
        }
    }

    /**
     * Rounds up to whole minutes: 60000 gives 1, 61000 gives 2, and 0 gives 0.
     */
    private long millsToMins(long mills) {
        long mins = mills / (60 * 1000);
        if (mills % (60 * 1000) > 0) {
            mins += 1;
        }
        return mins;
    }

    /**
     * Sends an implicit broadcast that holds only the minute count; no call id or provider extra
     * is added.
     */
    private void updateInCallUI(Context context, int minutesRemain) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_INCALLUI_LIVETALK);
        intent.putExtra(EXTRA_UPDATE_MINUTES_REMAIN, minutesRemain);
        context.sendBroadcast(intent);
        Logger.i(TAG, "send broadcast update incallui");
    }

    private void updateAccountCallInfo(final Context context) {
        // Stored account values change only when the HTTP reply succeeds, has a body, and carries
        // the error code ERROR_CODE_OK. Every other outcome is only logged.
        RequestWrapper.requestCallInfo(-1, new Callback<CallInfoBean>() {
            @Override
            public void onResponse(Call<CallInfoBean> call, Response<CallInfoBean> response) {
                if (response.isSuccessful()) {
                    CallInfoBean callInfo = response.body();
                    if (callInfo != null && callInfo.getErrCode() == Constants.HTTP.ERROR_CODE_OK) {
                        updateCallInfoSettings(context, callInfo);
                    } else {
                        Logger.w(TAG, "updateAccountCallInfo response failed");
                    }
                } else {
                    Logger.w(TAG, "updateAccountCallInfo response failed: %s", response.code());
                }
            }

            @Override
            public void onFailure(Call<CallInfoBean> call, Throwable t) {
                Logger.e(TAG, t, "updateAccountCallInfo onFailure");
            }
        });
    }

    /**
     * Copies the server's account state field by field. The time-limit minutes go into a plain
     * shared preference key rather than through LivetalkSystem.
     */
    private void updateCallInfoSettings(Context context, CallInfoBean callInfo) {
        LivetalkSystem.setInternalDialAvaiable(context, callInfo.getHomeCallStatus());
        LivetalkSystem.setRemainMins(context, callInfo.getTotalMinute());
        LivetalkSystem.setInternationalDialAvaiable(context, callInfo.getInternationalCallStatus());
        LivetalkSystem.setInternationalRemainMins(context, callInfo.getInternationMinute());
        LivetalkSystem.setLivetalkServiceStatus(context, callInfo.getLivetalkServiceStatus());
        SharedPrefUtil.putInt(context, "cached_remain_deadline_mins", callInfo.getTimeLimitMinute());
    }

    /**
     * Reports the call's timing and callback status without waiting on the result: the response is
     * ignored and failures are only logged. The caller passes its connect and disconnect times as
     * calleeConnectTime and callerDropTime.
     */
    private void uploadCallbackInfo(long clientCallId, long startTime, long calleeConnectTime, long callerDropTime,
                                    String callbackNumber, String isCallbackNumber, String isInCallbackState) {
        RequestWrapper.requestServerDialFeedBack(clientCallId, startTime, calleeConnectTime, callerDropTime
                , callbackNumber, isCallbackNumber, isInCallbackState,
                new Callback<BaseReponseBean>() {
                    @Override
                    public void onResponse(Call<BaseReponseBean> call, Response<BaseReponseBean> response) {
                    }

                    @Override
                    public void onFailure(Call<BaseReponseBean> call, Throwable t) {
                        Logger.e(TAG, t, "onFailure()");
                    }
                });
    }

}
