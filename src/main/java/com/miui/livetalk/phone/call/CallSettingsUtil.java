/*
 * Static store for livetalk call settings, mostly held in the SharedPreferences file
 * "call_settings", with the dial range kept in system settings instead. Private typed getters and
 * setters wrap that file and save with apply(), so writes reach disk asynchronously. Per-SIM
 * operator settings use keys made by formatting a template with the subscriber ID of a slot, and
 * the used-minute counters are reset when the calendar month changes, checked lazily whenever used
 * minutes are read. The default area code is copied once from system settings when the preference
 * is absent.
 */
package com.miui.livetalk.phone.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.SystemSettingsUtil;
import com.miui.telephony.support.MiuiPhoneNumberUtils;
import com.miui.telephony.support.MiuiTelephonyManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class CallSettingsUtil {
    private static final String TAG = "CallSettingsUtil";

    /**
     * System setting for which calls may use livetalk; 0 means the whole range and is the default
     * when unset.
     */
    interface Settings {
        public static final String DIAL_RANGE = "livetalk_dial_range";
        public static final int DIAL_RANGE_INLAND = 1;
        public static final int DIAL_RANGE_INTERNATIONAL = 2;
        public static final int DIAL_RANGE_WHOLE = 0;
    }

    /**
     * Preference keys; the %s templates take a subscriber ID, and the three operator templates
     * match the migration keys in PhoneCallService.
     */
    public interface Prefs {
        public static final String ACTIVATED_ACCOUNT_ID = "activated_account_id";
        public static final String DATA_VERSION = "data_version";
        public static final String DEFAULT_AREA_CODE = "defaultAreaCode";
        public static final String INTERNATIONAL_NO_INTENTION = "international_no_intention";
        public static final String OPERATOR_FIRST = "operator_%s_first";
        public static final String OPERATOR_LIMIT = "operator_%s_limit";
        public static final String OPERATOR_MONTH = "operator_month";
        public static final String OPERATOR_MONTH_USED = "monthlyUsedMinutes";
        public static final String OPERATOR_USED = "operator_%s_used";
        public static final String SEND_OPEN_LIVETALK_NOTIFICATION = "send_open_livetalk_notification";
        public static final String SIM_CARD_NUMBER = "sim_%s_number";
        public static final String UNACTIVATE_NUMBER_NO_INTENTION = "unactivaed_number_no_intention";
        public static final String WHITE_LIST = "white_list";
    }

    private static SharedPreferences getCallSettinsPrefs(Context context) {
        // Mode 4 is Context.MODE_MULTI_PROCESS, so the framework rereads the file if another
        // process has changed it.
        return context.getSharedPreferences("call_settings", 4);
    }

    public static boolean contains(Context context, String key) {
        return getCallSettinsPrefs(context).contains(key);
    }

    private static void setBooleanPreferences(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getCallSettinsPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static boolean getBooleanPreferences(Context context, String key, boolean defaultValue) {
        return getCallSettinsPrefs(context).getBoolean(key, defaultValue);
    }

    private static void setLongPreferences(Context context, String key, long value) {
        SharedPreferences.Editor editor = getCallSettinsPrefs(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static long getLongPreferences(Context context, String key, long defaultValue) {
        return getCallSettinsPrefs(context).getLong(key, defaultValue);
    }

    private static void setIntPreferences(Context context, String key, int value) {
        SharedPreferences.Editor editor = getCallSettinsPrefs(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static int getIntPreferences(Context context, String key, int defaultValue) {
        return getCallSettinsPrefs(context).getInt(key, defaultValue);
    }

    private static void setStringPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = getCallSettinsPrefs(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static String getStringPreferences(Context context, String key, String defaultValue) {
        return getCallSettinsPrefs(context).getString(key, defaultValue);
    }

    /**
     * A null set leaves the stored list unchanged; otherwise a copy is stored, so later changes to
     * the caller's set do not alter the saved value.
     */
    public static void saveWhiteList(Context context, Set<String> whiteList) {
        Logger.i(TAG, "saveWhiteList(): %s", whiteList != null ? whiteList.size() : 0);
        if (whiteList != null) {
            Set<String> newWhiteList = new HashSet(whiteList);
            SharedPreferences.Editor editor = getCallSettinsPrefs(context).edit();
            editor.remove("white_list");
            editor.putStringSet("white_list", newWhiteList);
            editor.apply();
        }
    }

    public static Set<String> getWhiteList(Context context) {
        // A missing key yields the empty default set; the result is copied because the set
        // returned by getStringSet must not be modified.
        Set<String> whiteList = getCallSettinsPrefs(context).getStringSet("white_list", new HashSet());
        Logger.i(TAG, "getWhiteList(): %s", whiteList.size());
        return new HashSet(whiteList);
    }

    /**
     * Each stored entry is normalized before comparing while the argument is compared as given, so
     * the caller must pass a number already in normalized form; an empty list gives false.
     */
    public static boolean isInWhiteList(Context context, String number) {
        Set<String> whiteList = getWhiteList(context);
        boolean result = false;
        if (!(whiteList == null || whiteList.isEmpty())) {
            for (String whiteNumber : whiteList) {
                if (TextUtils.equals(number, MiuiPhoneNumberUtils.normalizedNumber(whiteNumber, false, true))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static void setDialRange(Context context, int range) {
        SystemSettingsUtil.setSystemSettingsInt(context, Settings.DIAL_RANGE, range);
    }

    public static int getDialRange(Context context) {
        // Reads livetalk_dial_range from system settings, returning DIAL_RANGE_WHOLE (0) when it
        // is unset.
        return SystemSettingsUtil.getSystemSettingsInt(context, Settings.DIAL_RANGE, Settings.DIAL_RANGE_WHOLE);
    }

    public static void setDefaultAreaCode(Context context, String areaCode) {
        setStringPreferences(context, Prefs.DEFAULT_AREA_CODE, areaCode);
    }

    /**
     * One-time migration: when the preference has never been written, a non-empty system setting
     * of the same name is copied in; if both are absent the result is "" and the check runs again
     * on the next call.
     */
    public static String getDefaultAreaCode(Context context) {
        if (!contains(context, Prefs.DEFAULT_AREA_CODE)) {
            String oldCode = SystemSettingsUtil.getSystemSettingsString(context, Prefs.DEFAULT_AREA_CODE);
            if (!TextUtils.isEmpty(oldCode)) {
                setDefaultAreaCode(context, oldCode);
            }
        }
        return getStringPreferences(context, Prefs.DEFAULT_AREA_CODE, "");
    }

    /**
     * The ForSlot variants turn a slot index into a subscriber-based key; the variants taking a
     * String expect a key already formatted, as migrateData passes.
     */
    public static void setOperatorFirstForSlot(Context context, int slotId, boolean first) {
        setOperatorFirst(context, getOperatorFirstEnabledKey(slotId), first);
    }

    public static void setOperatorFirst(Context context, String key, boolean value) {
        setBooleanPreferences(context, key, value);
    }

    public static boolean isOperatorFirstForSlot(Context context, int slotId) {
        return getBooleanPreferences(context, getOperatorFirstEnabledKey(slotId), false);
    }

    public static void setOperatorLimitMinsForSlot(Context context, int slotId, long minutes) {
        setOperatorLimitMins(context, getOperatorLimitKey(slotId), minutes);
    }

    public static void setOperatorLimitMins(Context context, String key, long minutes) {
        setLongPreferences(context, key, minutes);
    }

    public static long getOperatorLimitMinsForSlot(Context context, int slotId) {
        return getLongPreferences(context, getOperatorLimitKey(slotId), 0);
    }

    public static void setOperatorUsedMinsForSlot(Context context, int slotId, long minutes) {
        setOperatorUsedMins(context, getOperatorUsedKey(slotId), minutes);
    }

    public static void addOperatorUsedMinsForSlot(Context context, int slotId, long minutes) {
        String key = getOperatorUsedKey(slotId);
        // The read runs the month check first, so with 10 minutes stored last month, adding 5 now
        // stores 5, not 15.
        setOperatorUsedMins(context, key, getOperatorUsedMins(context, key) + minutes);
    }

    public static void setOperatorUsedMins(Context context, String key, long minutes) {
        setLongPreferences(context, key, minutes);
    }

    public static long getOperatorUsedMinsForSlot(Context context, int slotId) {
        return getOperatorUsedMins(context, getOperatorUsedKey(slotId));
    }

    private static long getOperatorUsedMins(Context context, String key) {
        checkOperatorMinsValidity(context);
        return getLongPreferences(context, key, 0);
    }

    private static void checkOperatorMinsValidity(Context context) {
        // Field 2 is Calendar.MONTH, 0 for January. The first call only records the month; a later
        // call in a different month stores the new month and zeroes the counters. Only the month
        // is compared, not the year.
        int month = Calendar.getInstance().get(2);
        int lastMonth = getIntPreferences(context, Prefs.OPERATOR_MONTH, -1);
        if (lastMonth != -1 && lastMonth != month) {
            setIntPreferences(context, Prefs.OPERATOR_MONTH, month);
            resetOperatorUsedMins(context);
        } else if (lastMonth == -1) {
            setIntPreferences(context, Prefs.OPERATOR_MONTH, month);
        }
    }

    /**
     * Only the keys of slots 0 and 1 and the monthly total are zeroed; counters stored under other
     * subscriber IDs, such as a SIM no longer inserted, keep their values.
     */
    public static void resetOperatorUsedMins(Context context) {
        Logger.i(TAG, "resetOperatorUsedMins");
        String usedKey1 = getOperatorUsedKey(0);
        String usedKey2 = getOperatorUsedKey(1);
        setLongPreferences(context, usedKey1, 0);
        setLongPreferences(context, usedKey2, 0);
        setLongPreferences(context, Prefs.OPERATOR_MONTH_USED, 0);
    }

    private static String getOperatorFirstEnabledKey(int slotId) {
        // Keys embed the slot's subscriber ID, so settings follow the SIM rather than the slot; a
        // null ID is formatted as the text "null".
        return String.format(Prefs.OPERATOR_FIRST, MiuiTelephonyManager.getSubscriberIdForSlot(slotId));
    }

    private static String getOperatorLimitKey(int slotId) {
        return String.format(Prefs.OPERATOR_LIMIT, MiuiTelephonyManager.getSubscriberIdForSlot(slotId));
    }

    private static String getOperatorUsedKey(int slotId) {
        return String.format(Prefs.OPERATOR_USED, MiuiTelephonyManager.getSubscriberIdForSlot(slotId));
    }

    public static void setIntarnationalCallNoIntention(Context context, boolean noIntention) {
        setBooleanPreferences(context, Prefs.INTERNATIONAL_NO_INTENTION, noIntention);
    }

    public static boolean intarnationalCallNoIntention(Context context) {
        return getBooleanPreferences(context, Prefs.INTERNATIONAL_NO_INTENTION, false);
    }

    public static void setUnactivateNumberNoIntention(Context context, boolean noIntention) {
        setBooleanPreferences(context, Prefs.UNACTIVATE_NUMBER_NO_INTENTION, noIntention);
    }

    public static boolean unactivateNumberNoIntention(Context context) {
        return getBooleanPreferences(context, Prefs.UNACTIVATE_NUMBER_NO_INTENTION, false);
    }

    public static long getOperatorMonthUsed(Context context) {
        // The month check runs first, so a total left from an earlier month reads as 0.
        checkOperatorMinsValidity(context);
        return getLongPreferences(context, Prefs.OPERATOR_MONTH_USED, 0);
    }

    public static void setOperatorTotalUsed(Context context, long minutes) {
        // Despite the name this adds to the month's total: with 30 stored this month, passing 20
        // stores 50.
        setLongPreferences(context, Prefs.OPERATOR_MONTH_USED, getOperatorMonthUsed(context) + minutes);
    }

    public static void setSendOpenLivetalkNotification(Context context, boolean send) {
        setBooleanPreferences(context, Prefs.SEND_OPEN_LIVETALK_NOTIFICATION, send);
    }

    public static boolean shouldSendOpenLivetalkNotification(Context context) {
        return getBooleanPreferences(context, Prefs.SEND_OPEN_LIVETALK_NOTIFICATION, false);
    }

    public static String getActivatedAccountId(Context context) {
        // Null when no account has been stored.
        return getStringPreferences(context, Prefs.ACTIVATED_ACCOUNT_ID, null);
    }

    public static void setActivatedAccountId(Context context, String accountId) {
        setStringPreferences(context, Prefs.ACTIVATED_ACCOUNT_ID, accountId);
    }

    public static void setDataVersion(Context context, int version) {
        setIntPreferences(context, Prefs.DATA_VERSION, version);
    }

    public static int getDataVersion(Context context) {
        // 0 when no version has been stored.
        return getIntPreferences(context, Prefs.DATA_VERSION, 0);
    }

    public static void setCachedSimCardNumber(Context context, int slotId, String number) {
        String subscriberId = MiuiTelephonyManager.getSubscriberIdForSlot(slotId);
        // Nothing is cached when the slot has no subscriber ID.
        if (!TextUtils.isEmpty(subscriberId)) {
            Logger.i(TAG, "setCachedSimCardNumber slot %s", slotId);
            setStringPreferences(context, String.format(Prefs.SIM_CARD_NUMBER, subscriberId), number);
        }
    }

    public static String getCachedSimCardNumber(Context context, int slotId) {
        String subscriberId = MiuiTelephonyManager.getSubscriberIdForSlot(slotId);
        // Gives "" when the slot has no subscriber ID but null when the ID exists and no number
        // was cached, so callers must handle both.
        if (TextUtils.isEmpty(subscriberId)) {
            return "";
        }
        return getStringPreferences(context, String.format(Prefs.SIM_CARD_NUMBER, subscriberId), null);
    }
}
