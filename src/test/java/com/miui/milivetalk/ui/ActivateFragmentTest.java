/*
 * Drives ActivateFragment on HomeActivity against ServerRule's server. With the service turned off
 * and an account signed in, the home page opens on the activate page, whose links and quick-use
 * button the tests use. The button's create request leads to UserInfoFragment on success, to
 * AccountErrorDialog when the server is down and to NoNetWorkDialog without a network. With nobody
 * signed in, the button opens PurchaseFragment instead. Page changes follow asynchronous work, so
 * the tests wait through HomeFixture and ServerRule.waitFor.
 */
package com.miui.milivetalk.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.service.LivetalkIntentServiceTest;
import com.miui.milivetalk.stub.ServerStandIn;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.utils.LivetalkUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static com.miui.milivetalk.ui.HomeFixture.page;
import static com.miui.milivetalk.ui.HomeFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivateFragmentTest {
    /**
     * A fresh rule per test supplies the app, the sign-in and the server.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private String clickLink(HomeActivity home, int textViewId) {
        // Calls the first ClickableSpan in the view's text directly and returns the data URL of
        // the activity it started; a text without spans fails at index 0.
        TextView text = (TextView) home.findViewById(textViewId);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        return shadowOf(server.app).getNextStartedActivity().getDataString();
    }

    @Test
    public void enableWithAccountCreatesServiceAccountAndShowsUserInfo() throws Exception {
        // The service is turned off here, unlike ServerRule's default, so the start lands on the
        // activate page with its links and quick-use button.
        LivetalkUtils.setLivetalkEnabled(server.app, false);
        server.signIn();
        HomeActivity home = start(new Intent());
        assertTrue(clickLink(home, R.id.provision_textview).contains("/appInfo/protocol?lang=US"));
        assertTrue(clickLink(home, R.id.activate_introduction_remark).contains("/appInfo/faq?lang=US"));

        // A second tap while the first create is pending replaces it; the replaced one shows no error.
        home.findViewById(R.id.quickly_use_button).performClick();
        home.findViewById(R.id.quickly_use_button).performClick();
        // The create request answers asynchronously, so the test polls until the page turns into
        // UserInfoFragment.
        HomeFixture.awaitPage(home, UserInfoFragment.class);
        assertNull(home.getFragmentManager().findFragmentByTag("AccountErrorDialog"));
        assertTrue(LivetalkSystem.isActivatedWithCurrentAccount(server.app));
        // user1 is the id that ServerRule.signIn signs in with.
        assertEquals("user1", ((TextView) home.findViewById(R.id.xiaomi_account)).getText().toString());
        assertNotNull(LivetalkIntentServiceTest.startedIntentService(server.app));
    }

    @Test
    public void serverFailureAndNoNetworkShowTheirDialogs() throws Exception {
        server.signIn();
        // With the server stopped, the create request fails.
        ServerStandIn.stop();
        final HomeActivity home = start(new Intent());
        home.findViewById(R.id.quickly_use_button).performClick();
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return home.getFragmentManager().findFragmentByTag("AccountErrorDialog") != null;
            }
        });
        DialogFragment error = (DialogFragment) home.getFragmentManager().findFragmentByTag("AccountErrorDialog");
        assertTrue(error.getDialog().isShowing());
        assertTrue(page(home) instanceof ActivateFragment);

        ConnectivityManager cm = (ConnectivityManager) server.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info means no connection, so the next tap must show the no-network
        // dialog instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        error.dismiss();
        home.findViewById(R.id.quickly_use_button).performClick();
        // page() is called for its looper idle, which commits the dialog fragment before the
        // lookup.
        page(home);
        DialogFragment noNet = (DialogFragment) home.getFragmentManager().findFragmentByTag("NoNetWorkDialog");
        assertTrue(noNet.getDialog().isShowing());
    }

    @Test
    public void enableWithoutAccountOpensPurchasePage() {
        LivetalkUtils.setLivetalkEnabled(server.app, false);
        HomeActivity home = start(new Intent());
        home.findViewById(R.id.quickly_use_button).performClick();
        // The service is off and nobody is signed in, so the button leads to the purchase page.
        assertTrue(page(home) instanceof PurchaseFragment);
    }
}
