/*
 * Hosts NFCPreferenceFragment in the base preference activity and finishes the screen when toolbar
 * home is pressed.
 */
package com.garrobex.mobilegrid.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class NFCPreferenceActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public PreferenceFragmentCompat getPreferenceFragment() {
        return new NFCPreferenceFragment();
    }

    @Override
    public void onToolbarHomePressed() {
        finish();
    }
}
