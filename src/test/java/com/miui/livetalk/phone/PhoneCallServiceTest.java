/*
 * Drives PhoneCallService through its binder as the phone app would, with fresh service
 * singletons, a signed-in account and a server for each test. Results are checked in four places:
 * what the service writes back into request Bundles, the minute counts it broadcasts to the
 * in-call UI, the records and balances the server holds afterwards, and the prompts and
 * notifications it raises. Polling helpers wait for background replies, so that no request
 * outlives its test.
 */
package com.miui.livetalk.phone;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.livetalk.phone.call.InCallInfoCache;
import com.miui.livetalk.phone.call.InCallManager;
import com.miui.livetalk.phone.call.NumberPool;
import com.miui.milivetalk.R;
import com.miui.milivetalk.http.RequestWrapper;
import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.http.UseRecordsBean;
import com.miui.milivetalk.stub.ServerStandIn;
import com.miui.milivetalk.support.LivetalkSystem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.miui.livetalk.phone.PhoneAppExample.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallServiceTest {
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * The Robolectric application, the same one that the service and the settings helpers use.
     */
    private final Application app = app();
    private IPhoneCallService service;

    /** The service's process starts afresh for each test: its singletons too. */
    @Before
    public void freshProcess() throws Exception {
        // Each singleton keeps its instance in a static ourInstance field of a nested Holder
        // class; a new object from the private constructor replaces it, so no state from earlier
        // tests or an earlier bind leaks in.
        for (Class<?> c : new Class<?>[]{NumberPool.class, InCallManager.class, InCallInfoCache.class}) {
            Field holder = Class.forName(c.getName() + "$Holder").getDeclaredField("ourInstance");
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            holder.setAccessible(true);
            holder.set(null, ctor.newInstance());
        }
        // Binding after the reset makes the service load its number pool into the new NumberPool.
        service = bind();
    }

    private boolean useLivetalk(String number, int type) throws Exception {
        Bundle data = dial(number, type);
        service.useLivetalkCall(data);
        // The answer is written into the request Bundle, so it is read back from there.
        return data.getBoolean("useLivetalk");
    }

    private void hangup(String number, int type, long duration) throws Exception {
        Bundle data = dial(number, type);
        data.putLong("duration", duration);
        service.onPhoneCallHangup(data);
    }

    /** The hangup of a call the server dialed: connected 5 s after it started, dropped 125 s later. */
    private void hangupLivetalk(String number) throws Exception {
        long start = System.currentTimeMillis();
        Bundle data = dial(number, 0);
        data.putBoolean("isLivetalk", true);
        data.putLong("startTime", start);
        data.putLong("connectTime", start + 5000);
        // These times give a talk time of 130000 − 5000 = 125000 ms, the 125 s the server records.
        data.putLong("disconnectTime", start + 130000);
        service.onPhoneCallHangup(data);
    }

    /** The minutes told to the in-call UI: the app's own when it dials, then the server's with its answer. */
    private List<Integer> minutesToInCallUi() {
        List<Integer> minutes = new ArrayList<Integer>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.miui.livetalk.UPDATE_PROVIDER".equals(sent.getAction())) {
                // A broadcast without the extra records -1, so it still counts toward the two
                // answers that are awaited.
                minutes.add(sent.getIntExtra("thisCallMaxDuration", -1));
            }
        }
        return minutes;
    }

    /** 100 minutes bought and paid, as the app shows them. */
    private void buyMinutes(ServerRule server) {
        // The purchase lands on the server only, while the app shows its cached balance, so the
        // cache is set to match.
        server.buy(1);
        LivetalkSystem.setRemainMins(app, 100);
    }

    /** The server's record of the last call, once the hangup's feedback gave it over a minute. */
    private static UseRecordsBean.PhoneBillBean lastCall() {
        // Queries up to 100 times and accepts the first record, taken as the latest, once its
        // duration passes 60 s; null means the hangup feedback never arrived.
        for (int i = 0; i < 100; i++) {
            ServerRule.Reply<UseRecordsBean> records = new ServerRule.Reply<UseRecordsBean>();
            RequestWrapper.requestUseRecords(0, 0, 0, records);
            UseRecordsBean.PhoneBillBean bill = records.await().getPhoneBill().get(0);
            if (bill.getDuration() > 60) {
                return bill;
            }
        }
        return null;
    }

    /** Waits for the server's answer to the one dial of the test, so that no request outlives it. */
    private List<Integer> awaitDialAnswer() throws Exception {
        // Two broadcasts mean that both the app's own figure and the server's have arrived; 200
        // pauses allow about 10 s.
        for (int i = 0; i < 200 && minutesToInCallUi().size() < 2; i++) {
            pause();
        }
        return minutesToInCallUi();
    }

    @Test
    public void dialsThroughServerUpgradesPoolAndHangsUpWithFeedback() throws Exception {
        readyToCall(server);
        buyMinutes(server);
        // The cache says 90 while the server holds 100, so the two broadcasts can be told apart as
        // [90, 100].
        LivetalkSystem.setRemainMins(app, 90);
        CallSettingsUtil.setDefaultAreaCode(app, "010");
        // The server offers pool version 2, newer than the bundled one, so the dial fetches it and
        // the old callback numbers stop matching.
        ServerStandIn.get().setNumberPool(2, Arrays.asList("02066660000"));

        // Without a default area code this type goes regular, but with "010" set it is routed.
        assertTrue(useLivetalk("12345678", PhoneCallService.NumberType.NO_AREACODE_LANDLINE));
        assertEquals(Arrays.asList(90, 100), awaitDialAnswer());
        assertTrue(service.isCallbackNumber("02066660000"));
        assertFalse(service.isCallbackNumber("01058880001"));

        // Accepting the callback stops the dial timeout, so 15 s later no time-out prompt appears.
        service.onBackCallAccepted(new Bundle());
        after(15);
        assertNull(prompt());

        // Zeroing the cache lets the poll below see the balance refreshed after the hangup.
        LivetalkSystem.setRemainMins(app, 0);
        hangupLivetalk("12345678");
        UseRecordsBean.PhoneBillBean bill = lastCall();
        // The default area code is put in front, so "12345678" is recorded as "01012345678".
        assertEquals("01012345678", bill.getDestPhone());
        assertEquals(125, bill.getDuration());
        // 125 s is 2 min 5 s, charged as 3 whole minutes.
        assertEquals(3, bill.getDeductMinute());
        for (int i = 0; i < 100 && LivetalkSystem.getRemainMins(app) == 0; i++) {
            pause();
        }
        // The refetched balance should be 100 − 3 = 97 or more.
        assertTrue(LivetalkSystem.getRemainMins(app) >= 97);

        File saved = new File(app.getFilesDir(), "number_pool.json");
        // Waits until the upgraded pool has been written to the files dir, then resets the
        // singletons, so the version must come back from that file.
        for (int i = 0; i < 100 && saved.length() == 0; i++) {
            pause();
        }
        freshProcess();
        assertEquals(2, NumberPool.getInstance().getNumberPoolVersion(app));
    }

    @Test
    public void internationalCallUsesAndChargesInternationalMinutes() throws Exception {
        readyToCall(server);
        server.buy(3); // 60 international minutes, paid; as the app shows them:
        LivetalkSystem.setInternationalRemainMins(app, 60);

        assertTrue(useLivetalk("0044207946000", PhoneCallService.NumberType.INTERNATIONAL));
        // Cache and server both hold 60 international minutes, so both broadcasts say 60.
        assertEquals(Arrays.asList(60, 60), awaitDialAnswer());
        LivetalkSystem.setInternationalRemainMins(app, 0);
        hangupLivetalk("0044207946000");
        // The 125 s again cost 3 minutes, this time from the international balance, which leaves
        // 60 − 3 = 57 below.
        assertEquals(3, lastCall().getDeductMinute());
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return LivetalkSystem.getInternationalRemainMins(app) > 0;
            }
        });
        assertTrue(LivetalkSystem.getInternationalRemainMins(app) >= 57);
        // The service also records in system settings that international dialing is available.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "international_dial_avaiable", 0));
    }

    @Test
    public void regularCallWithoutNetworkAccountOrActivation() throws Exception {
        readyToCall(server);
        buyMinutes(server);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the call goes regular, and the network is then restored so that
        // only the next condition fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(useLivetalk("13800138000", 2));
        shadowOf(cm).setActiveNetworkInfo(network);
        // An activated id other than the signed-in account's makes the call regular.
        LivetalkSystem.setActivatedAccountId(app, "1002");
        assertFalse(useLivetalk("13800138000", 2));
        AccountManager am = AccountManager.get(app);
        // With no account of that type left, the call goes regular too.
        am.removeAccountExplicitly(am.getAccountsByType("com.xiaomi")[0]);
        assertFalse(useLivetalk("13800138000", 2));
        // No broadcast to the in-call UI means none of these calls was dialed through the server.
        assertTrue(minutesToInCallUi().isEmpty());
    }

    @Test
    public void regularCallWhileOperatorFirstOrWhiteListed() throws Exception {
        readyToCall(server);
        buyMinutes(server);
        CallSettingsUtil.setOperatorFirstForSlot(app, 0, true);
        CallSettingsUtil.setOperatorLimitMinsForSlot(app, 0, 5);
        // Operator first with 4 of 5 minutes used keeps the call on the operator.
        CallSettingsUtil.setOperatorUsedMinsForSlot(app, 0, 4);
        assertFalse(useLivetalk("13800138000", 2));
        // At 5 of 5 the operator allowance is spent, but the white-list entry still matches
        // despite its different formatting.
        CallSettingsUtil.setOperatorUsedMinsForSlot(app, 0, 5);
        CallSettingsUtil.saveWhiteList(app, new HashSet<String>(Arrays.asList("+86 138 0013 8000")));
        assertFalse(useLivetalk("138-0013-8000", 2));
        // One digit differs from the white-list entry, so this call is routed: [100, 100].
        assertTrue(useLivetalk("13800138001", 2));
        assertEquals(Arrays.asList(100, 100), awaitDialAnswer());
    }

    @Test
    public void regularCallOutsideDialTypeAndRange() throws Exception {
        readyToCall(server);
        buyMinutes(server);
        // Unlike the first test, no default area code is set here.
        assertFalse(useLivetalk("12345678", PhoneCallService.NumberType.NO_AREACODE_LANDLINE));
        assertFalse(useLivetalk("13800138000", PhoneCallService.NumberType.VALID));
        // Dial range 2 keeps Chinese numbers regular, and dial range 1 keeps international ones
        // regular.
        CallSettingsUtil.setDialRange(app, 2);
        assertFalse(useLivetalk("13800138000", PhoneCallService.NumberType.CHINESE));
        CallSettingsUtil.setDialRange(app, 1);
        assertFalse(useLivetalk("0044207946000", PhoneCallService.NumberType.INTERNATIONAL));
        assertTrue(minutesToInCallUi().isEmpty());
    }

    @Test
    public void regularCallWithoutBalanceOrToOwnNumber() throws Exception {
        readyToCall(server);
        buyMinutes(server);
        LivetalkSystem.setInternationalRemainMins(app, 0);
        // A zero international balance sends international calls regular, even with domestic
        // minutes left.
        assertFalse(useLivetalk("0044207946000", PhoneCallService.NumberType.INTERNATIONAL));
        // The SIM's own number with a +86 prefix is not routed.
        assertFalse(useLivetalk("+86" + SIM_NUMBER, 2));
        LivetalkSystem.setRemainMins(app, 0);
        assertFalse(useLivetalk("13800138000", 2));
    }

    @Test
    public void serverRefusalEndsInItsPromptAndRegularCall() throws Exception {
        readyToCall(server);
        // The cache claims 5 minutes but the server has none bought, so the app dials and the
        // server refuses.
        LivetalkSystem.setRemainMins(app, 5);
        assertTrue(useLivetalk("13800138000", 2));
        // The refusal, then the balance it makes the app fetch, arrive without the clock moving on to the dial timeout.
        for (int i = 0; i < 200 && LivetalkSystem.getRemainMins(app) != 0; i++) {
            pause();
        }
        assertEquals(0, LivetalkSystem.getRemainMins(app));
        after(1);
        AlertDialog dialog = prompt();
        assertEquals(app.getString(R.string.incall_error_call_failed_title), shadowOf(dialog).getTitle());
        assertEquals("no minutes left", ((TextView) dialog.findViewById(R.id.content)).getText().toString());

        // Confirming places the same number again as a privileged call marked to stay regular.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        after(1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.CALL_PRIVILEGED", call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
        assertTrue(call.getBooleanExtra("only_regular_call", false));
    }

    @Test
    public void timeoutAndUnactivatedSimPrompts() throws Exception {
        readyToCall(server);
        buyMinutes(server);
        assertTrue(useLivetalk("13800138000", 2));
        // With no callback acceptance within 15 s, the time-out prompt comes up.
        after(15);
        assertEquals(app.getString(R.string.incall_error_time_out_title), shadowOf(prompt()).getTitle());
        assertEquals(2, awaitDialAnswer().size());

        // An empty activated number leaves the SIM unactivated, so the next dial ends in the
        // not-activated prompt.
        activateSim("");
        assertTrue(useLivetalk("13800138000", 2));
        after(1);
        assertEquals(app.getString(R.string.incall_error_not_activate_sim_title), shadowOf(prompt()).getTitle());
    }

    @Test
    public void regularHangupCountsOperatorMinutesAndNotifies() throws Exception {
        readyToCall(server);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        CallSettingsUtil.setOperatorFirstForSlot(app, 0, true);
        CallSettingsUtil.setOperatorLimitMinsForSlot(app, 0, 5);
        CallSettingsUtil.setOperatorUsedMinsForSlot(app, 0, 3);
        // 120001 ms is just over 2 minutes and counts as 3, so used goes from 3 to 3 + 3 = 6, past
        // the limit of 5.
        hangup("13800138000", 2, 120001);
        assertEquals(6, CallSettingsUtil.getOperatorUsedMinsForSlot(app, 0));
        assertEquals(3, CallSettingsUtil.getOperatorMonthUsed(app));
        // Passing the limit posts notification 4, the operator-minutes-spent notice, which opens
        // the home action.
        Notification runOut = shadowOf(nm).getNotification(4);
        assertEquals(app.getString(R.string.notification_operator_mins_none_title), runOut.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_operator_mins_none_summary), runOut.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.miui.milivetalk.HOME", shadowOf(runOut.contentIntent).getSavedIntent().getAction());
        Bundle incoming = dial("13800138000", 2);
        incoming.putLong("duration", 60000);
        incoming.putBoolean("incoming", true);
        // Incoming calls are not counted, so used stays at 6.
        service.onPhoneCallHangup(incoming);
        assertEquals(6, CallSettingsUtil.getOperatorUsedMinsForSlot(app, 0));

        // With the switch off and the flag set, a regular hangup posts notification 1; after that
        // notification is cleared, the next hangup does not post it again.
        LivetalkSystem.setLivetalkSwitchState(app, false);
        CallSettingsUtil.setSendOpenLivetalkNotification(app, true);
        hangup("13800138000", 2, 1);
        assertNotNull(shadowOf(nm).getNotification(1));
        nm.cancelAll();
        hangup("13800138000", 2, 1);
        assertNull(shadowOf(nm).getNotification(1));
        // Each 1 ms hangup counts one minute, so the month reaches 3 + 1 + 1 = 5.
        assertEquals(5, CallSettingsUtil.getOperatorMonthUsed(app));
    }

    @Test
    public void internationalPromptOffersPurchaseAndRemembersNotAsk() throws Exception {
        // There is no readyToCall here: an international hangup of type 3 on its own brings up the
        // purchase prompt.
        hangup("0044207946000", 3, 60000);
        after(1);
        AlertDialog dialog = prompt();
        assertEquals(app.getString(R.string.international_dial_intention), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        after(0);
        Intent purchase = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miui.milivetalk.PURCHASE", purchase.getAction());
        assertEquals(2, purchase.getIntExtra("fromView", 0));

        hangup("0044207946000", 3, 60000);
        after(1);
        dialog = prompt();
        ((CheckBox) dialog.findViewById(R.id.not_ask_checkbox)).setChecked(true);
        // Ticking the box and then declining stores the choice, after which the prompt no longer
        // appears.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        after(0);
        assertTrue(CallSettingsUtil.intarnationalCallNoIntention(app));
        hangup("0044207946000", 3, 60000);
        after(1);
        assertNull(prompt());
    }

    @Test
    public void migratesSettingsOnce() throws Exception {
        insertSim();
        Bundle data = new Bundle();
        data.putStringArrayList("white_list", new ArrayList<String>(Arrays.asList("01087654321")));
        data.putBoolean("international_no_intention", true);
        data.putLong("monthly_operator_used_mins", 7);
        data.putBoolean("has_slot", true);
        data.putStringArrayList("subIds", new ArrayList<String>(Arrays.asList("sub0")));
        data.putBoolean("operator_sub0_first", true);
        data.putLong("operator_sub0_limit", 100);
        data.putLong("operator_sub0_used", 20);
        // The second call carries another white list, which is ignored, so the first migration
        // stands.
        service.migrateData(data);
        data.putStringArrayList("white_list", new ArrayList<String>(Arrays.asList("02000000000")));
        service.migrateData(data);
        assertEquals(new HashSet<String>(Arrays.asList("01087654321")), CallSettingsUtil.getWhiteList(app));
        assertTrue(CallSettingsUtil.intarnationalCallNoIntention(app));
        assertEquals(14, CallSettingsUtil.getOperatorMonthUsed(app));
        assertTrue(CallSettingsUtil.isOperatorFirstForSlot(app, 0));
        assertEquals(100, CallSettingsUtil.getOperatorLimitMinsForSlot(app, 0));
        assertEquals(20, CallSettingsUtil.getOperatorUsedMinsForSlot(app, 0));
    }

    @Test
    public void callbackNumbersFromBundledPool() throws Exception {
        // A bundled pool number matches even with a +86 prefix, while a number one digit short
        // does not.
        assertTrue(service.isCallbackNumber("+8601058880002"));
        assertFalse(service.isCallbackNumber("0105888000"));
        Bundle older = new Bundle();
        // Without number_version, the caller counts as out of date and gets version 1 with the
        // full pool.
        service.updateCallbackNumber(older);
        assertEquals(1, older.getInt("number_version"));
        assertEquals(Arrays.asList("01058880001", "01058880002", "02158880001"), older.getStringArrayList("number_pool"));
        Bundle current = new Bundle();
        current.putInt("number_version", 1);
        // A caller already on version 1 gets no pool key back.
        service.updateCallbackNumber(current);
        assertFalse(current.containsKey("number_pool"));
    }
}
