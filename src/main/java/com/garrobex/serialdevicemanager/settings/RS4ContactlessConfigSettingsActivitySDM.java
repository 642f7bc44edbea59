package com.garrobex.serialdevicemanager.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Hosts RS4ContactlessConfigSettingsFragmentSDM for the reader given as extra "address"; back goes
 * to the fragment, the menu's Write sends the boxes to the reader (writeConfig).
 */
public class RS4ContactlessConfigSettingsActivitySDM extends BackToFragmentActivitySDM {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    RS4ContactlessConfigSettingsFragmentSDM.newInstance(getIntent().getStringExtra("address"))).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "Write");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 1) return super.onOptionsItemSelected(item);
        ((RS4ContactlessConfigSettingsFragmentSDM) getFragmentManager().findFragmentById(android.R.id.content))
                .writeConfig(getIntent().getStringExtra("address"));
        return true;
    }
}
