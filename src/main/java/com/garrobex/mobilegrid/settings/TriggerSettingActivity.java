package com.garrobex.mobilegrid.settings;

import androidx.preference.PreferenceFragmentCompat;

/**
 * The trigger keys screen; as the main settings screen, back and toolbar home go to the fragment
 * (OnBackPressedListener), which checks and saves.
 */
public class TriggerSettingActivity extends MainPreferenceActivity {
	@Override
	public PreferenceFragmentCompat getPreferenceFragment() {
		// A new fragment on each call; its checks run when back or home is pressed.
		return new TriggerSettingFragment();
	}
}
