/*
 * Reads and writes Livetalk state kept in Settings.System and in CallSettingsUtil, through static
 * helpers whose only fields are constants. Boolean flags are stored as 1 or 0, and each getter
 * supplies its own default when the key is absent. getLivetalkStatus consults the stored
 * availability only when supportLivetalk finds the phone app's marker meta-data on a
 * non-international, non-CTA build for the system user. isPrompt combines that status with the
 * service status and the need_prompt flag. checkDataVersion migrates stored data from version 0 to
 * CURRENT_DATA_VERSION.
 */
package com.miui.milivetalk.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Settings;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.account.XiaomiAccount;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.Logger;

import miui.os.Build;

/**
 * LivetalkSystem contains all Livetalk related system setting.
 */

public class LivetalkSystem {
    private static final String TAG = "LivetalkSystem";
    private static final String META_DATA_SUPPORT_LIVETALK = "support_livetalk";

    /**
     * Target of checkDataVersion; of the versions that differ from it, only 0 is migrated.
     */
    public static final int CURRENT_DATA_VERSION = 1;

    public static final int MY_LIVETALK_FROM_UNKNOWN = 0;
    public static final int MY_LIVETALK_FROM_NOTIFICATION = 200;
    public static final int MY_LIVETALK_FROM_SETTING = 201;
    public static final int MY_LIVETALK_FROM_CONTACTS = 202;
    public static final String FROM_VIEW = "fromView";

    public static final int FROM_EXTRA_SMS_MENU = 13;
    public static final String EXTRA_SMS_MENU_KEY = "source";
    public static final String EXTRA_SMS_MENU_VALUE = "sms_bottom_menu";

    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private LivetalkSystem() {}

    public static boolean isLivetalkEnabled(Context context) {
        // True only when the stored value is exactly 1; a missing key reads as 0, so false.
        return Settings.System.getInt(context.getContentResolver(),
                "livetalk_enabled", 0) == 1;
    }

