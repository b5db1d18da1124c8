/*
 * Checks how HomeActivity is entered and left. It covers the permission prompt opened on launch
 * and PermissionsUtil passing a waiting caller's result through that prompt. It also covers the
 * choice of page from the intent's action, data path and fromView extra, and back navigation from
 * the purchase page. Most tests start the activity through HomeFixture.start, which goes through
 * AppStart, and read the page fragment after idling the main looper.
 */
package com.miui.milivetalk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.miui.milivetalk.AppStart;
import com.miui.milivetalk.R;
import com.miui.milivetalk.permission.PermissionsActivity;
import com.miui.milivetalk.permission.PermissionsUtil;
import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.utils.LivetalkUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.miui.milivetalk.ui.HomeFixture.page;
import static com.miui.milivetalk.ui.HomeFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final String PURCHASE = "com.miui.milivetalk.PURCHASE";

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void refusedPermissionsToastAndLoadNoPage() {
        // Launching without granted permissions makes the home activity start the
        // PermissionsActivity prompt, which is then read as the next started activity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppStart.launcherIntent()).setup().get();
        Intent prompt = shadowOf(home).getNextStartedActivity();
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, prompt).setup().get();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every asked permission is answered as denied, with request code 1.
        permissions.onRequestPermissionsResult(1, asked, denied);
        assertEquals(server.app.getString(R.string.missing_required_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(permissions.isFinishing());
        // The prompt finishes with a toast, and the home activity never added a page, so page()
        // finds no fragment.
        assertNull(page(home));
    }

    @Test
    public void aCallerWaitingForAResultGetsItFromTheScreenOpenedAfterThePrompt() {
        Activity caller = ScreensFixture.host();
        // The call returns true and, instead of the web view screen, starts the prompt for a
        // result under the caller's request code 7.
        assertTrue(PermissionsUtil.startPermissionActivity(caller, new Intent(caller, WebViewActivity.class), 7,
                Manifest.permission.READ_CONTACTS));
        ShadowActivity.IntentForResult prompt = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, prompt.requestCode);
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, prompt.intent).setup().get();
        // new int[1] holds 0, which equals PERMISSION_GRANTED, so the single permission counts as
        // granted.
        permissions.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[1]);
        // The prompt closes; the screen's result goes on to the caller.
        ShadowActivity.IntentForResult opened = shadowOf(permissions).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The screen is started without a request code of its own (-1); the forward flag is what
        // passes its result back to the caller waiting on 7.
        assertEquals(-1, opened.requestCode);
        assertTrue((opened.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void routesByStateAndRequest() throws Exception {
        assertTrue(page(start(new Intent())) instanceof PurchaseFragment); // enabled, no account signed in

        // Once signed in with a service account, the default page becomes UserInfoFragment.
        HomeFixture.activated(server);
        assertTrue(page(start(new Intent())) instanceof UserInfoFragment);
        HomeActivity home = start(new Intent(PURCHASE).putExtra("fromView", 202));
        assertTrue(page(home) instanceof PurchaseFragment);
        // The fromView extra, 202, is kept where LivetalkUtils.getFromView reads it.
        assertEquals(202, LivetalkUtils.getFromView());
        // A VIEW intent chooses the page by its data path, so /purchase opens the purchase page.
        assertTrue(page(start(new Intent(Intent.ACTION_VIEW, Uri.parse("livetalk://home/purchase")))) instanceof PurchaseFragment);
        // With data the path decides, whatever the action.
        assertTrue(page(start(new Intent(PURCHASE, Uri.parse("livetalk://home/info")))) instanceof UserInfoFragment);

        // A new request to the running page is parsed again.
        home.onNewIntent(new Intent(Intent.ACTION_MAIN));
        // The MAIN intent has neither data nor the PURCHASE action, so the default user info page
        // comes back.
        assertTrue(page(home) instanceof UserInfoFragment);
        // fromView falls back to 0 because the new intent carries no extra.
        assertEquals(0, LivetalkUtils.getFromView());
    }

    @Test
    public void backFromPurchaseReturnsHomeOnlyWhenEnteredFromUserInfo() throws Exception {
        HomeFixture.activated(server);
        HomeActivity home = start(new Intent());
        // From user info, the purchase button opens the purchase page, and the up item then
        // returns true and goes back to user info.
        home.findViewById(R.id.action_button_purchase).performClick();
        assertTrue(page(home) instanceof PurchaseFragment);
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(page(home) instanceof UserInfoFragment);

        // When entered straight at the purchase page, the action bar back button finishes the
        // activity instead of showing user info.
        HomeActivity bought = start(new Intent(PURCHASE));
        bought.findViewById(R.id.action_bar_back).performClick();
        assertTrue(bought.isFinishing());
    }
}
