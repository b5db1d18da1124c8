/*
 * Shows the call settings screen defined by R.xml.livetalk_settings. On creation it loads the
 * stored dial range and default area code from CallSettingsUtil into their preferences. All
 * preference clicks and changes are routed to this activity's two listener methods, which either
 * write values back through CallSettingsUtil or start another screen. The home-screen shortcut
 * checkbox is re-read in onResume from whether the shortcut actually exists, so it also reflects
 * changes made outside this screen.
 */
package com.miui.livetalk.phone.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.EditText;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.R;
import com.miui.milivetalk.utils.LivetalkUtils;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.ShortCutUtil;

import miui.preference.PreferenceActivity;

public class LivetalkSettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "LivetalkSettingActivity";

    /**
     * These keys must match the preference keys in livetalk_settings, because findPreference looks
     * the preferences up by them and the listeners dispatch on them.
     */
    private static final String PROVISION_INFO = "livetalk_provision";
    private static final String USE_RANGE = "dial_use_range";
    private static final String FEED_BACK = "livetalk_feedback";
    private static final String HOME_SCREEN_SHORTCUT = "home_screen_shortcut";
    private static final String DEFAULT_AREA_CODE = "defaultAreaCode";

    private CheckBoxPreference mHomeScreenShortcut;
    private PreferenceScreen mFeedBack;
    private EditTextPreference mDefaultAreaCode;
    private ListPreference mUseRange;
    private PreferenceScreen mProvision;
    private Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.livetalk_settings);
        mContext = getApplicationContext();

        mUseRange = (ListPreference) findPreference(USE_RANGE);
        // The stored dial range is an index into use_range_entries and is used directly as an
        // array index, so it must lie within that array.
        int index = CallSettingsUtil.getDialRange(mContext);
        CharSequence[] entries = getResources().getStringArray(R.array.use_range_entries);
        // The value is set as the index's string form, so a stored 1 selects the entry whose value
        // is "1", and the summary shows entries[1].
        mUseRange.setValue(String.valueOf(index));
        mUseRange.setSummary(entries[index]);

        mDefaultAreaCode = (EditTextPreference) findPreference(DEFAULT_AREA_CODE);
        String defualtAreaCode = CallSettingsUtil.getDefaultAreaCode(mContext);
        // The stored code is added to the title only when one exists, e.g. "<title> | 010";
        // otherwise the title from the XML resource is kept.
        if(!TextUtils.isEmpty(defualtAreaCode)) {
            String areaCodeTitle = getString(R.string.default_areacode);
            areaCodeTitle = String.format("%s | %s", areaCodeTitle, defualtAreaCode);
            mDefaultAreaCode.setTitle(areaCodeTitle);
        }
        
        mHomeScreenShortcut = (CheckBoxPreference) findPreference(HOME_SCREEN_SHORTCUT);
        mHomeScreenShortcut.setOnPreferenceChangeListener(this);
        
        mProvision = (PreferenceScreen) findPreference(PROVISION_INFO);
        mFeedBack = (PreferenceScreen) findPreference(FEED_BACK);

        mUseRange.setOnPreferenceChangeListener(this);
        mDefaultAreaCode.setOnPreferenceClickListener(this);
        mDefaultAreaCode.setOnPreferenceChangeListener(this);
        mProvision.setOnPreferenceClickListener(this);
        mFeedBack.setOnPreferenceClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The checkbox is refreshed on every resume from the real shortcut state rather than from
        // its saved preference value.
        mHomeScreenShortcut.setChecked(ShortCutUtil.isShortcutExist(this));
    }

    /**
     * Makes the area-code field focusable in touch mode and gives it focus so it takes input as
     * soon as the dialog is shown.
     */
    private void initAreaCodeDialog() {
        EditText editText = mDefaultAreaCode.getEditText();
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (PROVISION_INFO.equals(key)) {
            LivetalkUtils.startUserAgreementActivity(this);
        } else if (FEED_BACK.equals(key)) {
            feedback();
        } else if (DEFAULT_AREA_CODE.equals(key)) {
            initAreaCodeDialog();
        }
        // Every click, matched or not, is reported as handled.
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (DEFAULT_AREA_CODE.equals(key)) {
            String areaCode = String.valueOf(newValue);
            String title = getString(R.string.default_areacode);
            // An empty area code resets the title to the plain string, so clearing the code also
            // removes the " | code" suffix.
            title = TextUtils.isEmpty(areaCode) ? title : String.format("%s | %s", getString(R.string.default_areacode), areaCode);
            mDefaultAreaCode.setTitle(title);
            mDefaultAreaCode.setText(areaCode);
            CallSettingsUtil.setDefaultAreaCode(mContext, areaCode);
        } else if (USE_RANGE.equals(key)) {
            // For the list preference, newValue is the chosen entry value as a string, e.g. "2",
            // which parses to index 2 for the summary and the stored range.
            int index = Integer.parseInt(String.valueOf(newValue));
            CharSequence[] entries = getResources().getStringArray(R.array.use_range_entries);
            mUseRange.setSummary(entries[index]);
            CallSettingsUtil.setDialRange(mContext, index);
        } else if (HOME_SCREEN_SHORTCUT.equals(key)) {
            // For the checkbox, newValue is the new checked state; true creates the shortcut and
            // false deletes it.
            boolean needCreate = (Boolean) newValue;
            if (needCreate) {
                ShortCutUtil.addShortcut(this);
            } else {
                ShortCutUtil.deleteShortcut(this);
            }
        }
        return true;
    }

    /**
     * Sends a bug-report intent carrying the app title and package name; if no activity handles
     * it, the exception is logged and nothing else happens.
     */
    public void feedback() {
        try {
            final Intent intent = new Intent("miui.intent.action.BUGREPORT");
            intent.putExtra("appTitle", getString(R.string.livetalk_name));
            intent.putExtra("packageName", "com.miui.milivetalk");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, e, "feedback");
        }
    }
}
