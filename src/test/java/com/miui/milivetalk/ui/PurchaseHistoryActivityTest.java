/*
 * Robolectric tests for the purchase history screen. ServerRule provides the server. Each test
 * signs in, shapes the account with server calls, opens the screen and polls with
 * ServerRule.waitFor until the asynchronous load has filled the list or the info text. The first
 * test reaches the screen the way the app does, through a host activity and LivetalkUtils, and
 * checks row order and fields. The second builds the screen directly and pauses and resumes the
 * same controller, which makes it load again.
 */
package com.miui.milivetalk.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.utils.LivetalkUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheChargesFromTheServerNewestFirst() throws Exception {
        server.signIn();
        server.createAccount();
        server.buy(1);
        // Only the second purchase's order ID is kept because newest-first order puts it in row 0,
        // the row whose fields are checked in full.
        String second = server.buy(2);
        // This is taken after both purchases, so the second purchase's time is earlier than it.
        // The check below accepts a shown time up to 61 s before this value: a start of 12:00:30
        // accepts 11:59:29 and later, but nothing after the moment of the check.
        long start = System.currentTimeMillis();

        android.app.Activity host = ScreensFixture.host();
        LivetalkUtils.startPurchaseHistoryActivity(host);
        PurchaseHistoryActivity page = ScreensFixture.open(PurchaseHistoryActivity.class, host);
        final ListView list = page.findViewById(R.id.purchase_history_list);
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Children exist only once an adapter is set and the list is laid out. A count of
                // 2 means both charges arrived.
                return list.getAdapter() != null && list.getChildCount() == 2;
            }
        });
        View row = list.getChildAt(0);
        assertEquals("300 minutes", text(row, R.id.purchase_duration));
        assertEquals("Price: 25.00", text(row, R.id.unit_price));
        assertEquals("Order ID: " + second, text(row, R.id.purchase_id));
        // The pattern is purely numeric, so the text parses back to epoch milliseconds in the
        // default time zone for the range check.
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text(row, R.id.purchase_time)).getTime();
        assertTrue(shown >= start - 61000 && shown <= System.currentTimeMillis());
        assertEquals("Price: 10.00", text(list.getChildAt(1), R.id.unit_price));
        // While rows are shown, the info text stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.purchase_history_info).getVisibility());
    }

    @Test
    public void failedRequestThenEmptyListShowTheirTexts() throws Exception {
        server.signIn();
        // No service account yet: the server answers with an error code.
        ActivityController<PurchaseHistoryActivity> page = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup();
        final TextView info = page.get().findViewById(R.id.purchase_history_info);
        ScreensFixture.waitForText(info, "Could not load the purchase history");
        assertEquals(View.GONE, page.get().findViewById(R.id.purchase_history_list).getVisibility());

        // An account with nothing paid: each resume asks again.
        server.createAccount();
        // The request is repeated on resume of the same screen, so the new account is picked up
        // without building another activity.
        page.pause().resume();
        ScreensFixture.waitForText(info, "No records");
        assertEquals(View.VISIBLE, info.getVisibility());
    }
}
