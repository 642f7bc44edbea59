package com.garrobex.serialdevicemanager.devicemanager;

/**
 * Keeps the device manager's "last connected" list in step with the devices connected now, so
 * reconnectLastConnected finds them again.
 */
public class AutoReconnectLastDevices {
    public void onDeviceListUpdated() {
        SdmHandler sdm = SdmSingleton.getInstance();
        for (SioDevice device : sdm.getConnectedDeviceList())
            sdm.getListLastConnected().put(device.getDeviceAddr(), device);
    }
}
