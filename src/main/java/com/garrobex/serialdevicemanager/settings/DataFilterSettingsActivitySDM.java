// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.settings;

import com.garrobex.serialdevicemanager.MainBroadcastActivity;

public class DataFilterSettingsActivitySDM extends MainBroadcastActivity {
}
