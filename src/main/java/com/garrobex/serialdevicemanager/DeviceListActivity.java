/*
 * Lets the user pick a Bluetooth device from a live discovery. Discovery starts in onCreate with
 * this activity as its callback. Each new device adds its address to addresses and its name and
 * address to the adapter, keeping both in the same order, so a tapped row's position indexes its
 * address. A tap stops discovery and finishes with that address; onDestroy also stops discovery.
 */
package com.garrobex.serialdevicemanager;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.iSdmCallbackDiscoverBluetooth;
import com.garrobex.serialdevicemanager.utilssio.ToastSdm;

import java.util.ArrayList;

/**
 * Discovers Bluetooth devices and lists them; the one tapped is the result (EXTRA_DEVICE_ADDRESS;
 * EXTRA_REINIT: whether the device is to be set up again).
 */
public class DeviceListActivity extends MainBroadcastActivity implements iSdmCallbackDiscoverBluetooth {
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_REINIT = "reinit";
    private final SdmHandler sdm = SdmSingleton.getInstance();
    private final ArrayList<String> addresses = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Scanning for devices...");
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            sdm.stopDiscoverBluetooth();
            // EXTRA_REINIT is always false from this screen.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position)).putExtra(EXTRA_REINIT, false));
            finish();
        });
        setContentView(list);
        // Cancelled by default, so back or any exit without a tap returns RESULT_CANCELED; a tap
        // replaces this result.
        setResult(RESULT_CANCELED);
        int result = sdm.startDiscoverBluetooth(this, this);
        if (result != SdmError.SDM_OK) ToastSdm.toastInfo(this, SdmError.getErrorString(result), 1);
    }

    @Override
    protected void onDestroy() {
        sdm.stopDiscoverBluetooth();
        super.onDestroy();
    }

    @Override
    public void onFoundBluetoothDevice(BluetoothDevice device, int rssi) {
        // Discovery can report a device more than once; this check keeps one row per address and
        // keeps the two lists aligned by position.
        if (addresses.contains(device.getAddress())) return;
        addresses.add(device.getAddress());
        adapter.add(device.getName() + "\n" + device.getAddress());
    }

    @Override
    public void onScanBluetoothFinished() {
        setTitle("Select a device");
    }

    @Override
    public void onErrorBluetoothDiscover(String message) {
        ToastSdm.toastInfo(this, message, 1);
    }
}
