package com.garrobex.serialdevicemanager.settings;

import android.os.Bundle;

import com.garrobex.serialdevicemanager.MainBroadcastActivity;

/** Hosts ScanModificationSettingsFragmentSDM; back goes to the fragment, which saves and closes. */
public class ScanModificationSettingsActivitySDM extends MainBroadcastActivity {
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
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ScanModificationSettingsFragmentSDM()).commit();
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) onBackPressedListener.onBackPressed();
        else super.onBackPressed();
    }
}