    public static boolean isLivetalkUseCurrentAccount(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "livetalk_use_current_account", 0) == 1;
    }

    /**
     * Written as 1 or 0 to match the == 1 check in isLivetalkUseCurrentAccount.
     */
    public static void setCurrentAccountUseLivetalk(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(),
                "livetalk_use_current_account", enabled ? 1 : 0);
    }

    /**
     * True only when an account with a non-null user id exists and that id equals the stored
     * activated id. A null stored id gives false because equals(null) is false.
     */
    public static boolean isActivatedWithCurrentAccount(Context context) {
        boolean activated = false;
        XiaomiAccount account = AccountUtils.getXiaomiAccount(context);
        if (account != null && account.getUserId() != null) {
            String activatedAccountId = CallSettingsUtil.getActivatedAccountId(context);
            activated = account.getUserId().equals(activatedAccountId);
        }
        return activated;
    }

    public static void setActivatedAccountId(Context context, String accountId) {
        CallSettingsUtil.setActivatedAccountId(context, accountId);
    }

    /**
     * A missing key reads as LIVETALK_AVAILABLE.
     */
    public static int getLivetalkServiceStatus(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "livetalk_service_status",
                Constants.Settings.LIVETALK_AVAILABLE);
    }

    public static void setLivetalkServiceStatus(Context context, int status) {
        Settings.System.putInt(context.getContentResolver(),
                "livetalk_service_status", status);
    }

    /**
     * Unlike the other flags, this defaults to 1, so the switch counts as on until 0 is written.
     */
    public static boolean isLivetalkSwitchOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "livetalk_switch_state", 1) == 1;
    }

    public static void setLivetalkSwitchState(Context context, boolean isOn) {
        Settings.System.putInt(context.getContentResolver(),
                "livetalk_switch_state", isOn ? 1 : 0);
    }

    /**
     * The state is stored as given, with no range check.
     */
    public static void setInternalDialAvaiable(Context context, int state) {
        Settings.System.putInt(context.getContentResolver(),
                "internal_dial_avaiable", state);
    }

    public static void setInternationalDialAvaiable(Context context, int state) {
        Settings.System.putInt(context.getContentResolver(),
                "international_dial_avaiable", state);
    }

    /**
     * Returns 0 when no minutes have been stored.
     */
    public static int getRemainMins(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "livetalk_remain_minutes", 0);
    }

    public static void setRemainMins(Context context, int remainMins) {
        Settings.System.putInt(context.getContentResolver(),
                "livetalk_remain_minutes", remainMins);
    }

    public static int getInternationalRemainMins(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "recent_country_remain_mins", 0);
    }

    public static void setInternationalRemainMins(Context context, int remainMins) {
        Settings.System.putInt(context.getContentResolver(),
                "recent_country_remain_mins", remainMins);
    }

    /**
     * need_prompt defaults to IS_NEED_PROMPT. For example, with both statuses LIVETALK_AVAILABLE
     * and need_prompt never written, the result is true.
     */
    public static boolean isPrompt(Context context) {
        int needPrompt = Settings.System.getInt(context.getContentResolver(),
                "need_prompt", Constants.Settings.IS_NEED_PROMPT);
        return getLivetalkStatus(context) == Constants.Settings.LIVETALK_AVAILABLE &&
                getLivetalkServiceStatus(context) == Constants.Settings.LIVETALK_AVAILABLE &&
                needPrompt == Constants.Settings.IS_NEED_PROMPT;
    }

    /**
     * Stores NOT_NEED_PROMPT, the value isPrompt's last condition is compared against.
     */
    public static void removePrompt(Context context) {
        Settings.System.putInt(context.getContentResolver(),
                "need_prompt", Constants.Settings.NOT_NEED_PROMPT);
    }

    /**
     * Without device support the result is LIVETALK_NOT_AVAILABLE whatever is stored. With
     * support, a missing key reads as LIVETALK_AVAILABLE.
     */
    public static int getLivetalkStatus(Context context) {
        return supportLivetalk(context) ?
                Settings.System.getInt(
                    context.getContentResolver(),
                    "livetalk_available_status",
                    Constants.Settings.LIVETALK_AVAILABLE) :
                Constants.Settings.LIVETALK_NOT_AVAILABLE;
    }

    public static void setLivetalkStatus(Context context, int status) {
        Settings.System.putInt(context.getContentResolver(),
                "livetalk_available_status", status);
    }

    /**
     * Checks whether the phone app declares Livetalk support in its meta-data.
     */
    private static boolean supportLivetalk(Context context) {
        boolean isSupport = false;
        // International and CTA builds, and users other than the system user, are reported
        // unsupported without querying the package manager.
        if (!Build.IS_INTERNATIONAL_BUILD &&
                !Build.IS_CTA_BUILD &&
                isSystemUser(context)) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo("com.android.phone",
                        PackageManager.GET_META_DATA);
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    // Only the key's presence counts; its value is not read.
                    isSupport = metaData.containsKey(META_DATA_SUPPORT_LIVETALK);
                }
            } catch (Exception e) {
                Logger.e(TAG, e, "supportLivetalk ");
            }
        }
        return isSupport;
    }

    @TargetApi(23)
    private static boolean isSystemUser(Context context) {
        // UserManager.isSystemUser exists from API 23; earlier releases are treated as the system
        // user.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            return um.isSystemUser();
        }
        return true;
    }

    public static void checkDataVersion(Context context) {
        int currentDataVersion = CallSettingsUtil.getDataVersion(context);
        // A matching version returns at once, so the migration below runs only while the stored
        // version is 0.
        if (currentDataVersion != CURRENT_DATA_VERSION) {
            Logger.i(TAG, String.format("update data version: from %d to %d",
                    currentDataVersion, CURRENT_DATA_VERSION));
            switch (currentDataVersion) {
                case 0:
                    // When the flag is set, the current account's user id is stored as the
                    // activated id, which isActivatedWithCurrentAccount compares against.
                    if (isLivetalkUseCurrentAccount(context)) {
                        XiaomiAccount account =
                                AccountUtils.getXiaomiAccount(context);
                        if (account != null) {
                            LivetalkSystem.setActivatedAccountId(
                                    context,
                                    account.getUserId());
                        }
                    }
                    // The version advances even when the flag was off or no account was found, so
                    // this step is not retried.
                    CallSettingsUtil.setDataVersion(context, CURRENT_DATA_VERSION);
                    break;
                // Any other stored version is left unchanged and is logged again on every call.
                default:
                    break;
            }
        }
    }
}
