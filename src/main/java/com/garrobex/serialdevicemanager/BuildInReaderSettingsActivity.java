/*
 * Opens the built-in reader settings fragment and records in readerIndex which reader the intent
 * named, 0 if none.
 */
package com.garrobex.serialdevicemanager;

import android.os.Bundle;

/** Hosts BuildInReaderSettingsFragment for the built-in reader at extra "readerIndex". */
public class BuildInReaderSettingsActivity extends MainBroadcastActivity {
    public int readerIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readerIndex = getIntent().getIntExtra("readerIndex", 0);
        // Only on first creation: after a recreation the framework restores the fragment, so
        // adding it again would stack a second one.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new BuildInReaderSettingsFragment()).commit();
    }
}
