/*
 * Lets the user edit the cloud login and password on a screen built in code. Each entry starts
 * with the decoded stored value. Its change listener writes the newly typed text back, encoded, to
 * the default shared preferences under the same key, while the entries themselves persist nothing.
 * The static getters read and decode those keys for other code.
 */
package com.garrobex.mobilegrid.settings;

import android.content.Context;
import android.text.InputType;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import android.os.Bundle;
import androidx.preference.PreferenceFragmentCompat;

import com.garrobex.mobilegrid.Base64Coder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The cloud account: login and password, stored Base64-encoded under "isl_user" and
 * "isl_password"; getDecrypted* give them back as typed.
 */
public class CloudPreferenceFragment extends PreferenceFragmentCompat {
	private static final String PREF_USER = "isl_user";
	private static final String PREF_PASSWORD = "isl_password";

	/** The cloud account's login, "" while none is set. */
	public static String getDecryptedUserLogin(Context context) {
		return decode(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_USER, ""));
	}

	/** The cloud account's password, "" while none is set. */
	public static String getDecryptedUserPW(Context context) {
		return decode(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PASSWORD, ""));
	}

	/**
	 * Malformed Base64 makes the decoder throw IllegalArgumentException, which becomes "", so a
	 * bad stored value reads the same as no value.
	 */
	private static String decode(String stored) {
		try {
			return new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		Context context = getPreferenceManager().getContext();
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
		// The login shows its value in the summary; the password entry passes true, so its summary
		// stays empty and its input is masked.
		screen.addPreference(account(context, PREF_USER, "Login", getDecryptedUserLogin(context), false));
		screen.addPreference(account(context, PREF_PASSWORD, "Password", getDecryptedUserPW(context), true));
		setPreferenceScreen(screen);
	}

	/** An entry whose typed value is stored encoded under key. */
	private EditTextPreference account(final Context context, final String key, String title, String value,
			final boolean password) {
		EditTextPreference pref = new EditTextPreference(context);
		pref.setKey(key);
		pref.setTitle(title);
		// Not persistent, so the preference's own save after the listener accepts a change cannot
		// overwrite the encoded value with the typed text.
		pref.setPersistent(false);
		pref.setText(value);
		pref.setSummary(password ? "" : value);
		if (password)
			pref.setOnBindEditTextListener(edit -> edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD));
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// commit() writes synchronously, so the getters see the new encoded value as soon
				// as this returns; returning true lets the entry keep the new text for its dialog.
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putString(key, Base64Coder.encodeString(String.valueOf(newValue))).commit();
				if (!password)
					preference.setSummary(String.valueOf(newValue));
				return true;
			}
		});
		return pref;
	}
}
