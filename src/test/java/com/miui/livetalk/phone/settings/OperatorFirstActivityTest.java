/*
 * Drives the per-SIM operator-first settings with SIM slots set up through SimSlots. Each slot has
 * a checkbox for the setting and edit fields for the monthly limit and the minutes used. Switching
 * the setting on opens the limit dialog. Entering a limit or confirming the operator-only case is
 * stored per slot. A second test covers the layout when no SIM is present.
 */
package com.miui.livetalk.phone.settings;

import android.app.Application;
import android.preference.Preference;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.R;
import com.miui.telephony.support.SimSlots;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.miui.livetalk.phone.settings.LivetalkSettingActivityTest.click;
import static com.miui.livetalk.phone.settings.LivetalkSettingActivityTest.enter;
import static com.miui.livetalk.phone.settings.LivetalkSettingActivityTest.ok;
import static com.miui.livetalk.phone.settings.LivetalkSettingActivityTest.openFromSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OperatorFirstActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dualSimStoresLimitUsedAndOperatorOnlyPerSim() {
        // Each array describes one slot, and its first entry is shown as that slot's title.
        SimSlots.set(new String[]{"OpA", "13800000001", "imsi1"}, new String[]{"OpB", "13900000002", "imsi2"});
        OperatorFirstActivity screen = openFromSettings(OperatorFirstActivity.class);
        assertEquals("OpA", screen.findPreference("slot1_operator_first_checkbox").getTitle());

        // SIM 1: turning it on asks for the monthly operator minutes.
        click(screen, "slot1_operator_first_checkbox");
        enter(screen, "slot1_operator_first_edit", "100");
        assertTrue(CallSettingsUtil.isOperatorFirstForSlot(app, 0));
        // The entered 100 is stored as slot 0's monthly limit; slot indexes start at 0 while the
        // keys say slot1.
        assertEquals(100, CallSettingsUtil.getOperatorLimitMinsForSlot(app, 0));
        click(screen, "slot1_operator_used_edit");
        enter(screen, "slot1_operator_used_edit", "30");
        assertEquals(30, CallSettingsUtil.getOperatorUsedMinsForSlot(app, 0));

        // SIM 2: no minutes entered, confirmed as operator only.
        click(screen, "slot2_operator_first_checkbox");
        // An empty limit does not store anything yet; it opens a confirmation whose message names
        // SIM 2.
        enter(screen, "slot2_operator_first_edit", "");
        assertEquals(app.getString(R.string.operator_only_dialog_msg, 2),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // Confirming stores the largest allowed limit as the value that means operator only, and
        // the summary says so.
        assertEquals(OperatorFirstActivity.MAX_MINUTES_LIMIT, CallSettingsUtil.getOperatorLimitMinsForSlot(app, 1));
        assertTrue(CallSettingsUtil.isOperatorFirstForSlot(app, 1));
        assertEquals(app.getString(R.string.operator_only_summary),
                screen.findPreference("slot2_operator_first_edit").getSummary());

        // Turning SIM 1 off is stored at once.
        click(screen, "slot1_operator_first_checkbox");
        // Unlike turning it on, unchecking opens no dialog.
        assertFalse(CallSettingsUtil.isOperatorFirstForSlot(app, 0));
    }

    @Test
    public void singleEmptySlotShowsNoSimAndNoSecondSlot() {
        // A null slot leaves only the first group, disabled, titled with no SIM and without an
        // icon.
        SimSlots.set((String[]) null);
        OperatorFirstActivity screen = openFromSettings(OperatorFirstActivity.class);
        assertNull(screen.findPreference("slot2_operator_first"));
        Preference first = screen.findPreference("slot1_operator_first_checkbox");
        assertEquals(app.getString(R.string.no_sim_card), first.getTitle());
        assertFalse(first.isEnabled());
        assertNull(first.getIcon());
    }
}
