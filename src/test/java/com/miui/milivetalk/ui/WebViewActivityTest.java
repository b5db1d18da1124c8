/*
 * Robolectric test for WebViewActivity opened through the app's international fee entry. It checks
 * the title and first URL of the hybrid view, that back steps through the page's own history
 * instead of closing, and that the page's closeWindow call finishes the activity.
 */
package com.miui.milivetalk.ui;

import android.app.Application;
import android.content.Intent;

import com.miui.milivetalk.R;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.LivetalkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import miui.hybrid.HybridView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensUrlWithTitleGoesBackInPageAndClosesOnCloseWindow() {
        Application app = RuntimeEnvironment.getApplication();
        // The entry on the user info page, started from its activity.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LivetalkUtils.startInternationalFeeActivity(host);
        // The intent the app started is taken from the host and used to build the screen, so its
        // contents decide the title and URL.
        Intent intent = shadowOf(host).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.international_fee_rates), web.getTitle().toString());
        HybridView page = web.findViewById(R.id.hybrid_view);
        String rates = String.format(Constants.HTTP.INTERNATIONAL_FEE_RATE_URL, "US");
        assertEquals(rates, page.getUrl());

        // A link followed in the page: back returns to the first page; the page's closeWindow
        // finishes the screen.
        android.webkit.WebView view = (android.webkit.WebView) page.getChildAt(0);
        // Two history entries give the WebView a page to go back to, so back returns to the rates
        // page and the activity keeps running.
        shadowOf(view).pushEntryToHistory(rates);
        shadowOf(view).pushEntryToHistory("http://api.livetalk.example/appInfo/feeRate/detail");
        web.onBackPressed();
        assertEquals(rates, page.getUrl());
        assertFalse(web.isFinishing());
        // invoke calls the onCloseWindow action of the BaseFeatures feature the way page script
        // would. The reply is checked, then the activity must be finishing.
        assertEquals("{\"code\":0}", page.invoke("BaseFeatures", "onCloseWindow", "", "1"));
        assertTrue(web.isFinishing());
    }
}
