package com.garrobex.serialdevicemanager.devicemanager;

import android.content.Context;

public interface iSdmHandlerDiscoverBluetooth {
    boolean isScanningBluetooth();

    void stopDiscoverBluetooth();

    int startDiscoverBluetooth(Context context, iSdmCallbackDiscoverBluetooth callback);
}
