// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager;

public class DeviceListActivity extends MainBroadcastActivity {
    public static String EXTRA_DEVICE_ADDRESS;
    public static String EXTRA_REINIT;
}
