package com.garrobex.serialdevicemanager.settings;

import android.os.Bundle;

import com.garrobex.serialdevicemanager.MainBroadcastActivity;

/**
 * Hosts RS4ContactlessConfigSettingsFragmentSDM for the reader given as extra "address"; back goes
 * to the fragment.
 */
public class RS4ContactlessConfigSettingsActivitySDM extends MainBroadcastActivity {
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private OnBackPressedListener onBackPressedListener;

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    RS4ContactlessConfigSettingsFragmentSDM.newInstance(getIntent().getStringExtra("address"))).commit();
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) onBackPressedListener.onBackPressed();
        else super.onBackPressed();
    }
}
