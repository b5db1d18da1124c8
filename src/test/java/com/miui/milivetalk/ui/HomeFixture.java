/*
 * activated puts the app in the signed-in, account-created state. start builds HomeActivity
 * through AppStart, and page reads the current fragment after running queued main-looper work.
 * awaitPage repeats page through ServerRule.waitFor until the wanted type shows.
 */
package com.miui.milivetalk.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.miui.milivetalk.AppStart;
import com.miui.milivetalk.R;
import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.http.ServerRule;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the home page tests, on top of ServerRule (server stand-in, sign-in, livetalk enabled). */
final class HomeFixture {

    /** Signed in and the service account created, as the activate page leaves it. */
    static void activated(ServerRule server) {
        server.signIn();
        // The server creates the service account, and its miId is handed on as a successful
        // create.
        AccountUtils.onCreateLivetalkAccountSuccess(server.app, server.createAccount().getMiId());
    }

    static HomeActivity start(Intent intent) {
        // Each call removes one queued start, so the loop ends when the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops what earlier steps started, so AppStart finds the permission prompt
        }
        // setClassName makes the intent explicit for HomeActivity while keeping its action, data
        // and extras.
        return AppStart.startHome(intent.setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName())).get();
    }

    static Fragment page(HomeActivity home) {
        // Idling commits pending fragment transactions, so the lookup sees the current page, or
        // null if none was added.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Waits until the page of home is of the given type. */
    static void awaitPage(final HomeActivity home, final Class<?> type) {
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // isInstance is false for null, so polling continues until a page exists and has
                // the type.
                return type.isInstance(page(home));
            }
        });
    }
}
