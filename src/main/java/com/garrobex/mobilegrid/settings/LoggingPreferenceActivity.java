// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.settings;

import androidx.preference.PreferenceFragmentCompat;

public class LoggingPreferenceActivity extends BasePreferenceActivity {
	@Override
	public PreferenceFragmentCompat getPreferenceFragment() {
		throw new UnsupportedOperationException("scaffold");
	}
}
