package com.garrobex.serialdevicemanager.settings;

import com.garrobex.mobilegrid.settings.TriggerSettingActivity;

/** The device manager's "Triggers" item: the app's trigger keys screen. */
public class TriggerSettingsActivitySDM extends TriggerSettingActivity {
}
