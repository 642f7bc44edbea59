package com.garrobex.serialdevicemanager.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.garrobex.serialdevicemanager.MainBroadcastActivity;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.devicemanager.DataFilterSingleton;
import com.garrobex.serialdevicemanager.settings.filtertablemanager.FilterMode;

/** The data filter's settings (DataFilterSingleton reads them) and the rows of its filter table. */
public class DataFilterSettingsActivitySDM extends MainBroadcastActivity {
    public static class DataFilterFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.data_filter_pref_sdm);
            findPreference("pref_add_block_filter_sdm").setOnPreferenceChangeListener((p, value) ->
                    addRow(FilterMode.IGNORE, (String) value));
            findPreference("pref_add_allow_filter_sdm").setOnPreferenceChangeListener((p, value) ->
                    addRow(FilterMode.ALLOW, (String) value));
        }

        private boolean addRow(FilterMode mode, String pattern) {
            if (pattern.length() > 0) DataFilterSingleton.getInstance(getActivity()).addFilter(mode, pattern);
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new DataFilterFragment()).commit();
    }
}
