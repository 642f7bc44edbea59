// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.settings;

import com.garrobex.serialdevicemanager.MainBroadcastActivity;

public class ScanModificationSettingsActivitySDM extends MainBroadcastActivity {
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        throw new UnsupportedOperationException("scaffold");
    }
}
