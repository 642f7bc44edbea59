// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

public abstract class BasePreferenceActivity extends AppCompatActivity {
	public abstract PreferenceFragmentCompat getPreferenceFragment();

	/** Shows the screen's preference fragment. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, getPreferenceFragment()).commitNow();
	}

	public void onToolbarHomePressed() {
		throw new UnsupportedOperationException("scaffold");
	}
}
