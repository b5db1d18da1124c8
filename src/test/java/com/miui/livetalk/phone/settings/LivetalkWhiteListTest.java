/*
 * Runs the white-list screen against a contacts provider registered under the contacts authority.
 * Numbers are added there by typing and by a simulated contact picker, and then removed by
 * multiple selection. A typed number and a picked tel: URI are stored as they come, normalized. A
 * picked data URI is first resolved to a number through the provider. After each step the stored
 * set is compared through CallSettingsUtil, and the list rows are checked against it.
 */
package com.miui.livetalk.phone.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.R;
import com.miui.milivetalk.http.ServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import static com.miui.livetalk.phone.settings.LivetalkSettingActivityTest.ok;
import static com.miui.livetalk.phone.settings.LivetalkSettingActivityTest.openFromSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivetalkWhiteListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The contacts app: one contact, "Mum", whose number is data row 7. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns follow the caller's projection, and row values are placed by position:
            // number then name for a data query, name alone for a lookup.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A data-table query with selection argument 7 is the picker's contact row.
            if (uri.getPath().startsWith("/data") && Arrays.asList(args).contains("7")) {
                cursor.addRow(new Object[]{"138 0000 0003", "Mum"});
            } else if ("13800000003".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Mum"});
            }
            // Any other query gets an empty cursor, not null.
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Add numbers: 0 from contacts, 1 typed. */
    private static void add(Activity list, int choice) {
        // Menu item 1 opens the dialog that offers the two ways of adding.
        shadowOf(list).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the row shows the given name, once the contact lookup has answered. */
    private static void awaitShownName(final ListView rows, final int row, final String name) {
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // A fresh row view is bound on every check, so the text reflects the adapter's
                // current data.
                return name.equals(((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.name)).getText().toString());
            }
        });
    }

    @Test
    public void addsTypedAndPickedNumbersAndDeletesSelectedOnes() throws Exception {
        // The permission and the provider together let both the data-row query and the name lookup
        // reach Contacts above.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        LivetalkWhiteList list = openFromSettings(LivetalkWhiteList.class);

        // Typed: OK is off while empty; the number is kept normalized.
        add(list, 1);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        // The OK button is disabled while the field is empty.
        assertFalse(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) shadowOf(input).getView()).setText("+86 138-0000-0002");
        ok(input);
        // "+86 138-0000-0002" is stored as 13800000002: the country prefix, spaces and dashes are
        // dropped.
        assertTrue(CallSettingsUtil.isInWhiteList(app, "13800000002"));

        // Picked: a number, and a contact's number.
        add(list, 0);
        // The tel: URI yields 10086 directly, while the data URI ending in 7 makes the list query
        // row 7, get "138 0000 0003" and store 13800000003.
        Parcelable[] picked = {Uri.parse("tel:10086"), Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")};
        // The picker never runs; its result is delivered to the intent the list started, with the
        // URIs in the PHONE_URIS extra.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("com.android.contacts.extra.PHONE_URIS", picked));
        assertEquals(new HashSet<String>(Arrays.asList("13800000002", "10086", "13800000003")),
                CallSettingsUtil.getWhiteList(app));
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // Back from the picker: rows laid out, window focused again.
        shadowOf(Looper.getMainLooper()).idle();
        list.onWindowFocusChanged(true);
        // Two removed after confirming; the contact's number stays.
        for (int row = 0; row < rows.getCount(); row++) {
            boolean mum = "13800000003".equals(rows.getItemAtPosition(row));
            if (mum) {
                // Mum's row has to show the looked-up name before the test goes on selecting.
                awaitShownName(rows, row, "Mum");
            }
            rows.setItemChecked(row, !mum);
        }
        ((ActionMode) ReflectionHelpers.getField(rows, "mChoiceActionMode")).getMenu().performIdentifierAction(2, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation uses the plural message for a count of 2, formatted with 2.
        assertEquals(app.getResources().getQuantityString(R.plurals.remove_numbers_confirm, 2, 2),
                shadowOf(confirm).getMessage().toString());
        ok(confirm);
        assertEquals(new HashSet<String>(Arrays.asList("13800000003")), CallSettingsUtil.getWhiteList(app));
        // The list is refreshed to match the store, leaving one row.
        assertEquals(1, rows.getCount());
    }
}
