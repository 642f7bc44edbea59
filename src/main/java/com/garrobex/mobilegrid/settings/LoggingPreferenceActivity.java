package com.garrobex.mobilegrid.settings;

import android.content.Intent;

import com.garrobex.mobilegrid.MobileGrid;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

/** The logging screen: log size, on/off, clear and send. */
public class LoggingPreferenceActivity extends BasePreferenceActivity {
	@Override
	public PreferenceFragmentCompat getPreferenceFragment() {
		return new LoggingPreferenceFragment();
	}

	/** The log upload is started on this activity (MobileGridApp.doSendLog); its result goes to the fragment. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only upload results are forwarded. If no fragment is in android.R.id.content, the result
		// is dropped after super has seen it.
		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (requestCode == MobileGrid.REQUEST_ISL_UPLOAD_FILE && fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}
}
