/*
 * Robolectric tests for the remaining-minutes screen. They buy packages and place calls on the
 * server, build the screen, wait for the ListView to fill and read its header row and one row per
 * package. The header holds the total and the rates link. Packages are listed by expiry, with the
 * group header shown only on the first, and call minutes come from the package that expires first.
 * The second test sees the failed view while the account is missing, then runs a full stop-start
 * cycle once an account exists and sees the overview again.
 */
package com.miui.milivetalk.ui;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemainDetailActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Child 0 is the header row with the total, so n packages give n + 1 children. For example,
     * two packages wait for 3.
     */
    private static void waitForRows(final ListView list, final int rows) {
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return list.getChildCount() == rows + 1;
            }
        });
    }

    @Test
    public void showsTotalAndEachPackageAndLinksTheRates() throws Exception {
        server.signIn();
        server.createAccount();
        // Taken before buying, because the expected expiry below is computed as this moment plus
        // 30 days.
        long bought = System.currentTimeMillis();
        server.buy(1);
        server.buy(2);
        // A 125 s call is charged in whole minutes rounded up, here 3, so the total is 100 + 300 −
        // 3 = 397 and the first package shows 97.
        ScreensFixture.call(1, "13800000001", 125);

        RemainDetailActivity page = Robolectric.buildActivity(RemainDetailActivity.class).setup().get();
        ListView list = page.findViewById(android.R.id.list);
        waitForRows(list, 2);
        View header = list.getChildAt(0);
        assertEquals("397 minutes left", text(header, R.id.remain_total_mins));
        // The 3 minutes came from the package that expires first; the other one is untouched.
        View first = list.getChildAt(1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_group_header).getVisibility());
        assertEquals("100 minutes", text(first, R.id.package_name));
        assertEquals("97 minutes left", text(first, R.id.package_remain_minutes));
        // 30 * 86400000L is 2 592 000 000 ms. The long suffix keeps the product out of int, whose
        // limit is 2 147 483 647.
        String expiry = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date(bought + 30 * 86400000L));
        assertEquals("Expires on " + expiry, text(first, R.id.package_deadline));
        View second = list.getChildAt(2);
        assertEquals(View.GONE, second.findViewById(R.id.item_group_header).getVisibility());
        assertEquals("300 minutes", text(second, R.id.package_name));
        assertEquals("Unused", text(second, R.id.package_remain_minutes));

        TextView rates = header.findViewById(R.id.international_rates_link);
        Spanned link = (Spanned) rates.getText();
        // The first ClickableSpan is clicked directly instead of tapping the text. The next
        // started intent must carry the rate URL formatted with "US".
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(rates);
        assertEquals(String.format(Constants.HTTP.INTERNATIONAL_FEE_RATE_URL, "US"),
                shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void failureShowsTheFailedViewAndALaterSuccessTheOverviewAgain() throws Exception {
        server.signIn();
        // No service account yet: the server answers with an error code.
        ActivityController<RemainDetailActivity> page = Robolectric.buildActivity(RemainDetailActivity.class).setup();
        final View failed = page.get().findViewById(R.id.failed_view);
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return failed.getVisibility() == View.VISIBLE;
            }
        });
        ListView list = page.get().findViewById(android.R.id.list);
        // While the failed view is shown, child 0, the header with the total, is hidden.
        assertEquals(View.GONE, list.getChildAt(0).getVisibility());

        server.createAccount();
        server.buy(1);
        // The full stop-start cycle makes the screen ask the server again. The account now exists
        // and holds one 100-minute package, so one row is expected.
        page.pause().stop().start().resume();
        waitForRows(list, 1);
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
        // The header is visible again and shows the single package's full 100 minutes.
        assertEquals("100 minutes left", text(list.getChildAt(0), R.id.remain_total_mins));
    }
}
