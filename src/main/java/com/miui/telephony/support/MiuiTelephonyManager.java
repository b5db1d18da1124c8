/*
 * Wraps the platform miui TelephonyManager through reflection. Each public method resolves the
 * class, finds the method by name, gets the singleton from static getDefault, invokes it, and maps
 * a null result to a default. Null comes from any failure, since both invokeMethod overloads log
 * exceptions and return null. The defaults are a phone count of 1, false for hasIccCard,
 * SIM_STATE_UNKNOWN, and "" for strings. Most getters log their raw result at info level; the
 * subscriber ID and device ID are not logged.
 */
package com.miui.telephony.support;

import com.miui.milivetalk.utils.SecureRequestWrapper.EncryptionUtils;
import com.miui.milivetalk.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MiuiTelephonyManager {
    private static final String TAG = "MiuiTelephonyManager";

    private static final String CLASS_TELEPHONY_MANAGER = "miui.telephony.TelephonyManager";
    private static final String METHOD_INSTANCE = "getDefault";
    private static final String METHOD_HAS_ICC_ARD = "hasIccCard";
    private static final String METHOD_GET_SIM_STATE = "getSimState";
    private static final String METHOD_GET_SIM_STATE_FOR_SLOT = "getSimStateForSlot";
    private static final String METHOD_GET_NETWORK_OPERATOR_NAME = "getNetworkOperatorName";
    private static final String METHOD_GET_NETWORK_OPERATOR_NAME_FOR_SLOT = "getNetworkOperatorNameForSlot";
    private static final String METHOD_PHONE_COUNT = "getPhoneCount";

    /**
     * Platform state values pass through unchanged; only SIM_STATE_UNKNOWN is ever produced here,
     * as the failure default.
     */
    public static final int SIM_STATE_UNKNOWN = 0;
    public static final int SIM_STATE_ABSENT = 1;
    public static final int SIM_STATE_PIN_REQUIRED = 2;
    public static final int SIM_STATE_PUK_REQUIRED = 3;
    public static final int SIM_STATE_NETWORK_LOCKED = 4;
    public static final int SIM_STATE_READY = 5;

    public static final String METHOD_GET_SUBSCRIBERID_FOR_SLOT = "getSubscriberIdForSlot";

    public static final String METHOD_GET_MIUI_DEVICE_ID = "getMiuiDeviceId";

    private static Object getTelephonyManagerInstance(Class<?> clazz) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        Method method = clazz.getMethod(METHOD_INSTANCE);
        return method.invoke(null);
    }

    /**
     * Overload for no-argument platform methods; the class, method and singleton are resolved
     * again on every call.
     */
    private static Object invokeMethod(String methodName) {
        Object result = null;
        try {
            Class<?> miuiTelephonyManagerClass = Class.forName(CLASS_TELEPHONY_MANAGER);
            Method method = miuiTelephonyManagerClass.getMethod(methodName);
            Object instace = getTelephonyManagerInstance(miuiTelephonyManagerClass);
            result = method.invoke(instace);
        } catch (Exception ex) {
            Logger.e(TAG, ex, "invokeMethod %s", methodName);
        }
        return result;
    }

    /**
     * Overload for methods taking a single int slot; the slot is boxed for invoke and included in
     * the failure log.
     */
    private static Object invokeMethod(String methodName, int SlotId) {
        Object result = null;
        try {
            Class<?> miuiTelephonyManagerClass = Class.forName(CLASS_TELEPHONY_MANAGER);
            Method method = miuiTelephonyManagerClass.getMethod(methodName, int.class);
            Object instace = getTelephonyManagerInstance(miuiTelephonyManagerClass);
            result = method.invoke(instace, SlotId);
        } catch (Exception ex) {
            Logger.e(TAG, ex, "invokeMethod %s for slot %s", methodName, SlotId);
        }
        return result;
    }

    public static int getPhoneCount() {
        Object result = invokeMethod(METHOD_PHONE_COUNT);
        Logger.i(TAG, "getPhoneCount: %s", result);
        // A failed call reports one phone, so a loop bounded by this count still visits slot 0.
        return null == result ? 1 : (int) result;
    }

    public static boolean hasIccCard() {
        Object result = invokeMethod(METHOD_HAS_ICC_ARD);
        Logger.i(TAG, "hasIccCard: %s", result);
        // The null check comes first so a failed call returns false instead of unboxing null.
        return null != result && (boolean) result;
    }

    public static boolean hasIccCard(int SlotId) {
        // Looks up the platform's hasIccCard(int), a separate method from the no-argument form.
        Object result = invokeMethod(METHOD_HAS_ICC_ARD, SlotId);
        Logger.i(TAG, "hasIccCard slot %s: %s", SlotId, result);
        return null != result && (boolean) result;
    }

    public static int getSimState() {
        Object result = invokeMethod(METHOD_GET_SIM_STATE);
        Logger.i(TAG, "getSimState: %s", result);
        // For example, a platform result of 5 comes back as SIM_STATE_READY, and a failed call
        // gives 0.
        return null == result ? SIM_STATE_UNKNOWN : (int) result;
    }

    public static int getSimStateForSlot(int SlotId) {
        Object result = invokeMethod(METHOD_GET_SIM_STATE_FOR_SLOT, SlotId);
        Logger.i(TAG, "getSimStateForSlot %s: %s", SlotId, result);
        return null == result ? SIM_STATE_UNKNOWN : (int) result;
    }

    public static String getNetworkOperatorName() {
        Object result = invokeMethod(METHOD_GET_NETWORK_OPERATOR_NAME);
        Logger.i(TAG, "getNetworkOperatorName: %s", result);
        return null == result ? "" : (String) result;
    }

    public static String getNetworkOperatorNameForSlot(int slot) {
        Object result = invokeMethod(METHOD_GET_NETWORK_OPERATOR_NAME_FOR_SLOT, slot);
        Logger.i(TAG, "getNetworkOperatorNameForSlot %s: %s", slot, result);
        return null == result ? "" : (String) result;
    }

    public static String getSubscriberIdForSlot(int slotId) {
        Object result = invokeMethod(METHOD_GET_SUBSCRIBERID_FOR_SLOT, slotId);
        // Unlike the other getters, the result is not logged.
        return null == result ? "" : (String) result;
    }

    public static String getMiuiDeviceId() {
        Object result = invokeMethod(METHOD_GET_MIUI_DEVICE_ID);
        return null == result ? "" : (String) result;
    }

    public static String getMD5MiuiDeviceId() {
        // The hash is computed over whatever getMiuiDeviceId returns, including its "" fallback
        // when the lookup fails.
        return EncryptionUtils.getMd5(getMiuiDeviceId());
    }

}
