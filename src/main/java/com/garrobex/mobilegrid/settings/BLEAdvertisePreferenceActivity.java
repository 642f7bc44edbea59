package com.garrobex.mobilegrid.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.garrobex.mobilegrid.R;

/** BLE advertising: on/off and the advertised name; MobileGrid applies them when settings close. */
public class BLEAdvertisePreferenceActivity extends BasePreferenceActivity {
	@Override
	public PreferenceFragmentCompat getPreferenceFragment() {
		return new BLEAdvertisePreferenceFragment();
	}

	/**
	 * Public and static, so the system can recreate the fragment with its no-argument constructor.
	 */
	public static class BLEAdvertisePreferenceFragment extends PreferenceFragmentCompat {
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// Values from this XML are kept in the default shared preferences.
			addPreferencesFromResource(R.xml.preference_ble_advertise);
		}
	}
}
