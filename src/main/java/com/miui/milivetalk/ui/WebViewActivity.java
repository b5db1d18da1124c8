/*
 * Hosts a single hybrid web fragment under a title taken from the launching intent, falling back
 * to the app name string when that extra is missing or empty. Back presses go to the fragment
 * first, and the features callback's close request finishes the activity.
 */
package com.miui.milivetalk.ui;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.milivetalk.R;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.feature.BaseFeatures;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.web.BaseHybridFragment;

import miui.app.Activity;

public class WebViewActivity extends Activity implements BaseFeatures.FeaturesCallback{

    private static final String TAG = "WebViewActivity";
    private static final String TAG_FRAGMENT = "hybrid_fragment";

    private BaseHybridFragment mHybridFragment;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent there is nothing to show, so the activity closes before any layout is
        // set.
        if (intent == null) {
            Logger.w(TAG, "intent is null");
            finish();
            return;
        }
        setContentView(R.layout.activity_web_view);

        mTitle = intent.getStringExtra("webview_activity_title");
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.livetalk_name);
        }
        setTitle(mTitle);

        createHybridFragment();
    }

    private void createHybridFragment() {
        FragmentManager fm = getFragmentManager();
        // Looking up by tag reuses the fragment that the FragmentManager restored after
        // recreation, instead of creating a second one.
        mHybridFragment = (BaseHybridFragment) fm.findFragmentByTag(TAG_FRAGMENT);
        if (mHybridFragment == null) {
            mHybridFragment = new BaseHybridFragment();
        }
        fm.beginTransaction()
            .replace(R.id.content_view, mHybridFragment, TAG_FRAGMENT)
            .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is logged under the resolved title, so different callers appear as separate
        // pages.
        MiStatHelper.recordPageStart(this, mTitle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatHelper.recordPageEnd();
    }

    @Override
    public void onBackPressed() {
        // If onBack returns true, the fragment has consumed the press; otherwise the activity
        // handles it as usual.
        if (mHybridFragment == null || !mHybridFragment.onBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCloseWindow() {
        finish();
    }
}
