package com.garrobex.serialdevicemanager.settings;

import android.os.Bundle;

import com.garrobex.serialdevicemanager.MainBroadcastActivity;

/** Hosts CommonSettingsFragmentSDM, the device manager's options for every device. */
public class CommonSettingsActivitySDM extends MainBroadcastActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CommonSettingsFragmentSDM()).commit();
    }
}
