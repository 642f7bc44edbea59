// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.devicemanager;

public class AutoReconnectLastDevices {
    public void onDeviceListUpdated() {
        throw new UnsupportedOperationException("scaffold");
    }
}
