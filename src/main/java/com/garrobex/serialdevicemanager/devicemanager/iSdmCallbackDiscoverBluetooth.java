package com.garrobex.serialdevicemanager.devicemanager;

import android.bluetooth.BluetoothDevice;

public interface iSdmCallbackDiscoverBluetooth {
    void onFoundBluetoothDevice(BluetoothDevice device, int rssi);

    void onScanBluetoothFinished();

    void onErrorBluetoothDiscover(String message);
}
