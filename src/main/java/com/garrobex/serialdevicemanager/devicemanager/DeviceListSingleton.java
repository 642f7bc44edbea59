// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.devicemanager;

import java.util.ArrayList;

public class DeviceListSingleton {
    public static DeviceListSingleton getInstance() {
        throw new UnsupportedOperationException("scaffold");
    }

    public ArrayList<SioDevice> getConnectedList() {
        throw new UnsupportedOperationException("scaffold");
    }

    public SioDevice getDevice(String address) {
        throw new UnsupportedOperationException("scaffold");
    }

    public SdmCommonParams getCommonParams() {
        throw new UnsupportedOperationException("scaffold");
    }
}
