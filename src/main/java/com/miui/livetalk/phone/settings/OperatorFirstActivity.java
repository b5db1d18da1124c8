/*
 * Builds the per-SIM "operator first" settings screen, where each slot has a checkbox, a
 * limit-minutes editor and a used-minutes editor, all backed by CallSettingsUtil. onCreate loads
 * the preference XML, init binds the six preferences, and setupViews removes the second slot on
 * single-phone devices before setupSlotView fills each remaining slot from stored values. Clicks
 * and edits are routed by preference key to slot 0 or 1; every handler writes through
 * CallSettingsUtil and then calls setupSlotView again, so the screen is always redrawn from
 * storage rather than from the preferences' own state.
 */
package com.miui.livetalk.phone.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.R;
import com.miui.milivetalk.utils.Logger;
import com.miui.telephony.support.MiuiTelephonyManager;

import miui.preference.PreferenceActivity;

public class OperatorFirstActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener{

    private static final String TAG = "OperatorFirstActivity";

    /**
     * Sentinel limit meaning operator-only with no minute cap; setupSlotView shows a dedicated
     * summary for it instead of a number.
     */
    public static final long MAX_MINUTES_LIMIT = Long.MAX_VALUE;

    /**
     * Keys of the per-slot groups; only the slot 2 group is looked up, to remove it on
     * single-phone devices.
     */
    private static final String KEY_PREF_SLOT1 = "slot1_operator_first";
    private static final String KEY_PREF_SLOT2 = "slot2_operator_first";

    private static final String KEY_PREF_SLOT1_EDIT = "slot1_operator_first_edit";
    private static final String KEY_PREF_SLOT2_EDIT = "slot2_operator_first_edit";

    private static final String KEY_PREF_SLOT1_CHECKBOX = "slot1_operator_first_checkbox";
    private static final String KEY_PREF_SLOT2_CHECKBOX = "slot2_operator_first_checkbox";

    private static final String KEY_PREF_SLOT1_USED_EDIT = "slot1_operator_used_edit";
    private static final String KEY_PREF_SLOT2_USED_EDIT = "slot2_operator_used_edit";

    private Context mContext;

    private CheckBoxPreference mSlot1CheckBox;
    private EditTextPreference mSlot1Edit;

    private CheckBoxPreference mSlot2CheckBox;
    private EditTextPreference mSlot2Edit;


