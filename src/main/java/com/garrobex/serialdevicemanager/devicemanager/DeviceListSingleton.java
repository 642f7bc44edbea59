package com.garrobex.serialdevicemanager.devicemanager;

import java.util.ArrayList;

/** The device manager's device lists, as the settings screens read them. */
public class DeviceListSingleton {
    private static final DeviceListSingleton instance = new DeviceListSingleton();
    private final SdmCommonParams commonParams = new SdmCommonParams();

    public static DeviceListSingleton getInstance() {
        return instance;
    }

    public ArrayList<SioDevice> getConnectedList() {
        // A copy, so the caller may change it without touching the device manager's connected
        // list.
        ArrayList<SioDevice> list = new ArrayList<SioDevice>();
        for (SioDevice device : SdmSingleton.getInstance().getConnectedDeviceList())
            list.add(device);
        return list;
    }

    /** A known device by its address, or null. */
    public SioDevice getDevice(String address) {
        // Known devices stay after a disconnect, and connect adds each address it tries.
        return SdmSingleton.getInstance().getKnownDeviceList().get(address);
    }

    public SdmCommonParams getCommonParams() {
        return commonParams;
    }
}
