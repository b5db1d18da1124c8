/*
 * Provides the dialogs for adding a white-list entry, in one of two modes chosen by the
 * "dialogType" argument. The choose dialog offers picking from contacts or typing a number, and
 * the typing option opens the input dialog through the same FragmentManager. The input dialog
 * collects a phone number, and its confirm button is enabled only while the field is non-empty.
 * Results go back to the hosting activity, which must implement WhiteListDialogCallBack because
 * both dialogs cast getActivity() to it when a button or item is clicked.
 */
package com.miui.livetalk.phone.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.miui.milivetalk.R;

import miui.widget.SimpleDialogFragment;

public class WhiteListDialogFragment extends SimpleDialogFragment {
    private static String DIALOG_TYPE = "dialogType";

    public static final String CHOOSE_DIALOG = "chooseDialog";

    private static final String INPUT_DIALOG = "inputDialog";

    private String dialogType;

    /**
     * Delays the soft-keyboard request; its pending callbacks are cleared in onDestroy so none
     * runs after the fragment is gone.
     */
    private Handler mMainHandler = new Handler();

    public interface WhiteListDialogCallBack {
        public void onPickContactsClicked();

        public void onTypeNumberCompleted(String result);
    }

    public static void showChooseDialog (FragmentManager fm) {
        avoidRepeatDialog(CHOOSE_DIALOG, fm);
        newInstance(CHOOSE_DIALOG).show(fm, CHOOSE_DIALOG);
    }

    private static void showInputDialog (FragmentManager fm) {
        avoidRepeatDialog(INPUT_DIALOG, fm);
        newInstance(INPUT_DIALOG).show(fm, INPUT_DIALOG);
    }

    /**
     * Removes any fragment already shown under the same tag before a new one is shown, so repeated
     * taps leave one dialog of each type. State loss is allowed, so the removal also commits when
     * the activity state is already saved.
     */
    private static void avoidRepeatDialog(String dialogType, FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(dialogType);
        if (prev != null) {
            ft.remove(prev);
            ft.commitAllowingStateLoss();
        }
    }

    private static WhiteListDialogFragment newInstance(String dialogType) {
        WhiteListDialogFragment fragment = new WhiteListDialogFragment();
        Bundle args = new Bundle();
        args.putString(DIALOG_TYPE, dialogType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        mMainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The type is read from the arguments rather than kept from construction, so a fragment
        // recreated by the framework rebuilds the same dialog.
        dialogType = getArguments().getString(DIALOG_TYPE);
        if (CHOOSE_DIALOG.equals(dialogType)) {
            builder.setItems(new String[] {
                    getActivity().getResources().getString(R.string.add_from_contacts),
                    getActivity().getResources().getString(R.string.add_by_input) },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int index) {
                            // Index 0 is "add from contacts" and index 1 is "add by input",
                            // matching the order of the item array.
                            if (index == 0) {
                                ((WhiteListDialogCallBack) getActivity())
                                        .onPickContactsClicked();
                            } else {
                                showInputDialog(getActivity().getFragmentManager());
                            }
                        }
                    });
            return builder.create();
        } else if (INPUT_DIALOG.equals(dialogType)) {
            final EditText numberEditText = new EditText(getActivity());
            numberEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            numberEditText.setFocusableInTouchMode(true);
            numberEditText.requestFocus();
            // The keyboard is requested 150 ms later rather than immediately, while the dialog
            // window is still being created.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) numberEditText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(numberEditText, 0);
                }
            }, 150L);
            builder.setTitle(getActivity().getResources().getString(R.string.please_enter_phone_number));
            builder.setView(numberEditText);
            builder.setPositiveButton(getActivity().getResources().getString(R.string.dialog_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The text is passed as typed with no trimming; for example, a single
                            // space counts as non-empty and enables the button.
                            String result = numberEditText.getText().toString();
                            ((WhiteListDialogCallBack) getActivity())
                                    .onTypeNumberCompleted(result);
                        }
                    });
            builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();
            // The dialog is shown here because AlertDialog creates its buttons only when it is
            // shown; getButton needs the button to exist in order to disable it.
            dialog.show();
            final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Starts disabled because the field is empty; afterTextChanged then toggles it on
            // every edit.
            positiveButton.setEnabled(false);
            numberEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s)) {
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
            });
            return dialog;
        } else {
            // Any dialogType other than the two known constants is rejected.
            throw new IllegalStateException("unknown white_list_dialog type:" + dialogType);
        }
    }
}
