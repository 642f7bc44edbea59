package com.garrobex.serialdevicemanager.settings;

import android.os.Bundle;

/**
 * Hosts RS4ContactlessConfigSettingsFragmentSDM for the reader given as extra "address"; back goes
 * to the fragment.
 */
public class RS4ContactlessConfigSettingsActivitySDM extends BackToFragmentActivitySDM {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    RS4ContactlessConfigSettingsFragmentSDM.newInstance(getIntent().getStringExtra("address"))).commit();
    }
}
