/*
 * Shows the Bluesnap device settings screen: the base activity hosts the fragment that
 * getPreferenceFragment returns, and that fragment builds its entries from the preference_bluesnap
 * XML resource.
 */
package com.garrobex.mobilegrid.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.garrobex.mobilegrid.R;

/** The Bluesnap device type; MobileGrid reads it when settings close. */
public class BluesnapPreferenceActivity extends BasePreferenceActivity {
	@Override
	public PreferenceFragmentCompat getPreferenceFragment() {
		return new BluesnapPreferenceFragment();
	}

	public static class BluesnapPreferenceFragment extends PreferenceFragmentCompat {
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			addPreferencesFromResource(R.xml.preference_bluesnap);
		}
	}
}
