// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

public abstract class BasePreferenceActivity extends AppCompatActivity {
	public abstract PreferenceFragmentCompat getPreferenceFragment();

	public void onToolbarHomePressed() {
		throw new UnsupportedOperationException("scaffold");
	}
}
