package com.garrobex.serialdevicemanager.settings;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.settings.TriggerSettingActivity;

/**
 * The device manager's "Triggers" item: the app's trigger keys screen. Closed (its keys saved), the
 * grid takes them as after its own trigger options (request 5).
 */
public class TriggerSettingsActivitySDM extends TriggerSettingActivity {
    @Override
    public void finish() {
        super.finish();
        MobileGrid.m_MobileGrid.loadPreferences();
        MobileGrid.m_MobileGrid.initTriggerKeyMap();
    }
}
