/*
 * Reads a SIM slot's display name and number from the platform subscription manager through
 * reflection. It gets the manager singleton from its static getDefault, calls a method that takes
 * an int slot, then calls no-argument getters on the returned info object. Failures are logged and
 * turn into null, which becomes an empty string, so callers always receive a SimInfo with non-null
 * fields.
 */
package com.miui.telephony.support;

import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.NumberUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MiuiSubscriptionManager {
    private static final String TAG = "MiuiSubscriptionManager";

    public static final String CLASS_SUBSCRIPTION_MANAGER = "miui.telephony.SubscriptionManager";
    private static final String METHOD_INSTANCE = "getDefault";

    /**
     * Slot indices are zero-based: 0 is the first slot and 1 the second.
     */
    public static final int SLOT_ID_1 = 0;
    public static final int SLOT_ID_2 = 1;

    public static final String CLASS_SUBSCRIPTION_INFO = "miui.telephony.SubscriptionInfo";
    public static final String METHOD_GET_SUBSCRIPTIONINFO_FOR_SLOT = "getSubscriptionInfoForSlot";
    public static final String METHOD_GET_DISPLAY_NAME = "getDisplayName";
    public static final String METHOD_GET_DISPLAY_NUMBER = "getDisplayNumber";

    private static Object getSubscriptionManagerInstance(Class<?> clazz)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = clazz.getMethod(METHOD_INSTANCE);
        // getDefault is static, so it is invoked with a null receiver.
        return method.invoke(null);
    }

    /**
     * Resolves a method taking a single int and calls it on the singleton. Any reflection failure,
     * or an exception thrown by the target, is logged and yields null. A target that itself
     * returns null also yields null.
     */
    private static Object invokeSubscriptionManagerMethod(String methodName, int slotId) {
        Object result = null;
        try {
            Class<?> subscriptionManager = Class.forName(CLASS_SUBSCRIPTION_MANAGER);
            Method method = subscriptionManager.getMethod(methodName, int.class);
            Object instance = getSubscriptionManagerInstance(subscriptionManager);
            result = method.invoke(instance, slotId);
        } catch (Exception ex) {
            Logger.e(TAG, ex, "invokeSubscriptionManagerMethod %s", methodName);
        }
        return result;
    }

    private static Object invokeSubscriptionInfoMethod(Object subscriptionInfo, String methodName) {
        Object result = null;
        try {
            Class<?> subscriptionInfoClazz = Class.forName(CLASS_SUBSCRIPTION_INFO);
            // The getter is resolved on the named info class rather than on
            // subscriptionInfo.getClass(); an argument of another type throws on invoke and is
            // logged.
            Method method = subscriptionInfoClazz.getMethod(methodName);
            result = method.invoke(subscriptionInfo);
        } catch (Exception ex) {
            Logger.e(TAG, ex, "invokeSubscriptionInfoMethod %s", methodName);
        }
        return result;
    }

    public static SimInfo getSimInfoForSlot(int slotId) {
        Object subscriptionInfo = invokeSubscriptionManagerMethod(METHOD_GET_SUBSCRIPTIONINFO_FOR_SLOT, slotId);
        if (subscriptionInfo == null) {
            Logger.w(TAG, "getSimInfoForSlot subscriptionManager is null");
            // When the slot has no subscription info, an empty SimInfo is returned instead of
            // null.
            return new SimInfo("", "");
        }
        Object displayName = invokeSubscriptionInfoMethod(subscriptionInfo, METHOD_GET_DISPLAY_NAME);
        Object displayNumber = invokeSubscriptionInfoMethod(subscriptionInfo, METHOD_GET_DISPLAY_NUMBER);

        return new SimInfo(null == displayName ? "" : (String) displayName,
                null == displayNumber ? "" : (String) displayNumber);
    }

    public static final class SimInfo {
        public String displayName = "";
        public String displayNumber = "";

        /**
         * The constructor overwrites the "" defaults, so a null argument would stay null;
         * getSimInfoForSlot never passes null.
         */
        public SimInfo(String displayName, String displayNumber) {
            this.displayName = displayName;
            this.displayNumber = displayNumber;
        }

        @Override
        public String toString() {
            // The number goes through NumberUtil.getLogNumber instead of being printed as it is.
            return "name:" + displayName + " ,number:" + NumberUtil.getLogNumber(displayNumber);
        }
    }

}
