/*
 * Holds the state of one Bluetooth scanner: its address, names, device and service types,
 * connection state, the BluetoothThread that carries its link, an optional BLE GATT link, and the
 * ParseThread that turns received bytes into packets. The device owns its parsing thread.
 * startParsingThread creates and starts it. stopParsingThread cancels it and drops the reference,
 * so a later start builds a fresh thread.
 */
package com.garrobex.serialdevicemanager.bluetoothspp;

import com.garrobex.bluetoothlib.BluetoothThread;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class BtDevice {
    private String address;
    private String name;
    private String ble_name;
    private BluetoothThread btService;
    private int dev_type;
    private int state;
    private ParseThread parsingThread;
    private ScannerHandler scanner;
    private int service_type;
    private BleScannerLink bleLink;

    BtDevice(String address, String name, String ble_name, int dev_type, int service_type) {
        this.address = address;
        this.name = name;
        this.ble_name = ble_name;
        this.dev_type = dev_type;
        // Every new device starts in state 0, and callers move it on through setDeviceState.
        this.state = 0;
        this.service_type = service_type;
        SdmHandler.gLogger.putt("BluetoothService.BtDevice: Created new device: Address:%s name:%s dev_type=%d\n",new Object[]{address,name,dev_type});
    }

    String getBleName() {
        return ble_name;
    }

    public String getAddress() {
        return address;
    }

    BluetoothThread getBtService() {
        return btService;
    }

    int getDeviceState() {
        return state;
    }

    int getDeviceType() {
        return dev_type;
    }

    String getName() {
        return name;
    }

    ParseThread getParsingThread() {
        return parsingThread;
    }

    /** The GATT link of a BLE scanner (type 2); null for a serial one. */
    BleScannerLink getBleLink() {
        return bleLink;
    }

    void setBleLink(BleScannerLink bleLink) {
        this.bleLink = bleLink;
    }

    ScannerHandler getScanner() {
        return scanner;
    }

    int getServiceType() {
        return service_type;
    }

    void setAddress(String address) {
        this.address = address;
    }

    void setBleName(String ble_name) {
        this.ble_name = ble_name;
    }

    /**
     * Overwrites the service type given to the constructor; getServiceType reads this same field.
     */
    void setBleServiceType(int type) {
        this.service_type = type;
    }

    void setBtService(BluetoothThread btService) {
        this.btService = btService;
    }

    void setDeviceState(int state) {
        this.state = state;
    }

    void setDeviceType(int type) {
        this.dev_type = type;
    }

    void setName(String name) {
        this.name = name;
    }

    void setScanner(ScannerHandler scanner) {
        this.scanner = scanner;
    }

    /**
     * Synchronized so that two callers cannot interleave building the thread and publishing it in
     * parsingThread. The thread parses from the scanner passed in here, not from the scanner field
     * set by setScanner.
     */
    synchronized public void startParsingThread(ScannerHandler scanner,ParseThread.IPacketListener packetListener) {
        SdmHandler.gLogger.putt("BluetoothService.BtDevice: startParsingThread [%s]\n",new Object[]{this.address});
        parsingThread=new ParseThread(scanner,packetListener);
        // As a daemon, a running parser does not keep the JVM alive at shutdown.
        parsingThread.setDaemon(true);
        parsingThread.start();
    }

    void stopParsingThread() {
        // The null check makes a second call, or a call before any start, a no-op.
        if (parsingThread!=null) {
            SdmHandler.gLogger.putt("BluetoothService.BtDevice: stopParsingThread [%s]\n", new Object[]{this.address});
            // cancel() blocks until the thread's loop has exited, so after the field is cleared
            // this thread sends no more packets to its listener.
            parsingThread.cancel();
            parsingThread = null;
        }
    }

    @Override
    public String toString() {
        // Returns only the address, so logs and lists identify the device by its address.
        return address;
    }
}
