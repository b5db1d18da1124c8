package com.miui.milivetalk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.miui.milivetalk.R;
import com.miui.milivetalk.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortCutUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dialogAddsTheShortcutToHome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShortCutUtil.showAddShortcutDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.add_shortcut_dialog_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent add = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
        assertEquals(app.getString(R.string.livetalk_shortcut_title), add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertFalse(add.getBooleanExtra("duplicate", true));
        Intent target = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(target, 0).activityInfo.name);
        assertEquals(17, target.getIntExtra("fromView", 0));
    }
}
