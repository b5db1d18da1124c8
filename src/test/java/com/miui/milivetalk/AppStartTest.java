/*
 * Checks a fresh start end to end. It verifies that the application comes from the manifest and
 * that onCreate's background steps ran: push registration logged, push app id set, and exactly one
 * job pending. It then checks that the launched home screen shows the activation page with its
 * button text and terms text. awaitBackgroundStart must come before the log and job checks,
 * because those steps finish asynchronously.
 */
package com.miui.milivetalk;

import android.app.Fragment;
import android.app.job.JobScheduler;
import android.content.Context;
import android.widget.TextView;

import com.miui.milivetalk.ui.ActivateFragment;
import com.miui.milivetalk.ui.HomeActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromManifestAndShowsActivatePageOnFreshInstall() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MiuiApplication);
        assertNotNull(LivetalkApplication.getInstance());

        // The background steps of onCreate: push registered (this run's log says so), check-account job scheduled.
        AppStart.awaitBackgroundStart();
        boolean registered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushManager")) {
            // Any matching message under the tag counts; |= keeps the flag true once it is set.
            registered |= item.msg.startsWith("perf: registerPush");
        }
        assertTrue(registered);
        assertNotNull(MiPushClient.appId());
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one pending job: a job booked twice at start would show as 2.
        assertEquals(1, js.getAllPendingJobs().size());

        HomeActivity home = AppStart.startHome(AppStart.launcherIntent()).get();
        // R.id.fragment is the page container; on a fresh install it must hold ActivateFragment.
        Fragment page = home.getFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(page instanceof ActivateFragment);
        assertEquals(app.getString(R.string.enable_button_text),
                ((TextView) home.findViewById(R.id.quickly_use_button)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.provision_textview)).getText().toString()
                .contains(app.getString(R.string.livetalk_provision)));
    }
}
