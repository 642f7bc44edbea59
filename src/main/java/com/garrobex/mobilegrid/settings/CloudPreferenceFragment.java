// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.settings;

import android.content.Context;
import androidx.preference.PreferenceManager;
import android.os.Bundle;
import androidx.preference.PreferenceFragmentCompat;

public class CloudPreferenceFragment extends PreferenceFragmentCompat {
	/** The cloud account's login, "" while none is set. */
	public static String getDecryptedUserLogin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("isl_user", "");
	}

	/** The cloud account's password, "" while none is set. */
	public static String getDecryptedUserPW(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("isl_password", "");
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		throw new UnsupportedOperationException("scaffold");
	}
}
