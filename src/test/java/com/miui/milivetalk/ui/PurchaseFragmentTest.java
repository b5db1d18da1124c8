/*
 * Exercises the purchase page, a HybridView inside HomeActivity, through the calls its script
 * makes via invoke. A call returns a JSON string at once, with code 0 or 204, or returns null when
 * the answer comes later as a hybridCallback script run on the main looper. Ordering opens the pay
 * app for a result. An unpaid answer keeps the page, while RESULT_OK for an order the server
 * marked paid brings the success toast and credited user info. Orders and login requests made
 * before the service account exists complete after sign-in and the create request, whichever
 * thread the call came from.
 */
package com.miui.milivetalk.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.R;
import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.stub.PayStandIn;
import com.miui.milivetalk.stub.ServerStandIn;
import com.miui.milivetalk.stub.SignInStandIn;
import com.miui.milivetalk.support.LivetalkSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import miui.hybrid.HybridView;

import static com.miui.milivetalk.ui.HomeFixture.page;
import static com.miui.milivetalk.ui.HomeFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFragmentTest {
    private static final String PURCHASE = "com.miui.milivetalk.PURCHASE";

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void pageLoadsChargeUrlAndAnswersItsScript() throws Exception {
        HomeFixture.activated(server);
        // The PURCHASE action opens the purchase page directly; without a fromView extra, the URL
        // carries fromView=0.
        HomeActivity home = start(new Intent(PURCHASE));
        HybridView page = (HybridView) home.findViewById(R.id.hybrid_view);
        assertTrue(page.getUrl(), page.getUrl().startsWith("https://api.service.example/chargePage/v7/index/?fromView=0&cUserId="
                + URLEncoder.encode(AccountUtils.getCUserId()) + "&serviceToken="));

        // getAccountInfo returns null; its answer is sent later as a script call carrying the
        // callback id cb1.
        assertNull(page.invoke("Purchase", "getAccountInfo", "", "cb1"));
        page(home);
        // Child 0 of the HybridView is the WebView whose last evaluated script holds that answer.
        String script = shadowOf((WebView) page.getChildAt(0)).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("hybridCallback(\"cb1\", {\"code\":0,\"content\":{")
                && script.contains("\"nickName\":\"Nick\"") && script.contains("\"miId\":\"user1\""));
        assertEquals(204, new org.json.JSONObject(page.invoke("Purchase", "refund", "", "cb2")).getInt("code"));

        assertEquals("{\"code\":0}", page.invoke("Purchase", "onClickPurchaseHistory", "", "cb3"));
        assertEquals(PurchaseHistoryActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("{\"code\":0}", page.invoke("BaseFeatures", "onLog", "page shown", "cb4"));
        // onJump takes a JSON object with a uri; the intent parsed from it is started with the
        // browsable category and without the component named in the uri.
        assertEquals("{\"code\":0}", page.invoke("BaseFeatures", "onJump",
                "{\"uri\":\"intent://help#Intent;scheme=livetalk;component=com.other/.Target;end\"}", "cb5"));
        Intent jump = shadowOf(home).getNextStartedActivity();
        assertTrue(jump.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(jump.getComponent());
        // An argument that is not JSON is answered with code 204.
        assertEquals(204, new org.json.JSONObject(page.invoke("BaseFeatures", "onJump", "not json", "cb6")).getInt("code"));
        assertEquals("{\"code\":0}", page.invoke("BaseFeatures", "onCloseWindow", "", "cb7"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void sendOrderGoesToThePayAppAndOnlyAPaidResultCredits() throws Exception {
        HomeFixture.activated(server);
        final HomeActivity home = start(new Intent(PURCHASE));
        HybridView page = (HybridView) home.findViewById(R.id.hybrid_view);
        // A product the server doesn't sell: its message is shown.
        page.invoke("Purchase", "sendOrder", "9", "cb1");
        // The server's refusal arrives asynchronously, so the test polls until a toast appears and
        // then checks its text.
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("no product 9 x 1", ShadowToast.getTextOfLatestToast());

        // sendOrder answers code 0 at once; the pay app opens later.
        assertEquals("{\"code\":0}", page.invoke("Purchase", "sendOrder", "1", "cb2"));
        final ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult pay = awaitPayApp(home);
        // The order id travels in the order query parameter and is used below to mark that order
        // paid on the server.
        String order = pay.intent.getData().getQueryParameter("order");

        // The pay app stand-in answers unpaid: the purchase page stays.
        Activity payApp = Robolectric.buildActivity(PayStandIn.class, new Intent(pay.intent)).setup().get();
        // receiveResult hands the pay activity's result code and data to the home activity as its
        // activity result.
        shadow.receiveResult(pay.intent, shadowOf(payApp).getResultCode(), shadowOf(payApp).getResultIntent());
        assertTrue(page(home) instanceof PurchaseFragment);

        // Paid, by this test's own call: the page reports it and the user info shows the credit.
        ServerStandIn.get().payOrder(order);
        shadow.receiveResult(pay.intent, Activity.RESULT_OK, null);
        assertEquals(server.app.getString(R.string.purchase_success_toast), ShadowToast.getTextOfLatestToast());
        // The credit shows up asynchronously, so the test waits for the user info page with 100
        // remaining minutes.
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return page(home) instanceof UserInfoFragment && "100".equals(
                        ((TextView) home.findViewById(R.id.user_info_remain_minutes)).getText().toString());
            }
        });
        home.findViewById(R.id.user_info_top_view).performClick();
        // Clicking the top of the user info page opens RemainDetailActivity.
        assertEquals(RemainDetailActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goToLoginSignsInCreatesTheServiceAccountAndBackShowsUserInfo() throws Exception {
        // Nobody is signed in, so the plain start shows the purchase page.
        final HomeActivity home = start(new Intent());
        HybridView page = (HybridView) home.findViewById(R.id.hybrid_view);
        // Registering an authenticator for the sign-in account type lets the login request go out.
        shadowOf(AccountManager.get(server.app)).addAuthenticator("com.xiaomi");
        assertEquals("{\"code\":0}", page.invoke("Purchase", "goToLoginPage", "", "cb1"));
        assertFalse(LivetalkSystem.isActivatedWithCurrentAccount(server.app));

        // Signing in while the page is open makes the app create the service account for user2.
        SignInStandIn.signIn(server.app, "user2", "Nick", "");
        awaitServiceAccount("user2");
        home.onBackPressed();
        assertTrue(page(home) instanceof UserInfoFragment);
    }

    @Test
    public void sendOrderBeforeSignInSignsInCreatesTheAccountThenOrders() throws Exception {
        final HomeActivity home = start(new Intent(PURCHASE));
        HybridView page = (HybridView) home.findViewById(R.id.hybrid_view);
        shadowOf(AccountManager.get(server.app)).addAuthenticator("com.xiaomi");
        // The order is accepted with code 0 even before sign-in; it is placed once user3 signs in
        // and the account exists.
        assertEquals("{\"code\":0}", page.invoke("Purchase", "sendOrder", "2", "cb1"));

        SignInStandIn.signIn(server.app, "user3", "Nick", "");
        awaitServiceAccount("user3");
        String order = awaitPayApp(home).intent.getData().getQueryParameter("order");
        // payOrder returns true for the order id the pay app received, showing the order exists on
        // the server.
        assertTrue(ServerStandIn.get().payOrder(order));
    }

    @Test
    public void sendOrderFromTheBridgeThreadSignedInButNotActivatedCreatesTheAccountThenOrders() throws Exception {
        final HomeActivity home = start(new Intent(PURCHASE));
        final HybridView page = (HybridView) home.findViewById(R.id.hybrid_view);
        server.signIn(); // in the account app, while the page stays open
        // The page's script reaches the app on the web view's bridge thread, not the main thread.
        final Throwable[] thrown = new Throwable[1];
        // A failure on the other thread would not fail the test by itself, so it is caught into
        // thrown and checked after join.
        Thread bridge = new Thread(new Runnable() {
            public void run() {
                try {
                    page.invoke("Purchase", "sendOrder", "1", "cb1");
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        });
        bridge.start();
        bridge.join();
        assertNull(thrown[0]);
        // user1 is the id that ServerRule.signIn uses.
        awaitServiceAccount("user1");
        assertTrue(ServerStandIn.get().payOrder(awaitPayApp(home).intent.getData().getQueryParameter("order")));
    }

    /** Waits until the page opened the pay app for an order, as PayUtil does. */
    private static ShadowActivity.IntentForResult awaitPayApp(HomeActivity home) {
        final ShadowActivity shadow = shadowOf(home);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                ShadowActivity.IntentForResult next;
                // Drains the started-for-result queue, dropping entries that are not VIEW intents,
                // and stops at the first VIEW one so later starts stay queued.
                while (started[0] == null && (next = shadow.getNextStartedActivityForResult()) != null) {
                    started[0] = Intent.ACTION_VIEW.equals(next.intent.getAction()) ? next : null;
                }
                return started[0] != null;
            }
        });
        // The pay app is started with request code 101, and the host of its URI is checked next.
        assertEquals(101, started[0].requestCode);
        assertEquals("app.mipay.com", started[0].intent.getData().getHost());
        return started[0];
    }

    /** The server's answer to the app's create-account request, with the signed-in user's id, is stored as activated. */
    private void awaitServiceAccount(final String userId) {
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Polls until the app stores an activated account matching the signed-in one; the
                // stored id is then compared with the expected user.
                return LivetalkSystem.isActivatedWithCurrentAccount(server.app);
            }
        });
        assertEquals(userId, CallSettingsUtil.getActivatedAccountId(server.app));
    }
}
