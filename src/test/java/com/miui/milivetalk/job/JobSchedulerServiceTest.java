/*
 * Checks the check-account job in three cases. With no cached token it starts no work. With a
 * signed-in user it queries the server, stores service status and minutes, and books the next run
 * 12 hours later. With the server down it asks the scheduler to retry. run plays the scheduler's
 * part: it cancels the pending job, creates the service, calls onStartJob, then polls the shadow
 * until the job is finished. The server is started inside the test rather than by ServerRule, so
 * @After stops it.
 */
package com.miui.milivetalk.job;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.provider.Settings;

import com.miui.milivetalk.AppStart;
import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.stub.ServerStandIn;
import com.miui.milivetalk.stub.SignInStandIn;
import com.miui.milivetalk.support.LivetalkSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The job scheduler's part: starts the check-account job; returns the service's shadow once it
     * finished. A running check is not replaced by the next one (that would stop it): a finished
     * check books it, a failed one is retried by the scheduler.
     */
    private ShadowJobService run(boolean expectWork) throws Exception {
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        js.cancel(JobSchedulerService.JOB_CHECK_ACCOUNT); // the one booked earlier, at start or by the last run
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();
        // The job id is the one the service handles; the remaining arguments are empty values.
        JobParameters params = new JobParameters(null, null, JobSchedulerService.JOB_CHECK_ACCOUNT, null, null, null,
                0, false, false, false, null, null, null);
        // onStartJob returns true when work goes on in the background, and false when the job
        // ended on the spot.
        assertEquals(expectWork, service.onStartJob(params));
        final ShadowJobService shadow = shadowOf(service);
        if (expectWork) {
            // Nothing is pending while the check runs; the next booking comes only when it ends.
            assertNull(js.getPendingJob(JobSchedulerService.JOB_CHECK_ACCOUNT));
            ServerRule.waitFor(new BooleanSupplier() {
                public boolean getAsBoolean() {
                    return shadow.getIsJobFinished();
                }
            });
        }
        // With no work the job is never finished, so both cases meet the same assertion.
        assertEquals(expectWork, shadow.getIsJobFinished());
        JobInfo next = js.getPendingJob(JobSchedulerService.JOB_CHECK_ACCOUNT);
        // This branch also covers the no-work case: even a job that did no work must leave the
        // next check booked.
        if (!shadow.getIsRescheduleNeeded()) {
            // 12 * 3600 * 1000 is 43,200,000 ms, twelve hours; the L suffix makes it a long, to
            // match getMinLatencyMillis.
            assertEquals(12 * 3600 * 1000L, next.getMinLatencyMillis());
        } else {
            // A run that asks for a retry books nothing itself and leaves the retry to the
            // scheduler.
            assertNull(next);
        }
        return shadow;
    }

    @After
    public void stopServer() {
        ServerStandIn.stop();
        System.clearProperty("livetalk.server");
    }

    @Test
    public void checksAccountOnServerAndStoresItsAnswer() throws Exception {
        // Waits for start-up first, so its own booking does not overlap the runs below.
        AppStart.awaitBackgroundStart();
        System.setProperty("livetalk.server", ServerStandIn.start());
        Settings.System.putInt(app.getContentResolver(), "livetalk_enabled", 1);
        // The 7 minutes stored here show that the server's answer overwrites them with 0.
        LivetalkSystem.setRemainMins(app, 7);

        // A process whose token is not fetched yet starts no check, and so reports no work pending.
        ReflectionHelpers.setStaticField(AccountUtils.class, "mExtendedAuthToken", null);
        run(false);

        ServerRule.awaitCachedToken(SignInStandIn.signIn(app, "1001", "Ann", null));
        // The server has no service account for this user yet: service off, no minutes.
        assertFalse(run(true).getIsRescheduleNeeded());
        assertEquals(0, LivetalkSystem.getLivetalkServiceStatus(app));
        assertEquals(0, LivetalkSystem.getRemainMins(app));

        // The server unreachable: the job asks to be retried.
        ServerStandIn.stop();
        assertTrue(run(true).getIsRescheduleNeeded());
    }
}
