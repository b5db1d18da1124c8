/*
 * Drives the main settings screen the way a user would, with shared helpers that the other
 * settings tests import. Every screen is opened through the recorded intent of the step before, so
 * the extras and component come from the real entry point. Clicks and dialog buttons are followed
 * by idling the main looper so that posted work such as showing a dialog has run before any
 * assertion. Stored values are checked through CallSettingsUtil, and a reopened screen is checked
 * for showing them.
 */
package com.miui.livetalk.phone.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.R;
import com.miui.milivetalk.ui.WebViewActivity;
import com.miui.milivetalk.utils.LivetalkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivetalkSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The settings screen as the user info page's settings button opens it. */
    static LivetalkSettingActivity openSettings() {
        // The launch starts from a bare Activity so that it goes through LivetalkUtils, and
        // Robolectric records the resulting intent instead of starting it.
        LivetalkUtils.startLivetalkSettingsActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the built screen through create, start and resume, so its preferences are
        // loaded.
        return Robolectric.buildActivity(LivetalkSettingActivity.class, intent).setup().get();
    }

    /** A screen opened through its entry in the settings screen. */
    static <T extends Activity> T openFromSettings(Class<T> screen) {
        PreferenceScreen root = openSettings().getPreferenceScreen();
        // Every root entry whose intent targets the wanted class is clicked; entries without an
        // intent are skipped before getComponent could be called on null.
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            Intent entry = root.getPreference(i).getIntent();
            if (entry != null && entry.getComponent().getClassName().equals(screen.getName())) {
                root.getPreference(i).performClick(root);
            }
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If no entry matched, the next started intent is null or belongs to another screen, and
        // the test fails here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void click(PreferenceActivity screen, String key) {
        // performClick needs the root screen as the parent, and idling afterwards lets a dialog
        // opened by the click appear.
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a text preference's open dialog and presses OK. */
    static void enter(PreferenceActivity screen, String key, String text) {
        EditTextPreference preference = (EditTextPreference) screen.findPreference(key);
        preference.getEditText().setText(text);
        // getDialog only returns a dialog that is already showing, so an earlier click must have
        // opened it.
        ok((AlertDialog) preference.getDialog());
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is read; this throws if nothing has been broadcast yet.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void storesDialRangeAndAreaCodeThatTheCallLogicReads() {
        LivetalkSettingActivity settings = openSettings();
        click(settings, "dial_use_range");
        // Choosing item 2 stores range 2, which the reopened screen summarises as international
        // calls.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, CallSettingsUtil.getDialRange(app));
        click(settings, "defaultAreaCode");
        enter(settings, "defaultAreaCode", "010");
        assertEquals("010", CallSettingsUtil.getDefaultAreaCode(app));

        // A fresh screen has to load the values from storage, so this checks they were stored and
        // not only held by the old instance.
        settings = openSettings();
        assertEquals(app.getString(R.string.international_calls), settings.findPreference("dial_use_range").getSummary());
        // The area code is shown inside the title after a " | " separator, not in the summary.
        assertEquals(app.getString(R.string.default_areacode) + " | 010",
                settings.findPreference("defaultAreaCode").getTitle());
    }

    @Test
    public void shortcutFollowsTheLauncherAndLinksOpenTheirPages() {
        LivetalkSettingActivity settings = openSettings();
        click(settings, "home_screen_shortcut");
        // Installing is a broadcast to the launcher, not a started activity.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", lastBroadcast());
        // The launcher holds it now: shown checked; unchecking removes it.
        shadowOf(app.getContentResolver()).setCursor(new BaseCursor() {
            @Override public int getCount() { return 1; }
            @Override public void close() { }
        });
        settings = openSettings();
        assertTrue(((CheckBoxPreference) settings.findPreference("home_screen_shortcut")).isChecked());
        click(settings, "home_screen_shortcut");
        assertEquals("com.miui.home.launcher.action.UNINSTALL_SHORTCUT", lastBroadcast());

        click(settings, "livetalk_provision");
        Intent agreement = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement page's title is passed in the webview_activity_title extra.
        assertEquals(app.getString(R.string.livetalk_provision_title), agreement.getStringExtra("webview_activity_title"));
        click(settings, "livetalk_feedback");
        assertEquals("miui.intent.action.BUGREPORT", shadowOf(app).getNextStartedActivity().getAction());
        // No feedback app installed: logged, the screen stays.
        shadowOf(app).checkActivities(true);
        click(settings, "livetalk_feedback");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
