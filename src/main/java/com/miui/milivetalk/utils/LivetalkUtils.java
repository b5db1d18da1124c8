/*
 * Static helpers shared by the screens. They record where a visit came from and decide from the
 * enabled flag and the account state whether activation is needed. They also read and write the
 * enabled flag in system settings and start the app's pages. Web pages are built by formatting a
 * URL pattern with the country of the first locale, then opened in WebViewActivity with a
 * localized title.
 */
package com.miui.milivetalk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.miui.livetalk.phone.settings.LivetalkSettingActivity;
import com.miui.milivetalk.R;
import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.ui.PurchaseHistoryActivity;
import com.miui.milivetalk.ui.UseHistoryActivity;
import com.miui.milivetalk.ui.WebViewActivity;

public class LivetalkUtils {

    /**
     * Where the current visit came from, set by HomeActivity from its intent and sent with the
     * requests and statistics.
     */
    private static int sFromView = LivetalkSystem.MY_LIVETALK_FROM_UNKNOWN;

    private LivetalkUtils() {
    }

    public static int getFromView() {
        return sFromView;
    }

    public static void setFromView(int fromView) {
        sFromView = fromView;
    }

    /**
     * The SMS bottom menu marks its intent with source=sms_bottom_menu. Other callers put an int
     * fromView extra. Anything else is MY_LIVETALK_FROM_UNKNOWN.
     */
    public static int parseRequestIntentFrom(Intent intent) {
        // A missing intent counts as unknown instead of failing.
        if (intent == null) {
            return LivetalkSystem.MY_LIVETALK_FROM_UNKNOWN;
        }
        // The SMS marker is checked first, so it wins even when a fromView extra is also present;
        // calling equals on the constant makes a missing source extra a plain mismatch.
        if (LivetalkSystem.EXTRA_SMS_MENU_VALUE.equals(
                intent.getStringExtra(LivetalkSystem.EXTRA_SMS_MENU_KEY))) {
            return LivetalkSystem.FROM_EXTRA_SMS_MENU;
        }
        // An absent or non-int fromView extra yields the unknown default.
        return intent.getIntExtra(LivetalkSystem.FROM_VIEW, LivetalkSystem.MY_LIVETALK_FROM_UNKNOWN);
    }

    /**
     * True until the user has enabled Livetalk, and again when the signed-in account is not the
     * one Livetalk was activated with. Enabled with no account signed in needs no activation.
     */
    public static boolean needActivate(Context context) {
        // The enabled check comes first, so the account is never looked up while Livetalk is off.
        if (!hadLivetalkEnabled(context)) {
            return true;
        }
        return isXiaomiAccountLogin(context) && !LivetalkSystem.isActivatedWithCurrentAccount(context);
    }

    public static boolean isXiaomiAccountLogin(Context context) {
        return AccountUtils.getXiaomiAccount(context) != null;
    }

    public static boolean hadLivetalkEnabled(Context context) {
        return LivetalkSystem.isLivetalkEnabled(context);
    }

    /**
     * Writes the flag that LivetalkSystem.isLivetalkEnabled reads.
     */
    public static void setLivetalkEnabled(Context context, boolean enabled) {
        // Stored as 1 or 0 under Constants.Settings.LIVETALK_ENABLED in system settings.
        Settings.System.putInt(context.getContentResolver(),
                Constants.Settings.LIVETALK_ENABLED, enabled ? 1 : 0);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }

    /**
     * The country of the current configuration's first locale, for example "CN".
     */
    public static String getCountryCode(Context context) {
        // Only the first locale counts, so a user with several languages gets the top one's
        // country; a locale without a region gives an empty string.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public static void goToWebBrowser(Context context, String url) {
        // No task flag is added, so the context passed in must be able to start an activity as it
        // is.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void startWebViewActivity(Context context, String url, String title) {
        // The URL travels as the intent data and the title as an extra, which are the two things
        // WebViewActivity is given here.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(Constants.Intent.WEBVIEW_ACTIVITY_TITLE, title);
        context.startActivity(intent);
    }

    public static void startCallsHistoryActivity(Context context) {
        context.startActivity(new Intent(context, UseHistoryActivity.class));
    }

    public static void startPurchaseHistoryActivity(Context context) {
        context.startActivity(new Intent(context, PurchaseHistoryActivity.class));
    }

    public static void startLivetalkSettingsActivity(Context context) {
        context.startActivity(new Intent(context, LivetalkSettingActivity.class));
    }

    public static void startFAQActivity(Context context) {
        // String.format puts the country code into the pattern, so one link serves every region,
        // for example "CN" for a China locale.
        startWebViewActivity(context,
                String.format(Constants.HTTP.FAQ_URL, getCountryCode(context)),
                context.getString(R.string.how_to_use_and_faq));
    }

    public static void startInternationalFeeActivity(Context context) {
        startWebViewActivity(context,
                String.format(Constants.HTTP.INTERNATIONAL_FEE_RATE_URL, getCountryCode(context)),
                context.getString(R.string.international_fee_rates));
    }

    public static void startUserAgreementActivity(Context context) {
        startWebViewActivity(context,
                String.format(Constants.HTTP.GET_PROVISION_INFO_URI, getCountryCode(context)),
                context.getString(R.string.livetalk_provision_title));
    }
}
