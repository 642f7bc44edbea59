package com.garrobex.serialdevicemanager.devicemanager;

import android.bluetooth.BluetoothDevice;
import android.preference.PreferenceManager;

/**
 * Keeps the device manager's "last connected" list in step with the devices connected now, so
 * reconnectLastConnected finds them again. With "Scan and connect last device" on, a last device
 * whose link was lost (4) or failed (1) is searched for by Bluetooth discovery, again and again,
 * and connected when found.
 */
public class AutoReconnectLastDevices {
    /**
     * Adds or refreshes entries by address; nothing is ever removed from the last-connected list
     * here.
     */
    public void onDeviceListUpdated() {
        SdmHandler sdm = SdmSingleton.getInstance();
        for (SioDevice device : sdm.getConnectedDeviceList())
            sdm.getListLastConnected().put(device.getDeviceAddr(), device);
    }

    public void searchLastDevices() {
        SdmHandler sdm = SdmSingleton.getInstance();
        if (!PreferenceManager.getDefaultSharedPreferences(sdm.getContext()).getBoolean("pref_scan_and_connect_last_device", false)
                || sdm.isScanningBluetooth() || missing(sdm, null) == null) return;
        sdm.startDiscoverBluetooth(sdm.getContext(), new iSdmCallbackDiscoverBluetooth() {
            public void onFoundBluetoothDevice(BluetoothDevice found, int rssi) {
                // Only a found device that is one of the missing last devices gets connected.
                SioDevice device = missing(sdm, found.getAddress());
                if (device != null) sdm.connect(device.getDeviceAddr(), device.getDeviceName(), device.getDeviceType());
            }

            public void onScanBluetoothFinished() {
                searchLastDevices();
            }

            // An error ends the repeat until searchLastDevices is called again.
            public void onErrorBluetoothDiscover(String message) {
            }
        });
    }

    /** The last device (of that address; null: any) whose link was lost or failed. */
    private static SioDevice missing(SdmHandler sdm, String address) {
        for (SioDevice device : sdm.getListLastConnected()) {
            int state = sdm.getKnownDeviceList().get(device.getDeviceAddr()).getDeviceState();
            if ((address == null || address.equals(device.getDeviceAddr())) && (state == 1 || state == 4)) return device;
        }
        return null;
    }
}
