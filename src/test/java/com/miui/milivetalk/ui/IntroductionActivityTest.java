/*
 * Opens IntroductionActivity, checks the label of its second FAQ link, clicks it and expects
 * WebViewActivity to start with the FAQ address and the how-to title extra.
 */
package com.miui.milivetalk.ui;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

    @Test
    public void faqLinkOpensTheFaqPage() {
        Application app = RuntimeEnvironment.getApplication();
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class,
                new Intent(app, IntroductionActivity.class)).setup().get();
        TextView link = intro.findViewById(R.id.intro_faq_link2);
        assertEquals(app.getString(R.string.intro_product_link_text2), link.getText().toString());
        // FAQ_URL is a format string; filling in US gives the address the link must open, the same
        // language the activate page links use.
        String faq = String.format(Constants.HTTP.FAQ_URL, "US");

        link.performClick();
        Intent web = shadowOf(intro).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(faq, web.getDataString());
        // The page title travels in the webview_activity_title extra.
        assertEquals(app.getString(R.string.how_to_use_and_faq), web.getStringExtra("webview_activity_title"));
    }
}
