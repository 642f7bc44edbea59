package com.garrobex.serialdevicemanager.bluetoothspp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.garrobex.blelib.BLEConnection;
import com.garrobex.scanners.ByteArrayBuffer;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.util.ArrayList;
import java.util.Map;

/**
 * A BLE scanner's link (device type 2) through BLEConnection. Once the services are discovered,
 * the notifications of every notifying characteristic are turned on, one after another (each
 * waits for the previous descriptor write). Each notified value goes, led by its characteristic's
 * UUID, to the device's ParseThread, which cuts scans out of it as out of a Bluetooth scanner's
 * bytes. Commands are written to the first writeable characteristic of a service that notifies.
 * The link's states are BLEConnection's, the same codes as the device manager's.
 */
class BleScannerLink implements BLEConnection.iBLEConnection {
    private final BtDevice btDevice;
    private final ParseThread.IPacketListener packetListener;
    private final SdmHandler sdm;
    private final Map<String, BtDevice> devices;
    private final BLEConnection connection;
    /**
     * Characteristics whose notifications are still to be turned on, taken from the front one at a
     * time.
     */
    private final ArrayList<BluetoothGattCharacteristic> toNotify = new ArrayList<BluetoothGattCharacteristic>();
    /**
     * Stays null until a notifying service has a writeable characteristic; until then write
     * returns false.
     */
    private BluetoothGattCharacteristic commandCharacteristic;

    BleScannerLink(Context context, BluetoothDevice device, BtDevice btDevice, ParseThread.IPacketListener packetListener,
                   SdmHandler sdm, Map<String, BtDevice> devices) {
        this.btDevice = btDevice;
        this.packetListener = packetListener;
        this.sdm = sdm;
        this.devices = devices;
        connection = new BLEConnection(device, context, this, false);
    }

    boolean connect() {
        return connection.connect(btDevice.getAddress(), false);
    }

    void close() {
        connection.closeConnection();
    }

    /**
     * False with no command characteristic, or when BLEConnection does not start the write.
     */
    boolean write(byte[] data) {
        if (commandCharacteristic == null) return false;
        commandCharacteristic.setValue(data);
        return connection.writeCharacteristic(commandCharacteristic);
    }

    @Override
    public void OnBleConnectionStatus(String addr, String name, int status) {
        SdmHandler.gLogger.putt("BleScannerLink.OnBleConnectionStatus [%s] %d\n", addr, status);
        // Parsing starts before the state becomes 3, so the first notified bytes find a
        // ParseThread.
        if (status == 3) {
            btDevice.startParsingThread(btDevice.getScanner(), packetListener);
            btDevice.setDeviceState(3);
        } else if (status != 2 && status != 5) {
            // failed, lost or disconnected: a link the device manager still has ends here
            if (!devices.remove(btDevice.getAddress(), btDevice)) return;
            btDevice.stopParsingThread();
        }
        // States 2, 3 and 5 pass straight through. A link's end is reported only once, by whoever
        // removed it first.
        sdm.onDeviceState(btDevice.getAddress(), status);
    }

    @Override
    public void OnBLEData(String addr, String action, String name, int status, byte[] retVal) {
        if (action.equals("com.garrobex.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")) {
            BluetoothGatt gatt = connection.getGatt();
            if (gatt == null) return;
            // Each discovery starts the queue afresh.
            toNotify.clear();
            for (BluetoothGattService service : gatt.getServices()) {
                // The count before this service, so the command characteristic comes only from a
                // service that added a notifying one.
                int notifying = toNotify.size();
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
                    if (connection.isNotifiable(characteristic) || connection.isIndicatable(characteristic))
                        toNotify.add(characteristic);
                // A second pass, so a writeable characteristic listed before the notifying one in
                // the same service still counts. The first one found is kept.
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
                    if (commandCharacteristic == null && toNotify.size() > notifying && BLEConnection.isWriteable(characteristic))
                        commandCharacteristic = characteristic;
            }
            // Only one is turned on here. Each descriptor-write event turns on the next, so only
            // one GATT write is pending at a time.
            enableNextNotification();
        } else if (action.equals("com.garrobex.le.ACTION_DATA_DESCRIPTION_WRITE")) {
            enableNextNotification();
        } else if (action.equals("com.garrobex.bluetooth.le.ACTION_DATA_AVAILABLE_CHANGED") && retVal != null) {
            SdmHandler.gLogger.putHex(retVal);
            // Bytes that arrive before the connection or after the link ended have no parser and
            // are dropped.
            ParseThread parser = btDevice.getParsingThread();
            if (parser == null) return;
            ByteArrayBuffer buffer = new ByteArrayBuffer(retVal.length);
            buffer.append(retVal, 0, retVal.length);
            parser.putData(name, buffer);
        }
    }

    /** The next characteristic's notifications; one that cannot have them is passed over. */
    private void enableNextNotification() {
        while (!toNotify.isEmpty() && !connection.setCharacteristicNotification(toNotify.remove(0), true)) ;
    }

    @Override
    public void OnBleOperationTimeout(String addr) {
        // Only logged; the link's state is left as it is.
        SdmHandler.gLogger.putt("BleScannerLink.OnBleOperationTimeout [%s]\n", addr);
    }
}
