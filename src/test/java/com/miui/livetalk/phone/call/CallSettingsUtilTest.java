/*
 * Checks through the app's Robolectric context two rules of CallSettingsUtil's stored settings. A
 * white-list lookup matches only the exact string asked about. The operator-minute counters drop
 * to zero once the stored month is not the current one. The second test writes an earlier month
 * straight into the call_settings preferences to cause that.
 */
package com.miui.livetalk.phone.call;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallSettingsUtilTest {

    @Test
    public void whiteListMatchesTheNumberAsGivenAndNothingWhenEmpty() {
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(CallSettingsUtil.isInWhiteList(app, "13800000000"));
        // The saved set holds the number in a formatted form, so a query in any other form of it
        // misses.
        CallSettingsUtil.saveWhiteList(app, new HashSet<String>(Arrays.asList("+86 138-0000-0000", "10086")));
        assertTrue(CallSettingsUtil.isInWhiteList(app, "10086"));
        // The number asked about is compared as given.
        assertFalse(CallSettingsUtil.isInWhiteList(app, "+8613800000000"));
    }

    @Test
    public void operatorMinutesStartAgainInANewMonth() {
        Context app = RuntimeEnvironment.getApplication();
        CallSettingsUtil.setOperatorUsedMinsForSlot(app, 0, 30);
        CallSettingsUtil.addOperatorUsedMinsForSlot(app, 0, 5);
        CallSettingsUtil.setOperatorTotalUsed(app, 40);
        // The month total adds each call rather than replacing: 40 then 20 reads back as 60.
        CallSettingsUtil.setOperatorTotalUsed(app, 20);
        // Slot 0 was set to 30 and then had 5 added, giving 35.
        assertEquals(35, CallSettingsUtil.getOperatorUsedMinsForSlot(app, 0));
        assertEquals(60, CallSettingsUtil.getOperatorMonthUsed(app));

        // Calendar.MONTH runs 0 to 11, so (month + 11) % 12 is the month before, with January (0)
        // wrapping to December (11).
        int month = Calendar.getInstance().get(Calendar.MONTH);
        app.getSharedPreferences("call_settings", 0).edit()
                .putInt(CallSettingsUtil.Prefs.OPERATOR_MONTH, (month + 11) % 12).commit();
        assertEquals(0, CallSettingsUtil.getOperatorUsedMinsForSlot(app, 0));
        assertEquals(0, CallSettingsUtil.getOperatorMonthUsed(app));
        // The read that returned zero also wrote the current month back, so the counters clear
        // once per change of month and not on every read.
        assertEquals(month, app.getSharedPreferences("call_settings", 0).getInt(CallSettingsUtil.Prefs.OPERATOR_MONTH, -1));
    }
}
