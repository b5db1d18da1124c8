/*
 * Robolectric tests for the call history screen. Calls are created on the server with
 * ScreensFixture.call, the screen is opened from a host activity as the app does, and the
 * assertions wait for the paged list to fill. The tests cover contact names from a registered
 * contacts provider after the permission prompt, and further pages loading as the list reaches its
 * footer, including a page that fails. They also cover deleting one record or every record of a
 * number through the long-press dialog, and the texts shown for a failed load and an empty
 * history.
 */
package com.miui.milivetalk.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.http.UseRecordsBean.PhoneBillBean;
import com.miui.milivetalk.permission.PermissionsActivity;
import com.miui.milivetalk.stub.ServerStandIn;
import com.miui.milivetalk.utils.LivetalkUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UseHistoryActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** The contacts app's lookup: one contact, "Alice", at 13800000001. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            if ("13800000001".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Alice"});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows rows rows plus the footer. */
    private static void waitForRows(final ListView list, final int rows) {
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Counting adapter items instead of laid-out children also counts rows that are
                // off screen. For example, 10 rows wait for a count of 11.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows + 1;
            }
        });
    }

    /**
     * Each call builds a new host and a new screen, so every call loads from the server again.
     */
    private UseHistoryActivity open() {
        android.app.Activity host = ScreensFixture.host();
        LivetalkUtils.startCallsHistoryActivity(host);
        return ScreensFixture.open(UseHistoryActivity.class, host);
    }

    @Test
    public void showsCallsWithContactNamesAfterThePermissionPrompt() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        server.signIn();
        server.createAccount();
        server.buy(1);
        // 125 s and 30 s give the charges asserted below, 3 and 1 minutes, as whole minutes
        // rounded up.
        ScreensFixture.call(1, "13800000001", 125);
        ScreensFixture.call(2, "13800000002", 30);

        UseHistoryActivity page = open();
        // The contacts prompt has no follow-up screen: granting just closes it.
        PermissionsActivity prompt = ScreensFixture.open(PermissionsActivity.class, page);
        // The shadow application grants the permission first so the screen's check passes. The
        // next line's new int[1] is {0}, which is PackageManager.PERMISSION_GRANTED.
        shadowOf(prompt.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        prompt.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[1]);
        assertTrue(prompt.isFinishing());

        final ListView list = page.findViewById(R.id.use_history_list);
        waitForRows(list, 2);
        // The name lookup can finish after the rows are shown, so the test waits for the name
        // separately.
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return "Alice".equals(text(list.getChildAt(1), R.id.contact_name));
            }
        });
        // Newest first: the unknown number stands in the name's place.
        View unknown = list.getChildAt(0);
        assertEquals("13800000002", text(unknown, R.id.contact_name));
        assertEquals(View.GONE, unknown.findViewById(R.id.number).getVisibility());
        // A 30 s call shows seconds only, and 125 s below shows as 2 min 5 s.
        assertEquals("30 s", text(unknown, R.id.duration));
        assertEquals("1 minute charged", text(unknown, R.id.deductMinute));
        View alice = list.getChildAt(1);
        assertEquals("13800000001", text(alice, R.id.number));
        assertEquals("2 min 5 s", text(alice, R.id.duration));
        assertEquals("3 minutes charged", text(alice, R.id.deductMinute));
    }

    @Test
    public void pagesInAsTheListScrollsToTheEnd() throws Exception {
        server.signIn();
        server.createAccount();
        server.buy(2);
        // Twelve 60 s calls. Call i goes to "1380000" followed by 1000 + i, so call 1 is
        // 13800001001 and call 12 is 13800001012.
        for (int i = 1; i <= 12; i++) {
            ScreensFixture.call(i, "1380000" + (1000 + i), 60);
        }
        UseHistoryActivity page = open();
        final ListView list = page.findViewById(R.id.use_history_list);
        // The first page holds 10 rows. The footer stays hidden while more records may follow.
        waitForRows(list, 10);
        TextView footer = page.findViewById(R.id.footer_title);
        assertEquals(View.GONE, footer.getVisibility());

        // The next page fails (the server out of reach): the rows stay, and scrolling to the end again
        // asks once more.
        String live = System.getProperty("livetalk.server");
        // While this property names a server that nothing answers, the next page request fails and
        // the 10 rows stay.
        System.setProperty("livetalk.server", "http://127.0.0.1:1");
        // Position 10 is the footer, after rows 0 to 9. Selecting it lays the list out at its end.
        list.setSelection(10);
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() { // laid out at the end, the list asked for the next page
                return list.getLastVisiblePosition() == 10;
            }
        });
        // Restoring the saved value lets later requests reach the server again.
        System.setProperty("livetalk.server", live);
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Selecting the footer on every poll repeats the end-of-list request until the
                // last 2 rows arrive, making 12 rows plus the footer, 13.
                list.setSelection(10);
                return list.getAdapter().getCount() == 13;
            }
        });
        assertEquals(View.VISIBLE, list.getVisibility());
        // Rows run newest first, so item 11, the last row, is call 1.
        assertEquals("13800001001", ((PhoneBillBean) list.getAdapter().getItem(11)).getDestPhone());
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("No more records", footer.getText().toString());
        // After the last page, the footer shows the end text and hides its progress.
        assertEquals(View.GONE, page.findViewById(R.id.footer_progress).getVisibility());
    }

    @Test
    public void longPressDeletesOneRecordOrAllOfTheNumberAfterConfirming() throws Exception {
        server.signIn();
        server.createAccount();
        server.buy(1);
        // Calls alternate between two numbers. Newest first, the rows are calls 4, 3, 2 and 1.
        ScreensFixture.call(1, "13800000001", 60);
        ScreensFixture.call(2, "13800000002", 60);
        ScreensFixture.call(3, "13800000001", 60);
        ScreensFixture.call(4, "13800000002", 60);
        UseHistoryActivity page = open();
        ListView list = page.findViewById(R.id.use_history_list);
        waitForRows(list, 4);

        // Row 0 is call 4 (13800000002): delete only it.
        longPressAndConfirm(list, 0, 0);
        waitForToast("Deleted");
        waitForRows(list, 3);
        // Now row 0 is call 3 (13800000001): delete every record of that number.
        longPressAndConfirm(list, 0, 1);
        // Calls 3 and 1 both belong to 13800000001, so only call 2 is left.
        waitForRows(list, 1);
        assertEquals("13800000002", text(list.getChildAt(0), R.id.contact_name));

        // The server gone: the delete fails with a toast and the list stays.
        ServerStandIn.stop();
        longPressAndConfirm(list, 0, 0);
        waitForToast("Could not delete");
        // 2 is the remaining row plus the footer.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void failedLoadThenNoRecordsShowTheirTexts() throws Exception {
        server.signIn();
        // No service account yet: the server answers with an error code.
        ScreensFixture.waitForText((TextView) open().findViewById(R.id.use_history_info), "Could not load the call history");
        server.createAccount();
        // A new screen is opened instead of reloading the first, so this load starts from scratch
        // with the account present.
        ScreensFixture.waitForText((TextView) open().findViewById(R.id.use_history_info), "No records");
    }

    private static void longPressAndConfirm(ListView list, int position, int choice) {
        // Clearing earlier toasts keeps waitForToast from matching a toast left by the previous
        // delete.
        ShadowToast.reset();
        // The listener is called directly, with the position used as both position and id. The
        // dialog item is chosen before the positive button confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void waitForToast(final String text) {
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
