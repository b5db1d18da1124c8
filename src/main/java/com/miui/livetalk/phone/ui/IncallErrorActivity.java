/*
 * Acts as a trampoline that turns two intent actions into dialog prompts. It passes the intent
 * extras unchanged as fragment arguments. Both first launch and re-delivery go through
 * handleNewIntent, and an unknown action is only logged.
 */
package com.miui.livetalk.phone.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.miui.milivetalk.utils.Logger;

import miui.app.Activity;

/**
 * 用来响应拨打前的错误提示，进行弹出框的显示
 */
public class IncallErrorActivity extends Activity {
    private static final String TAG = "IncallErrorActivity";

    public static final String FRAGMENT_PROMPT = "fragment_prompt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the latest intent so that later getIntent calls return it rather than the
        // launching one.
        setIntent(intent);
        handleNewIntent(intent);
    }

    private void handleNewIntent(Intent intent) {
        if (intent == null) {
            Logger.i(TAG, "intent is null");
            finish();
            return;
        }
        final String action = intent.getAction();
        if ("com.miui.livetalk.phone.INTERNALTIONAL_DIAL".equals(action)) {
            // getExtras may be null; newInstance then creates an empty bundle.
            showPrompt(InCallErrorFragment.Type.INTERNALTIONAL_PROMPT, intent.getExtras());
        } else if ("com.miui.livetalk.phone.INCALL_ERROR".equals(action)) {
            showPrompt(InCallErrorFragment.Type.DIALING_ERROR_PROMPT, intent.getExtras());
        } else {
            Logger.w(TAG, String.format("unknown action: %s", action));
        }
    }

    private void showPrompt(int type, Bundle args) {
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The old prompt is removed in the same transaction that shows the new one, so at most one
        // prompt with this tag remains.
        Fragment prev = fragmentManager.findFragmentByTag(FRAGMENT_PROMPT);
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        final DialogFragment fragment
                = InCallErrorFragment.newInstance(type, args);
        fragment.show(transaction, FRAGMENT_PROMPT);
    }

}
