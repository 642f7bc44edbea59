// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.settings;

import androidx.preference.PreferenceFragmentCompat;

public class TriggerSettingActivity extends BasePreferenceActivity {
	public interface OnBackPressedListener {
		void doBack();
	}

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public PreferenceFragmentCompat getPreferenceFragment() {
		throw new UnsupportedOperationException("scaffold");
	}
}