    private EditTextPreference mUsedEdit1;
    private EditTextPreference mUsedEdit2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.operator_first);

        mContext = getApplicationContext();

        init();
        setupViews();
    }

    private void init() {
        mSlot1CheckBox = (CheckBoxPreference) findPreference(KEY_PREF_SLOT1_CHECKBOX);
        mSlot1Edit = (EditTextPreference) findPreference(KEY_PREF_SLOT1_EDIT);
        mUsedEdit1 = (EditTextPreference) findPreference(KEY_PREF_SLOT1_USED_EDIT);

        mSlot2CheckBox = (CheckBoxPreference) findPreference(KEY_PREF_SLOT2_CHECKBOX);
        mSlot2Edit = (EditTextPreference) findPreference(KEY_PREF_SLOT2_EDIT);
        mUsedEdit2 = (EditTextPreference) findPreference(KEY_PREF_SLOT2_USED_EDIT);
    }

    private void setupViews() {
        // On a single-phone device the slot 1 checkbox gets no slot icon, since there is nothing
        // to tell apart.
        if(MiuiTelephonyManager.getPhoneCount() == 1) {
            removePreference(getPreferenceScreen(), KEY_PREF_SLOT2);
            setupSlot1Views(true);
        } else {
            setupSlot1Views(false);
            setupSlot2Views();
        }
    }

    private void setupSlot1Views(boolean onlyOnePhone) {
        if(!onlyOnePhone) {
            mSlot1CheckBox.setIcon(R.drawable.sim_icon_slot_1);
        }
        setupSlotView(0);
    }

    private void setupSlot2Views() {
        mSlot2CheckBox.setIcon(R.drawable.sim_icon_slot_2);
        setupSlotView(1);
    }

    /**
     * Re-reads the limit, used minutes and operator-first flag for the slot and redraws all three
     * preferences. Example summaries: limit 30 shows the remaining-minutes text with "30",
     * Long.MAX_VALUE shows the operator-only text, and 0 or a negative limit shows "not set".
     * Without a SIM all three preferences are disabled and no listeners are attached.
     */
    private void setupSlotView(int slot) {
        CheckBoxPreference checkBox = slot == 0 ? mSlot1CheckBox : mSlot2CheckBox;
        EditTextPreference editText = slot == 0 ? mSlot1Edit : mSlot2Edit;
        EditTextPreference usedEdit = slot == 0 ? mUsedEdit1 : mUsedEdit2;

        if(MiuiTelephonyManager.hasIccCard(slot)) {
            checkBox.setTitle(MiuiTelephonyManager.getNetworkOperatorNameForSlot(slot));
            editText.setTitle(R.string.operator_remain_mins);
            long minutes = CallSettingsUtil.getOperatorLimitMinsForSlot(mContext, slot);

            if(minutes == OperatorFirstActivity.MAX_MINUTES_LIMIT) {
                editText.setSummary(R.string.operator_only_summary);
            } else if(minutes > 0) {
                editText.setSummary(getString(R.string.operator_remain_mins_value,
                                String.valueOf(minutes)));
            } else {
                editText.setSummary(R.string.operator_first_no_set);
            }
            boolean isOperatorFirst = CallSettingsUtil.isOperatorFirstForSlot(mContext, slot);
            checkBox.setEnabled(true);
            checkBox.setChecked(isOperatorFirst);
            checkBox.setOnPreferenceClickListener(this);
            // Both editors are usable only while operator-first is on for this slot.
            editText.setEnabled(isOperatorFirst);
            editText.setOnPreferenceChangeListener(this);
            usedEdit.setEnabled(isOperatorFirst);
            usedEdit.setOnPreferenceChangeListener(this);
            usedEdit.setSummary(getString(R.string.operator_used_mins_value,
                    String.valueOf(CallSettingsUtil.getOperatorUsedMinsForSlot(mContext, slot))));
        } else {
            checkBox.setTitle(R.string.no_sim_card);
            checkBox.setEnabled(false);
            editText.setTitle(R.string.operator_remain_mins);
            editText.setEnabled(false);
            usedEdit.setEnabled(false);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Logger.i(TAG, "onPreferenceClick()");

        String key = preference.getKey();
        if(KEY_PREF_SLOT1_CHECKBOX.equals(key)) {
            onPreferenceClick(0);
        } else if(KEY_PREF_SLOT2_CHECKBOX.equals(key)) {
            onPreferenceClick(1);
        }
        return true;
    }

    /**
     * The checkbox has already toggled when this runs, so checked is the new state. Turning it on
     * does not store anything yet: it opens the limit editor and resets the checkbox to unchecked.
     * The box only shows checked after the limit handler stores a positive limit and setupSlotView
     * re-reads the flag. Turning it off stores false straight away.
     */
    private void onPreferenceClick(final int slot) {
        CheckBoxPreference checkBox = slot == 0 ? mSlot1CheckBox : mSlot2CheckBox;
        final EditTextPreference editText = slot == 0 ? mSlot1Edit : mSlot2Edit;
        EditTextPreference usedEdit = slot == 0 ? mUsedEdit1 : mUsedEdit2;

        boolean checked = checkBox.isChecked();
        // The editor must be enabled before the simulated click, because a disabled preference
        // ignores clicks; it is disabled again once the dialog is open.
        editText.setEnabled(checked);
        usedEdit.setEnabled(false);

        if(checked) {
            simulatePreferenceClick(editText);
            checkBox.setChecked(false);
            editText.setEnabled(false);
        } else {
            CallSettingsUtil.setOperatorFirstForSlot(mContext, slot, false);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Logger.i(TAG, "onPreferenceChange()");
        String key = preference.getKey();
        // Check if limit minutes change
        if(KEY_PREF_SLOT1_EDIT.equals(key)) {
            onOperatorLimitMinsChanged(0, newValue);
        } else if(KEY_PREF_SLOT2_EDIT.equals(key)) {
            onOperatorLimitMinsChanged(1, newValue);
        } else if(KEY_PREF_SLOT1_USED_EDIT.equals(key)) {
            onOperatorUsedMinsChanged(0, newValue);
        } else if(KEY_PREF_SLOT2_USED_EDIT.equals(key)) {
            onOperatorUsedMinsChanged(1, newValue);
        }
        return false;
    }

    /**
     * An empty entry is ignored and leaves the stored used minutes unchanged; otherwise the text
     * is parsed as a long, stored, and the slot is redrawn.
     */
    private void onOperatorUsedMinsChanged(int slot, Object newValue) {
        String value = String.valueOf(newValue);
        if(!TextUtils.isEmpty(value)) {
            CallSettingsUtil.setOperatorUsedMinsForSlot(this, slot, Long.valueOf(value));
            setupSlotView(slot);
        }
    }

    /**
     * An empty limit asks to confirm operator-only mode. A number is stored as the limit, and
     * operator-first is set on only when it is positive. For example, "30" turns it on and "0"
     * turns it off. Confirming the dialog re-enters here with Long.MAX_VALUE, which String.valueOf
     * turns into its digits and Long.valueOf parses back to the sentinel.
     */
    private void onOperatorLimitMinsChanged(int slot, Object newValue) {
        String value = String.valueOf(newValue);
        if(TextUtils.isEmpty(value)) {
            showOperatorOnlyConfirmDialog(slot);
        } else {
            long minutes = 0;
            if(TextUtils.isEmpty(value)) {
                minutes = 0;
            } else {
                minutes = Long.valueOf(value);
            }

            CallSettingsUtil.setOperatorLimitMinsForSlot(mContext, slot, minutes);
            if(minutes > 0) {
                CallSettingsUtil.setOperatorFirstForSlot(mContext, slot, true);
            } else {
                CallSettingsUtil.setOperatorFirstForSlot(mContext, slot, false);
            }

            setupSlotView(slot);
        }
    }

    /**
     * Finds the preference's position in the flattened root adapter by identity and fires the
     * screen's item click there, which opens an EditTextPreference's dialog. If the preference is
     * not in the adapter, nothing happens.
     */
    private void simulatePreferenceClick(Preference preference) {
        ListAdapter listAdapter = this.getPreferenceScreen().getRootAdapter();

        for (int i = 0; i < listAdapter.getCount(); i++) {
            if (listAdapter.getItem(i) == preference) {
                this.getPreferenceScreen().onItemClick(getListView(), null, i, listAdapter.getItemId(i));
                break;
            }
        }
    }

    /**
     * Searches depth-first through nested groups and stops after the first successful removal. It
     * returns false for an empty key or when no preference carries that key.
     */
    private boolean removePreference(PreferenceGroup preferenceGroup, String key) {
        boolean result = false;

        if (!TextUtils.isEmpty(key)) {
            int preferenceCount = preferenceGroup.getPreferenceCount();

            for (int i = 0; i < preferenceCount && !result; i++) {
                Preference currentPreference = preferenceGroup.getPreference(i);

                if (key.equals(currentPreference.getKey())) {
                    result = preferenceGroup.removePreference(currentPreference);
                } else if (currentPreference instanceof PreferenceGroup) {
                    result = removePreference((PreferenceGroup)currentPreference, key);
                }
            }
        }

        return result;
    }

    private void showOperatorOnlyConfirmDialog(final int slot) {
        // The dialog message uses 1-based slot numbers.
        int slotNumber = slot == 0 ? 1 : 2;
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.operator_only_dialog_title))
            .setMessage(getString(R.string.operator_only_dialog_msg, slotNumber))
            .setCancelable(true)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onOperatorLimitMinsChanged(slot, OperatorFirstActivity.MAX_MINUTES_LIMIT);
                }
            })
            .setNegativeButton(android.R.string.no, null)
            .create().show();
    }
}
