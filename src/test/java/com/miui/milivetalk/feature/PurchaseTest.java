/*
 * Checks that the Purchase feature and BaseFeatures answer with code 204 instead of acting when
 * the request has no native interface. Purchase must also give 204 when the interface wraps an
 * activity that cannot take orders.
 */
package com.miui.milivetalk.feature;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import miui.hybrid.NativeInterface;
import miui.hybrid.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void refusesWithoutAPurchaseHost() {
        Purchase purchase = new Purchase();
        assertEquals("{\"code\":204,\"content\":\"request no native interface\"}",
                purchase.invoke(new Request("sendOrder", "1", null, null)).toString());
        Activity other = Robolectric.setupActivity(Activity.class);
        // A plain Activity is not the purchase host, so even a real interface gets 204.
        assertTrue(purchase.invoke(new Request("sendOrder", "1", null, new NativeInterface(other))).toString().startsWith("{\"code\":204"));
        assertTrue(new BaseFeatures().invoke(new Request("onJump", "{}", null, null)).toString().startsWith("{\"code\":204"));
    }
}
