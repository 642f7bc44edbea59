package com.garrobex.serialdevicemanager.settings;

import android.os.Bundle;

/** Hosts ScanModificationSettingsFragmentSDM; back goes to the fragment, which saves and closes. */
public class ScanModificationSettingsActivitySDM extends BackToFragmentActivitySDM {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ScanModificationSettingsFragmentSDM()).commit();
    }
}
