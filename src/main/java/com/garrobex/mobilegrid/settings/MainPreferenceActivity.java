/*
 * Main settings host. It supplies MainPreferenceFragment to the base activity and lets one
 * registered listener take over both toolbar home and the system back button. Without a listener,
 * home finishes the activity and back keeps its default behaviour. onDestroy clears the listener
 * reference.
 */
package com.garrobex.mobilegrid.settings;

import androidx.preference.PreferenceFragmentCompat;

public class MainPreferenceActivity extends BasePreferenceActivity {

    public interface OnBackPressedListener {
        public void doBack();
    }

    protected OnBackPressedListener onBackPressedListener;

    public void setOnBackPressedListener (OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    public PreferenceFragmentCompat getPreferenceFragment() {
        return new MainPreferenceFragment();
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
