/*
 * Hosts a web page in a hybrid view inside a fragment. When the view is created it finds the
 * hybrid view in the inflated layout, registers it with a config resource and the URL from the
 * hosting activity's intent data, applies web settings, then installs a view client and a chrome
 * client. Each time a page finishes loading, the action bar title is replaced if it is empty or
 * appears inside the current URL; an intent extra is preferred, with the app name as the fallback.
 * Back presses walk the view's history, and a close-window request finishes the activity.
 */
package com.miui.milivetalk.web;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.feature.BaseFeatures;

import miui.hybrid.HybridChromeClient;
import miui.hybrid.HybridFragment;
import miui.hybrid.HybridSettings;
import miui.hybrid.HybridView;
import miui.hybrid.HybridViewClient;

public class BaseHybridFragment extends HybridFragment implements BaseFeatures.FeaturesCallback {

    protected HybridView mHybridView;

    /**
     * Subclasses override this to register a different hybrid config XML; it is read once, in
     * onViewCreated.
     */
    protected int getConfigResId() {
        return R.xml.livetalk_hybrid_config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.HybridActivityStyle);
    }

    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_base_hybrid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mHybridView = (HybridView) view.findViewById(R.id.hybrid_view);
        // Setup order: register with config and URL, then apply settings, then install the two
        // clients; each step is an overridable hook.
        registerHybridView(mHybridView, getConfigResId(), getWebUrl());
        configureHybridView(mHybridView);
        setHybridViewClient(mHybridView);
        setHybridChromeClient(mHybridView);
    }

    protected String getWebUrl() {
        // The page URL is the launching intent's data URI as a string, which is null when the
        // intent carries no data.
        return getActivity().getIntent().getDataString();
    }

    protected void configureHybridView(HybridView view) {
        // Web contents debugging turns on only for debuggable builds; the switch is static, so it
        // applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(
                (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // configure the web view settings
        HybridSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Text zoom is fixed at 100 percent, so the system font scale does not resize page text.
        settings.setTextZoom(100);
        // Pages loaded from file URLs may read neither other file URLs nor content from any other
        // origin.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // make the scroll bar overlay the content
        view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        view.setVerticalScrollBarEnabled(true);
    }

    protected void setHybridViewClient(HybridView view) {
        view.setHybridViewClient(new HybridViewClient() {
            @Override
            public void onPageFinished(HybridView webView, String url) {
                super.onPageFinished(webView, url);
                // The title is refreshed after every finished load, so it can change as the user
                // navigates.
                setActionBarTitle();
            }
        });
    }

    protected void setHybridChromeClient(HybridView view) {
        view.setHybridChromeClient(new HybridChromeClient());
    }

    private void setActionBarTitle() {
        // The callback can arrive after the fragment is detached, when getActivity() returns null.
        if (getActivity() == null) {
            return;
        }
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar == null) {
            return;
        }

        CharSequence title = actionBar.getTitle();
        // Only an empty title or one contained in the URL is replaced; for example, a title equal
        // to the loaded page's host is treated as a placeholder and overwritten.
        if (TextUtils.isEmpty(title) || mHybridView.getUrl().contains(title)) {
            String defaultTitle = getString(R.string.livetalk_name);
            Intent intent = getActivity().getIntent();
            String intentTitle = null;
            if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("webview_activity_title"))) {
                intentTitle = intent.getStringExtra("webview_activity_title");
            }
            // A non-empty "webview_activity_title" extra wins; otherwise the livetalk_name string
            // is used.
            String newTitle = !TextUtils.isEmpty(intentTitle) ? intentTitle : defaultTitle;
            actionBar.setTitle(newTitle);
        }
    }

    /**
     * Returns true only when the view stepped back one page; false means nothing was consumed,
     * including when the view is not yet created.
     */
    public boolean onBack() {
        boolean back = false;
        if (mHybridView != null) {
            if (mHybridView.canGoBack()) {
                mHybridView.goBack();
                back = true;
            }
        }
        return back;
    }

    @Override
    public void onCloseWindow() {
        // A page asking to close its window ends the whole hosting activity.
        getActivity().finish();
    }

}
