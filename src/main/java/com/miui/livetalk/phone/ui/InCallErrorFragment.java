/*
 * Shows one of two alert dialogs over a host activity, picked by an integer type stored in the
 * fragment arguments: a dialing-error prompt that broadcasts a hang-up and offers to redial as a
 * regular call, or an international-dial prompt that offers a purchase screen and saves a "don't
 * ask again" checkbox. newInstance writes the type, onCreateDialog reads it back and dispatches to
 * a builder method, and both dialogs go through createDialogBuilder. The fragment vibrates on
 * resume and dismisses itself on pause. Dismissal finishes the host activity, so that activity
 * lives only as long as the dialog.
 */
package com.miui.livetalk.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.livetalk.phone.call.InCallConstants;
import com.miui.milivetalk.R;
import com.miui.milivetalk.utils.Logger;

/**
 * 用于显示incall-ui 弹出框的fragment
 */
public class InCallErrorFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "InCallErrorFragment";

    private static final String EXTRA_CALL_ID = "callId";
    /**
     * The extras below are written onto the redial intent in startCall.
     */
    private static final String EXTRA_ONLY_REGULAR_CALL

            = "only_regular_call";
    /**
     * Argument key for the dialog type; newInstance writes it, and onCreateDialog and
     * onCheckedChanged read it back.
     */
    private static final String ARGS_DIALOG_TYPE = "dialog_type";
    private static final String EXTRA_CONTACT_NAME = "android.phone.extra.CONTACT_NAME";

    /**
     * Dialog type values; any other value, including 0 from a missing key, falls back to a plain
     * dialog in onCreateDialog.
     */
    public static final class Type {
        public static final int DIALING_ERROR_PROMPT = 1;
        public static final int INTERNALTIONAL_PROMPT = 2;
    }

    /**
     * Bound to the looper of the thread that creates the fragment; the delayed redial in
     * startRegularCall is posted here.
     */
    private Handler mMainHandler = new Handler();
    private Runnable mButtonCountdownRun;

    /**
     * A non-null args bundle is modified in place, not copied: newInstance(2, extras) adds
     * dialog_type=2 to the caller's extras before attaching them.
     */
    public static InCallErrorFragment newInstance(int type, Bundle args) {
        final InCallErrorFragment fragment = new InCallErrorFragment();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(ARGS_DIALOG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Vibrates for 150 ms every time the fragment resumes, including after returning from the
        // background.
        vibrate(getActivity().getApplicationContext());
    }

    private void vibrate(Context context) {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(150);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The prompt does not outlive the screen: leaving it dismisses the dialog, which through
        // onDismiss also finishes the activity. The state-loss variant avoids an exception if
        // state was already saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        cancelCountdown();
        // The fragment may already be detached when dismissal arrives, leaving no activity to
        // finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void cancelCountdown() {
        if (mButtonCountdownRun != null) {
            mMainHandler.removeCallbacks(mButtonCountdownRun);
            mButtonCountdownRun = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        final Activity context = getActivity();
        final Bundle args = getArguments();
        if (args != null && context != null) {
            final int type = args.getInt(ARGS_DIALOG_TYPE);
            switch (type) {
                case Type.DIALING_ERROR_PROMPT: {
                    dialog = createDialErrorDialog(context, args);
                    break;
                }
                case Type.INTERNALTIONAL_PROMPT: {
                    dialog = createInternationalPrompt(context, args);
                    break;
                }
                default:
                    break;
            }
            if (dialog == null) {
                dialog = super.onCreateDialog(savedInstanceState);
            }

        } else {
            Logger.w(TAG, "args is null or context is null");
            dialog = super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Each toggle writes the setting at once, whichever button the user presses afterwards.
        if (getArguments().getInt(ARGS_DIALOG_TYPE) == Type.INTERNALTIONAL_PROMPT) {
            CallSettingsUtil.setIntarnationalCallNoIntention(getActivity(), checked);
        }
    }

    /**
     * Both buttons share one listener, so each listener must branch on the which argument.
     */
    private AlertDialog.Builder createDialogBuilder(Context context, CharSequence title,
                                                    View contentView, CharSequence positiveText, CharSequence negativeText,
                                                    DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(contentView)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener);
    }


    /**
     * The positive button opens the purchase screen; the negative button only dismisses, and that
     * finishes the activity.
     */
    private Dialog createInternationalPrompt(final Context context, final Bundle bundle) {
        String title = getString(R.string.international_dial_intention);
        String content = getString(R.string.international_dial_summary);

        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_incall_error, null);
        final TextView contentText = (TextView) contentView.findViewById(R.id.content);
        contentText.setText(content);

        CheckBox notAskCheckBox = (CheckBox) contentView.findViewById(R.id.not_ask_checkbox);
        notAskCheckBox.setVisibility(View.VISIBLE);
        // The checkbox is visible only in this prompt; the fragment itself receives its changes.
        notAskCheckBox.setOnCheckedChangeListener(this);

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE: {
                        context.startActivity(getPurchaseIntentWithParam());
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = createDialogBuilder(context, title, contentView, getString(R.string.international_dial_yes),
                getString(R.string.international_dial_no), listener);
        return builder.create();
    }

    /**
     * Implicit intent resolved by action; it carries the extra fromView set to 2.
     */
    private Intent getPurchaseIntentWithParam() {
        Intent intent = new Intent();
        intent.setAction("com.miui.milivetalk.PURCHASE");

        intent.putExtra("fromView", 2);
        return intent;
    }

    private Dialog createDialErrorDialog(final Context context, final Bundle bundle) {
        // The hang-up broadcast goes out whenever this dialog is built, before the user answers
        // it.
        endCall(context);

        String title;
        String content;

        // A missing key reads as 0.
        final int errorCode = bundle.getInt("error_info");
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_incall_error, null);
        final TextView contentText = (TextView) contentView.findViewById(R.id.content);
        CheckBox notAskCheckBox = (CheckBox) contentView.findViewById(R.id.not_ask_checkbox);
        notAskCheckBox.setVisibility(View.GONE);
        switch (errorCode) {
            case InCallConstants.InCallErrorExtra.ERROR_CODE_OWN_NUMBER: {
                title = getString(R.string.incall_error_not_activate_sim_title);
                content = getString(R.string.incall_error_not_activate_sim_content);
                break;
            }
            case InCallConstants.InCallErrorExtra.ERROR_CODE_TIMEOUT: {
                title = getString(R.string.incall_error_time_out_title);
                content = getString(R.string.incall_error_time_out_content);
                break;
            }
            // Uses the caller's error_text when present; a null or empty string falls back to the
            // generic failure text.
            default: {
                title = getString(R.string.incall_error_call_failed_title);
                content = bundle.getString("error_text");
                if (TextUtils.isEmpty(content)) {
                    content = getString(R.string.incall_error_call_failed_content);
                }
                break;
            }
        }

        contentText.setText(content);
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE: {
                        // Only the positive button redials; cancel just dismisses.
                        startRegularCall(context, bundle);
                        break;
                    }
                    default:
                        break;
                }

            }
        };
        AlertDialog.Builder builder = createDialogBuilder(context, title, contentView, getString(R.string.dialog_call_ordinary_telephone),
                getString(android.R.string.cancel), listener);
        return builder.create();
    }

    /**
     * Needs a non-empty "number" extra; slotId defaults to 0 and name to "". The call starts 1000
     * ms later. The runnable is not stored in mButtonCountdownRun, so dismissing the dialog does
     * not stop it.
     */
    private void startRegularCall(final Context context, final Bundle extra) {
        if (extra == null) {
            Logger.w(TAG, "startRegularCall: extra is null");
            return;
        }
        final String number = extra.getString("number", "");
        if (TextUtils.isEmpty(number)) {
            Logger.w(TAG, "startRegularCall: number is null");
            return;
        }
        final int slotId = extra.getInt("slotId", 0);
        final String name = extra.getString("name", "");
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCall(context, number, slotId, name);
            }
        }, 1000);
    }

    private void startCall(Context context, String number, int slotId, String contactName) {
        Logger.i(TAG, "startCall()");
        // Dials through a privileged-call intent with a tel: URI built from the raw number. It
        // passes call id -1 and sets only_regular_call to true.
        Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED");
        // The new-task flag lets the call launch even after the host activity has finished during
        // the one-second delay.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("tel", number, null));
        intent.putExtra("slot_id", slotId);
        intent.putExtra(EXTRA_CONTACT_NAME, contactName);
        intent.putExtra(EXTRA_CALL_ID, -1L);
        intent.putExtra(EXTRA_ONLY_REGULAR_CALL, true);
        context.startActivity(intent);
    }

    private void endCall(Context context) {
        Logger.i(TAG, "endCall()");
        Intent intent = null;
        // API levels above KITKAT_WATCH (20) use the app's own hang-up action; API 20 and below
        // use the in-call UI action.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            intent = new Intent("com.miui.livetalk.HANG_UP");
        } else {
            intent = new Intent("com.android.incallui.ACTION_HANG_UP_ONGOING_CALL");
        }
        context.sendBroadcast(intent);
    }
}
