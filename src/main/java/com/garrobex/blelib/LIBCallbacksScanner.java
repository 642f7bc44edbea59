/*
 * Callbacks of the BLE scanner; LIBHandler calls both onFoundBLEDevice forms for each scan result,
 * passing its shared device list.
 */
package com.garrobex.blelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public interface LIBCallbacksScanner {
	void onFoundBLEDevice(BluetoothDevice device, int rssi, BLEDeviceList scanResultsOut);

	void onFoundBLEDevice(ScanResult result, BLEDeviceList scanResultsOut);

	void onScanFinished();

	void onErrorScanner(String errorMsg);
}
