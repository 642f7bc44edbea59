package com.garrobex.mobilegrid.settings;

import androidx.preference.PreferenceFragmentCompat;

/** The trigger keys screen; back and toolbar home go to the fragment, which checks and saves. */
public class TriggerSettingActivity extends BasePreferenceActivity {
	public interface OnBackPressedListener {
		void doBack();
	}

	protected OnBackPressedListener onBackPressedListener;

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		onBackPressedListener = listener;
	}

	@Override
	public PreferenceFragmentCompat getPreferenceFragment() {
		return new TriggerSettingFragment();
	}

	@Override
	public void onToolbarHomePressed() {
		if (onBackPressedListener != null) {
			onBackPressedListener.doBack();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (onBackPressedListener != null) {
			onBackPressedListener.doBack();
		} else super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		onBackPressedListener = null;
		super.onDestroy();
	}
}
