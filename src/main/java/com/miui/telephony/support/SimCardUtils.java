/*
 * Returns a slot's SIM number: the number recorded at activation, or, when that is null or empty,
 * the number cached in call settings.
 */
package com.miui.telephony.support;

import android.content.Context;
import android.text.TextUtils;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.utils.ActivateUtil;

public class SimCardUtils {

    public static String getSimCardNumber(Context context, int slot) {
        String simCardNumber = ActivateUtil.getActivatedNumber(slot);
        return TextUtils.isEmpty(simCardNumber) ?
                CallSettingsUtil.getCachedSimCardNumber(context, slot) :
                simCardNumber;
    }
}
