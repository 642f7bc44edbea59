// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.settings;

import android.content.Context;
import android.os.Bundle;
import androidx.preference.PreferenceFragmentCompat;

public class CloudPreferenceFragment extends PreferenceFragmentCompat {
	public static String getDecryptedUserLogin(Context context) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static String getDecryptedUserPW(Context context) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		throw new UnsupportedOperationException("scaffold");
	}
}
