/*
 * Preference screen for how scans are modified before posting: clipping characters, a
 * facility-code filter, leading-zero posting and collecting several scans with a separator and
 * time. loadPreferences reads stored values into fields before the XML is inflated, and those
 * fields feed the summaries, the seek bar and the separator list. Checkbox click listeners enable
 * or disable the fields that depend on them. While resumed, the fragment listens for shared
 * preference changes to refresh summaries. On back, savePreferences stores the clip counts as
 * integers along with collect time and separator, then the activity finishes.
 */
package com.garrobex.serialdevicemanager.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import com.garrobex.serialdevicemanager.ListPreferenceShowValueInSummary;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.TimingSeekBar3Preference;
import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;

public class ScanModificationSettingsFragmentSDM extends PreferenceFragment implements
        ScanModificationSettingsActivitySDM.OnBackPressedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    CheckBoxPreference clipScanDataPref, collectScanDataPref, doNotPostLeadingZeroPref,
                    filterFacEnablePref, postConnectionNamePref;
    EditTextPreference clipAtStartPref, clipAtEndPref, filterFacValuePref, filterMatchBatchPref;
    TimingSeekBar3Preference collectTimePref;
    ListPreferenceShowValueInSummary separatorPref;

    /**
     * These defaults are also the fallbacks loadPreferences uses when a key is missing.
     */
    private int clipAtStart = 0, clipAtEnd = 0;
    private String facValue = "", matchBatchValue = "";
    String separator;
    int collectTime;
    Preference purchasePref;
    /**
     * The leading-zero option is grouped with clipping and is switched with it.
     */
    private void disableClipFields() {
        clipAtStartPref.setEnabled(false);
        clipAtEndPref.setEnabled(false);
        doNotPostLeadingZeroPref.setEnabled(false);
    }

    private void disableFilterFields() {
        filterFacValuePref.setEnabled(false);
        filterMatchBatchPref.setEnabled(false);
    }

    private void enableClipFields() {
        clipAtStartPref.setEnabled(true);
        clipAtEndPref.setEnabled(true);
        doNotPostLeadingZeroPref.setEnabled(true);
    }

    private void enableFilterFields() {
        filterFacValuePref.setEnabled(true);
        filterMatchBatchPref.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        savePreferences();
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        loadPreferences();
        addPreferencesFromResource(R.xml.scan_modification_pref_sdm);
        this.clipScanDataPref = (CheckBoxPreference) findPreference("pref_clip_scan_data_btn");
        // The checkbox has already toggled when this listener runs, so isChecked gives the new
        // state.
        this.clipScanDataPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ScanModificationSettingsFragmentSDM.this.clipScanDataPref.isChecked()) {
                    ScanModificationSettingsFragmentSDM.this.enableClipFields();
                    return true;
                }
                ScanModificationSettingsFragmentSDM.this.disableClipFields();
                return true;
            }
        });
        this.doNotPostLeadingZeroPref = (CheckBoxPreference) findPreference("do_not_post_leading_0_sdm");
        this.clipAtStartPref = (EditTextPreference) findPreference("clip_at_start_sdm");
        // The summary shows the integer stored under "filter_clip_at_start_sdm", not the edit
        // field's own stored text.
        this.clipAtStartPref.setSummary("Value: " + this.clipAtStart);
        this.clipAtEndPref = (EditTextPreference) findPreference("clip_at_end_sdm");
        this.clipAtEndPref.setSummary("Value: " + this.clipAtEnd);
        this.filterFacEnablePref = (CheckBoxPreference) findPreference("filter_fac_enable_sdm");
        this.filterFacEnablePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ScanModificationSettingsFragmentSDM.this.filterFacEnablePref.isChecked()) {
                    ScanModificationSettingsFragmentSDM.this.enableFilterFields();
                    return true;
                }
                ScanModificationSettingsFragmentSDM.this.disableFilterFields();
                return true;
            }
        });
        this.filterFacValuePref = (EditTextPreference) findPreference("filter_fac_value_sdm");
        this.filterFacValuePref.setSummary("Value: " + this.facValue);
        this.filterMatchBatchPref = (EditTextPreference) findPreference("filter_match_batch_value_sdm");
        this.filterMatchBatchPref.setSummary("Value: " + this.matchBatchValue);
        this.postConnectionNamePref = (CheckBoxPreference) findPreference("pref_post_connection_name");
        // Dependent fields start disabled when their checkbox was saved unchecked.
        if (!this.clipScanDataPref.isChecked()) {
            disableClipFields();
        }
        if (!this.filterFacEnablePref.isChecked()) {
            disableFilterFields();
        }
        // isDataHandlingAllowed returns true, so these eight calls enable the fields and the
        // purchase entry is removed.
        boolean isDhEnabled = isDataHandlingAllowed();
        this.clipScanDataPref.setEnabled(isDhEnabled);
        this.doNotPostLeadingZeroPref.setEnabled(isDhEnabled);
        this.clipAtStartPref.setEnabled(isDhEnabled);
        this.clipAtEndPref.setEnabled(isDhEnabled);
        this.filterFacEnablePref.setEnabled(isDhEnabled);
        this.filterFacValuePref.setEnabled(isDhEnabled);
        this.filterMatchBatchPref.setEnabled(isDhEnabled);
        this.postConnectionNamePref.setEnabled(isDhEnabled);
        this.purchasePref = findPreference("pref_purchase_option");
        if(isDhEnabled) {
            PreferenceScreen grpPref = (PreferenceScreen) findPreference("pref_modif_settings");
            grpPref.removePreference(purchasePref);
        }
        this.collectTimePref = (TimingSeekBar3Preference) findPreference("pref_collect_time");
        // The collect time range is 1 to 30 seconds, starting at the loaded value, 10 when never
        // saved.
        this.collectTimePref.setmMinValue(1);
        this.collectTimePref.setmMaxValue(30);
        this.collectTimePref.setmCurrentValue(this.collectTime);
        this.collectTimePref.setmUnitValue("sec");
        this.separatorPref = (ListPreferenceShowValueInSummary) findPreference("pref_separator_collect");
        // The separator starts at the stored value, or the third entry of the separator array when
        // none is stored.
        this.separatorPref.setValue(this.separator);
        this.collectScanDataPref = (CheckBoxPreference) findPreference("collect_scan_data_sdm");
        boolean collectChecked = this.collectScanDataPref.isChecked();
        // Separator and collect time are usable only while collecting is checked, at start and
        // after each click.
        this.separatorPref.setEnabled(collectChecked);
        this.collectTimePref.setEnabled(collectChecked);
        this.collectScanDataPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                boolean isChecked = ScanModificationSettingsFragmentSDM.this.collectScanDataPref.isChecked();
                ScanModificationSettingsFragmentSDM.this.separatorPref.setEnabled(isChecked);
                ScanModificationSettingsFragmentSDM.this.collectTimePref.setEnabled(isChecked);
                return true;
            }
        });
    }

    public void purchaseDataHandling() {
        CallbacksSender.getInstance().purchaseRequest("smkp_enable_data_handling");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration is paired with onResume so summaries refresh only while the screen is
        // shown.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The host activity is cast to the scan modification activity so back presses reach this
        // fragment and save first.
        super.onViewCreated(view, bundle);
        ((ScanModificationSettingsActivitySDM) getActivity()).setOnBackPressedListener(this);
    }

    public void savePreferences() {
        SharedPreferences.Editor edit = getPreferenceManager().getSharedPreferences().edit();
        // Empty or non-numeric text becomes 0: "" and "abc" both store 0, "5" stores 5.
        String startText = this.clipAtStartPref.getText().toString();
        if (startText.length() == 0) {
            startText = "0";
        }
        try {
            this.clipAtStart = Integer.parseInt(startText);
        } catch (NumberFormatException e) {
            this.clipAtStart = 0;
        }
        // Clip counts are stored as ints under separate "filter_" keys, apart from the edit
        // fields' own string values.
        edit.putInt("filter_clip_at_start_sdm", this.clipAtStart);
        String endText = this.clipAtEndPref.getText().toString();
        if (endText.length() == 0) {
            endText = "0";
        }
        try {
            this.clipAtEnd = Integer.parseInt(endText);
        } catch (NumberFormatException e) {
            this.clipAtEnd = 0;
        }
        edit.putInt("filter_clip_at_end_sdm", this.clipAtEnd);
        edit.putInt("pref_collect_time", this.collectTimePref.getCurrentProgress());
        edit.putString("pref_separator_collect", this.separatorPref.getValue());
        // commit writes synchronously, so the values are stored before onBackPressed finishes the
        // activity.
        edit.commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys not on this screen, and null fails both instanceof
        // checks, so such changes are ignored.
        Preference findPreference = findPreference(key);
        if (findPreference instanceof EditTextPreference) {
            // Only these four edit fields get a "Value: " summary; other edit fields are left as
            // they are.
            if (findPreference.getKey().equals("clip_at_start_sdm") || findPreference.getKey().equals("clip_at_end_sdm") || findPreference.getKey().equals("filter_fac_value_sdm") || findPreference.getKey().equals("filter_match_batch_value_sdm")) {
                findPreference.setSummary("Value: " + ((EditTextPreference) findPreference).getText());
                return;
            }
            return;
        }
        if (findPreference instanceof ListPreferenceShowValueInSummary) {
            // The summary shows the entry label, not the stored value.
            findPreference.setSummary(((ListPreferenceShowValueInSummary) findPreference).getEntry());
        }
    }

    public void loadPreferences() {
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        // Each current field value is passed as the default, so a missing key keeps the field's
        // initial 0 or empty string.
        this.clipAtStart = sharedPreferences.getInt("filter_clip_at_start_sdm", this.clipAtStart);
        this.clipAtEnd = sharedPreferences.getInt("filter_clip_at_end_sdm", this.clipAtEnd);
        this.facValue = sharedPreferences.getString("filter_fac_value_sdm", this.facValue);
        this.matchBatchValue = sharedPreferences.getString("filter_match_batch_value_sdm", this.matchBatchValue);
        this.collectTime = sharedPreferences.getInt("pref_collect_time", 10);
        String[] stringArray = getResources().getStringArray(R.array.separator_arr_sdm);
        this.separator = sharedPreferences.getString("pref_separator_collect", stringArray[2]);
    }

    /**
     * Always allows data handling, which keeps every scan modification field enabled.
     */
    boolean isDataHandlingAllowed() {
        return true;
    }
}
