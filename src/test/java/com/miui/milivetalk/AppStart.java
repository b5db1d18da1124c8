/*
 * Drives the app's start inside Robolectric, both for tests and for a command-line run. startHome
 * takes HomeActivity through its lifecycle. If HomeActivity opens PermissionsActivity, startHome
 * grants the permissions it asked for, hands its answer back to the existing home activity, and
 * then drains the main looper. awaitBackgroundStart polls until the check-account job is pending,
 * and other tests use that as the sign that start-up work has finished. describe walks the decor
 * view tree depth first and prints the visible views that have a named id or text. main runs this
 * class's test through JUnitCore and turns the failure count into the exit status.
 */
package com.miui.milivetalk;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.job.JobSchedulerService;
import com.miui.milivetalk.permission.PermissionsActivity;
import com.miui.milivetalk.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric as the host: the Application from the manifest, then the
 * launcher activity; the runtime-permission prompt is answered as a user granting it. Prints
 * what the opened screen shows. Run with `mvn -q test-compile exec:exec -Dstart.class=...`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts HomeActivity from the launcher intent and answers the permission prompt. */
    public static ActivityController<HomeActivity> startHome(Intent intent) {
        // setup() runs create, start, resume and makes the window visible, so HomeActivity's
        // onCreate has already decided whether to open the permission screen.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // Only a start of PermissionsActivity gets an answer; any other next activity, or none,
        // goes straight to draining the looper. getNextStartedActivity removes the intent it
        // returns, so it is read only once.
        if (next != null && next.getComponent() != null && PermissionsActivity.class.getName().equals(next.getComponent().getClassName())) {
            PermissionsActivity prompt = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
            // Reads back the prompt's own request, so the grant covers exactly the permission
            // names it asked for.
            String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
            shadowOf(prompt.getApplication()).grantPermissions(asked);
            // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so
            // every entry reports a grant.
            int[] granted = new int[asked.length];
            // Delivers the answer by hand, as the system would after the user taps allow.
            prompt.onRequestPermissionsResult(1, asked, granted);
            Intent back = shadowOf(prompt).getNextStartedActivity();
            if (back != null) {
                // An intent the prompt started goes to the existing HomeActivity through
                // onNewIntent, rather than building a second instance.
                home.newIntent(back);
            }
        }
        // Runs posted main-thread work, so the returned activity reflects whatever the permission
        // result or the new intent set off.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Waits until the start's background steps are done: push registered, then analytics, then the check-account job scheduled. */
    public static void awaitBackgroundStart() {
        final JobScheduler js = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        ServerRule.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // A pending check-account job is taken as the last start step; polling for it
                // avoids guessing timings, and waitFor fails the test after about 10 s.
                return js.getPendingJob(JobSchedulerService.JOB_CHECK_ACCOUNT) != null;
            }
        });
    }

    public static Intent launcherIntent() {
        // An explicit MAIN/LAUNCHER intent naming HomeActivity, the same shape a launcher tap
        // produces.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName());
    }

    /** Lines "  ClassName #id: text" for each shown view of the activity. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), 1, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        // A view that is not VISIBLE ends the walk for its whole subtree, since children of a
        // hidden parent are not shown either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // Only positive ids are looked up; a view without an id reports View.NO_ID, which is -1.
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        // Non-text views get an empty suffix, while a TextView with empty text still gets ": " and
        // so is printed.
        String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
        // Views with neither a named id nor text are not printed, but their children are still
        // visited. Indent is two spaces per depth, so a Button #ok with text OK three levels down
        // prints as six spaces, then "Button #ok: OK".
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    @Test
    public void start() {
        // Prints the screen instead of asserting, so this test fails only if start-up throws.
        System.out.println(describe(startHome(launcherIntent()).get()));
    }

    public static void main(String[] args) {
        // Exit status 1 on any failure lets a shell or build step detect it.
        int failures = JUnitCore.runClasses(AppStart.class).getFailureCount();
        System.exit(failures == 0 ? 0 : 1);
    }
}
