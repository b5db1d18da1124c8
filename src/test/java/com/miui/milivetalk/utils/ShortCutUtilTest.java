package com.miui.milivetalk.utils;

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

import com.miui.milivetalk.R;
import com.miui.milivetalk.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortCutUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The launcher's favorites: one row per shortcut intent it holds. */
    public static class Launcher extends ContentProvider {
        static final Set<String> sIntents = new HashSet<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (sIntents.contains(args[0])) {
                cursor.addRow(new Object[]{1});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void dialogAddsTheShortcutWhichTheLauncherThenHoldsAndDeleteRemoves() {
        Robolectric.setupContentProvider(Launcher.class, "com.miui.home.launcher.settings");
        assertFalse(ShortCutUtil.isShortcutExist(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShortCutUtil.showAddShortcutDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.add_shortcut_dialog_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent add = lastBroadcast();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
        assertEquals(app.getString(R.string.livetalk_shortcut_title), add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertFalse(add.getBooleanExtra("duplicate", true));
        Intent target = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(target, 0).activityInfo.name);
        assertEquals(17, target.getIntExtra("fromView", 0));
        Launcher.sIntents.add(target.toUri(0));
        assertTrue(ShortCutUtil.isShortcutExist(app));

        ShortCutUtil.deleteShortcut(app);
        assertEquals("com.miui.home.launcher.action.UNINSTALL_SHORTCUT", lastBroadcast().getAction());
    }
}
