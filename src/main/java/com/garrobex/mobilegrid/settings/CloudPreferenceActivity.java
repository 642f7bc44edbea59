package com.garrobex.mobilegrid.settings;

import androidx.preference.PreferenceFragmentCompat;

/** The cloud account screen: login and password of the cloud account. */
public class CloudPreferenceActivity extends BasePreferenceActivity {
	/**
	 * The screen's entries come from CloudPreferenceFragment, built in code.
	 */
	@Override
	public PreferenceFragmentCompat getPreferenceFragment() {
		return new CloudPreferenceFragment();
	}
}
