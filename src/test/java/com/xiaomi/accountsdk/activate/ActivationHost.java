/*
 * Prepares a test's phone so that ActivateManager's bind to the activation action reaches a new
 * ActivationStandIn. install clears ActivateStatusReceiver's static sInfos map and registers a
 * service component in ActivateManager.sServicePackage with a filter for
 * ServiceIntents.ACTION_ACTIVATE_SERVICE. It then tells the shadow application to hand the new
 * object to a bind of that intent and turns the telephony feature on. Tests call it before making
 * requests.
 */
package com.xiaomi.accountsdk.activate;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.miui.milivetalk.stub.ActivationStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The account app's activation service on the phone: ActivateManager's bind reaches the stand-in,
 * and the phone has telephony, without which ActivateManager calls nothing.
 */
public class ActivationHost {

    /** The stand-in, for the test to drive. */
    public static ActivationStandIn install() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // What the status receiver holds outlives a test in this JVM: start as a fresh process would.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(ActivateStatusReceiver.class, "sInfos").clear();
        ActivationStandIn service = new ActivationStandIn(app);
        // The bind intent registered below carries exactly this action and this package, and
        // ActivateManager's bind must use the same pair to receive the service object.
        ComponentName component = new ComponentName(ActivateManager.sServicePackage, "ActivateService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // IfNotPresent lets install run more than once in one JVM, as successive tests do.
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(ServiceIntents.ACTION_ACTIVATE_SERVICE));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ServiceIntents.ACTION_ACTIVATE_SERVICE)
                .setPackage(component.getPackageName()), component, service);
        // This is set to true on every install, so a test that turned telephony off earlier gets
        // it back.
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        return service;
    }
}
