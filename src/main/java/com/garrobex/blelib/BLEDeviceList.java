package com.garrobex.blelib;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/** The devices found by the current BLE scan, each once, in the order found. */
public class BLEDeviceList extends ArrayList<BluetoothDevice> {
}
