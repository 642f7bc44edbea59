package com.garrobex.serialdevicemanager.devicemanager;

// The one device manager of the app.
public class SdmSingleton {
    private static final SdmHandler instance = new SdmHandler();

    public static SdmHandler getInstance() {
        return instance;
    }
}
