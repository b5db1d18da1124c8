/*
 * Checks that analytics stay off unless the device region is CN. When they are on, every page and
 * event name must carry the current from-view value as a prefix, and HTTP events must lose their
 * query. CnDevice sets the region property before the application's onCreate, so the helper sees
 * CN during start. The first test runs in the default application, where the property is unset,
 * and checks that no recorder receives anything.
 */
package com.miui.milivetalk.analytics;

import android.app.Activity;

import com.miui.milivetalk.AppStart;
import com.miui.milivetalk.MiuiApplication;
import com.miui.milivetalk.utils.LivetalkUtils;
import com.xiaomi.c.a.HttpEventRecorder;
import com.xiaomi.c.a.MiStatInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MiStatHelperTest {

    /** A CN-region device: the region property is set before the app starts. */
    public static class CnDevice extends MiuiApplication {
        @Override
        public void onCreate() {
            // Must come before super.onCreate(), where start-up initialises analytics; the test
            // then expects the app id to be set.
            ShadowSystemProperties.override("ro.miui.region", "CN");
            super.onCreate();
        }
    }

    @Test
    public void offWhereTheRegionIsNotCn() {
        assertFalse(MiStatHelper.IS_ENABLED);
        // Calls init and each recorder directly, to show the flag gates them all and not only
        // start-up.
        MiStatHelper.initMiStatInterface(RuntimeEnvironment.getApplication());
        MiStatHelper.recordCountEvent("cat", "name");
        MiStatHelper.recordHttpEvent("https://s.example/a?b=c", 3);
        assertNull(MiStatInterface.appId());
        assertTrue(MiStatInterface.events().isEmpty());
        assertTrue(HttpEventRecorder.events().isEmpty());
    }

    // Its own sandbox (instrumentedPackages), so the region flags are read afresh.
    @Test
    @Config(application = CnDevice.class, instrumentedPackages = "com.miui.milivetalk.analytics")
    public void onCnDeviceRecordsWithFromViewPrefixAndStripsQueries() {
        AppStart.awaitBackgroundStart();
        assertTrue(MiStatHelper.IS_ENABLED);
        assertEquals("YOUR_APP_ID", MiStatInterface.appId());

        // From-view 3 becomes the prefix "_3_", so "purchasePage" is recorded as
        // "_3_purchasePage".
        LivetalkUtils.setFromView(3);
        MiStatHelper.recordPageStart(Robolectric.buildActivity(Activity.class).get(), "purchasePage");
        MiStatHelper.recordPageEnd();
        MiStatHelper.recordNumericEvent("cat", "minutes", 5);
        MiStatHelper.recordCountEvent("cat", "click");
        // A count event with a value appends it after an underscore, so "switch" and 1 give
        // "_3_switch_1". A numeric event keeps its value as a separate field: "_3_minutes,5".
        MiStatHelper.recordCountEvent("cat", "switch", 1);
        assertEquals(Arrays.asList("start:_3_purchasePage", "end"), MiStatInterface.pages());
        assertEquals(Arrays.asList("cat,_3_minutes,5", "cat,_3_click", "cat,_3_switch_1"), MiStatInterface.events());

        MiStatHelper.recordHttpEvent("https://s.example/api/dial?user=1&sig=x", 120);
        // An empty URL is dropped, so only the first call is recorded.
        MiStatHelper.recordHttpEvent("", 5);
        assertEquals(1, HttpEventRecorder.events().size());
        // Everything from "?" on is cut, keeping scheme, host and path.
        assertEquals("https://s.example/api/dial", HttpEventRecorder.events().get(0).getUrl());
    }
}
