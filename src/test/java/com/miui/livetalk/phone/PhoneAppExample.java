/*
 * Helpers that build the Robolectric state the phone app's calls need, plus one scripted session
 * that uses them. insertSim fakes one active subscription with an activated number, and
 * readyToCall adds a signed-in, activated account and a server account. bind creates the service
 * and waits until its number pool is loaded, and dial builds the Bundle that each call method
 * reads. prompt and describe turn the error screen the service starts into text, and
 * PhoneCallServiceTest imports all of these statically.
 */
package com.miui.livetalk.phone;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.livetalk.phone.call.NumberPool;
import com.miui.livetalk.phone.ui.IncallErrorActivity;
import com.miui.milivetalk.R;
import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.support.LivetalkSystem;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone app's side of PhoneCallService under Robolectric: binds it and calls each method with
 * Bundles as the phone app does, printing what comes back. Run with
 * `mvn -q test-compile exec:exec -Dstart.class=com.miui.livetalk.phone.PhoneAppExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppExample {
    /**
     * The SIM's own number, which the tests also dial to check that calling oneself is not routed.
     */
    public static final String SIM_NUMBER = "13900001111";
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own ServerRule.
     */
    @Rule
    public ServerRule server = new ServerRule();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the phone app holds after binding the service. */
    public static IPhoneCallService bind() throws InterruptedException {
        Intent intent = new Intent().setClassName(app(), PhoneCallService.class.getName());
        // asInterface on a binder from the same process returns the service's stub itself, so
        // calls run directly on it.
        IPhoneCallService service = IPhoneCallService.Stub.asInterface(
                Robolectric.buildService(PhoneCallService.class, intent).create().get().onBind(intent));
        // The time between binding and the first call, in which the service loads the number pool.
        for (int i = 0; i < 100 && NumberPool.getInstance().getNumberPoolVersion(app()) < 0; i++) {
            pause();
        }
        return service;
    }

    /** A SIM "sub0" in slot 0, its number activated. */
    public static void insertSim() {
        Application app = app();
        // The shadowed SubscriptionManager reports one subscription, id 1 in slot 0, and the
        // TelephonyManager answers for that id with itself.
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
        // The subscriber id "sub0" is what migrateData's subIds and its operator_sub0 keys refer
        // to.
        shadowOf(tm).setSubscriberId("sub0");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activateSim(SIM_NUMBER);
    }

    /** The SIM, the user signed in (ServerRule enabled Livetalk) and the service account on the server stand-in. */
    public static void readyToCall(ServerRule server) {
        insertSim();
        // Marks the signed-in account as the activated one, so the account check passes.
        LivetalkSystem.setActivatedAccountId(app(), server.signIn().name);
        server.createAccount();
    }

    /** The account app's broadcast of slot 0's activated number. */
    public static void activateSim(String number) {
        app().sendBroadcast(new Intent(ActivateStatusReceiver.ACTION_ACTIVATE_STATUS_CHANGED)
                .putExtra("activate_status", 2).putExtra("activate_phone", number));
        // The broadcast is delivered only when the main looper runs, so this returns after the
        // receiver has handled it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void pause() throws InterruptedException {
        // Runs what is queued on the main thread, then sleeps so that background work such as
        // requests can progress; polling loops call it again and again.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /** Lets the in-call handler's delayed messages run. */
    public static void after(int seconds) {
        // Moves the fake clock forward and runs the delayed main-thread messages that fall due,
        // such as the dial timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static Bundle dial(String number, int type) {
        // These are the keys each call method reads; slot 0 matches the SIM from insertSim, and
        // callers add a duration, isLivetalk or times as they need.
        Bundle data = new Bundle();
        data.putString("number", number);
        data.putInt("number_type", type);
        data.putInt("slot_id", 0);
        data.putString("name", "Callee");
        return data;
    }

    /** Opens the next prompt InCallHandler started, as the system would, and returns its dialog. */
    public static AlertDialog prompt() {
        // Takes the next started activity off the queue, so each call consumes one, and anything
        // other than IncallErrorActivity gives null.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || !IncallErrorActivity.class.getName().equals(intent.getComponent().getClassName())) {
            return null;
        }
        Robolectric.buildActivity(IncallErrorActivity.class, intent).setup();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static String describe(AlertDialog dialog) {
        // The result reads as title / content [positive|negative], and a null dialog gives "no
        // prompt".
        return dialog == null ? "no prompt" : shadowOf(dialog).getTitle() + " / "
                + ((TextView) dialog.findViewById(R.id.content)).getText() + " ["
                + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "|"
                + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]";
    }

    @Test
    public void phoneApp() throws Exception {
        readyToCall(server);
        IPhoneCallService service = bind();

        // The same keys the phone app sends on migration: a white list, the slot state, and
        // operator settings keyed by "sub0", here with 5 of 5 minutes used.
        Bundle migrate = new Bundle();
        migrate.putStringArrayList("white_list", new ArrayList<String>(Arrays.asList("01087654321")));
        migrate.putBoolean("has_slot", true);
        migrate.putStringArrayList("subIds", new ArrayList<String>(Arrays.asList("sub0")));
        migrate.putBoolean("operator_sub0_first", true);
        migrate.putLong("operator_sub0_limit", 5);
        migrate.putLong("operator_sub0_used", 5);
        service.migrateData(migrate);
        System.out.println("migrateData(" + migrate + ") -> white list " + CallSettingsUtil.getWhiteList(app())
                + ", slot 0 operator first " + CallSettingsUtil.isOperatorFirstForSlot(app(), 0) + " ("
                + CallSettingsUtil.getOperatorUsedMinsForSlot(app(), 0) + " of " + CallSettingsUtil.getOperatorLimitMinsForSlot(app(), 0) + " min used)");

        System.out.println("isCallbackNumber(01058880001) = " + service.isCallbackNumber("01058880001"));
        Bundle pool = new Bundle();
        // The service answers by writing into the Bundle it was given, so printing that Bundle
        // afterwards shows the reply.
        pool.putInt("number_version", 0);
        service.updateCallbackNumber(pool);
        System.out.println("updateCallbackNumber(number_version 0) -> " + pool);

        Bundle call = dial("13800138000", PhoneCallService.NumberType.CHINESE);
        service.useLivetalkCall(call);
        System.out.println("useLivetalkCall(13800138000, CHINESE), no minutes bought -> useLivetalk=" + call.getBoolean("useLivetalk"));

        Bundle listed = dial("010-8765-4321", PhoneCallService.NumberType.CHINESE);
        service.useLivetalkCall(listed);
        System.out.println("useLivetalkCall(white-listed 010-8765-4321) -> useLivetalk=" + listed.getBoolean("useLivetalk"));

        Bundle normal = dial("0044207946000", PhoneCallService.NumberType.INTERNATIONAL);
        // 150000 ms is 150 s, and a regular hangup carries only its duration, not the times of a
        // server-dialed call.
        normal.putLong("duration", 150000);
        service.onPhoneCallHangup(normal);
        // The prompt shows up through a delayed message, so the clock moves on by a second before
        // the prompt is read.
        after(1);
        System.out.println("onPhoneCallHangup(regular international, 150 s) -> prompt: " + describe(prompt()));
    }

    public static void main(String[] args) {
        // Runs this class as a JUnit suite from main, prints each failure's trace, and sets the
        // exit status from the result.
        Result result = JUnitCore.runClasses(PhoneAppExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
