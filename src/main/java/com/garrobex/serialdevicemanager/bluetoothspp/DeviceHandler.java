package com.garrobex.serialdevicemanager.bluetoothspp;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.bluetoothlib.BluetoothThread;
import com.garrobex.scanners.ByteArrayBuffer;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.settings.NF4PacWizardActivity;
import com.garrobex.sioutils.RS4ContactlessConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Bluetooth serial side of the device manager: one BtDevice per link, its BluetoothThread
 * reading the device and its ParseThread cutting scans out of the bytes. States reported to the
 * device manager: 2 connecting, 3 connected, 1 failed, 4 lost, 5 disconnecting, 0 disconnected.
 */
public class DeviceHandler implements BluetoothThread.Listener, ParseThread.IPacketListener, BtServiceCmdHandlerInterface {
    private final SdmHandler sdm;
    /**
     * Keyed by address. An entry goes when its link ends, and every callback checks for it before
     * acting.
     */
    private final ConcurrentHashMap<String, BtDevice> devices = new ConcurrentHashMap<String, BtDevice>();

    public DeviceHandler(SdmHandler sdm) {
        this.sdm = sdm;
        CallbacksSender.getInstance().SetDeviceHandlerInterface(this);
    }

    /** A built-in reader's scan (312, arg1 its type) goes to the app as built-in data of that type. */
    @Override
    public void BtCmdProcData(Message msg) {
        String scan = msg.getData().getString("string");
        // Other message codes and a missing scan are ignored. The length passed is the scan's
        // character count.
        if (msg.what == 312 && scan != null)
            CallbacksSender.getInstance().onReceiveData(msg.getData().getString("address"), 1, msg.arg1, scan.length(), 0, scan);
    }

    /** Starts the link to the device in the background. */
    public void connect(BluetoothDevice device, String name, int type) {
        String address = device.getAddress();
        BtDevice btDevice = new BtDevice(address, name, null, type, 0);
        btDevice.setScanner(new ScannerHandler(address));
        // Set before the entry is put, so stopConnecting finds a link that is still starting.
        btDevice.setDeviceState(2);
        if (type == 2) { // a BLE scanner: a GATT link instead of a serial thread
            btDevice.setBleLink(new BleScannerLink(sdm.getContext(), device, btDevice, this, sdm, devices));
            // Put before connect so the link's status callbacks find it. BleScannerLink reports
            // its own states, so state 2 is not reported from here.
            devices.put(address, btDevice);
            btDevice.getBleLink().connect();
            return;
        }
        BluetoothThread thread = new BluetoothThread(device, this);
        btDevice.setBtService(thread);
        // Put before the thread starts, so onConnected and the failure callbacks find the entry.
        devices.put(address, btDevice);
        sdm.onDeviceState(address, 2);
        thread.start();
    }

    /** False when the device has no link. */
    public boolean disconnect(String address) {
        // Removed first, so the callbacks the close triggers find no entry; 5 then 0 are the only
        // states sent.
        BtDevice btDevice = devices.remove(address);
        if (btDevice == null) return false;
        sdm.onDeviceState(address, 5);
        if (btDevice.getBleLink() != null) btDevice.getBleLink().close();
        else btDevice.getBtService().cancel();
        btDevice.stopParsingThread();
        sdm.onDeviceState(address, 0);
        return true;
    }

    /** Ends every link still connecting. */
    public void stopConnecting() {
        // Iterates a snapshot, because disconnect removes entries from the map.
        for (BtDevice btDevice : new ArrayList<BtDevice>(devices.values()))
            if (btDevice.getDeviceState() == 2) disconnect(btDevice.getAddress());
    }

    public boolean write(String address, byte[] data) {
        BtDevice btDevice = devices.get(address);
        // Only a connected link (3) is written: a BLE link through its characteristic, a serial
        // one through its thread.
        return btDevice != null && btDevice.getDeviceState() == 3 && (btDevice.getBleLink() != null
                ? btDevice.getBleLink().write(data) : btDevice.getBtService().write(data));
    }

    @Override
    public void onConnected(BluetoothThread thread) {
        BtDevice btDevice = devices.get(thread.getAddress());
        // A link disconnected while still connecting has no entry and stays down.
        if (btDevice == null) return;
        btDevice.startParsingThread(btDevice.getScanner(), this);
        // Must be 3 before the write below, which refuses any other state. Parsing is already
        // running when the SN/FW answers arrive.
        btDevice.setDeviceState(3);
        // commands "SN" and "FW": its serial number and firmware version (a DEX adapter is left alone)
        if (!ScannerHandler.isDeviceDB9(btDevice.getName())) write(thread.getAddress(), "SN\r\nFW\r\n".getBytes());
        sdm.onDeviceState(thread.getAddress(), 3);
    }

    @Override
    public void onConnectionFailed(BluetoothThread thread, IOException e) {
        SdmHandler.gLogger.putt("DeviceHandler.onConnectionFailed [%s]: %s\n", thread.getAddress(), e.getMessage());
        // Failure (1) is reported only while the entry exists; a link already disconnected stays
        // silent.
        if (devices.remove(thread.getAddress()) != null) sdm.onDeviceState(thread.getAddress(), 1);
    }

    @Override
    public void onDataReceived(BluetoothThread thread, byte[] data, int length) {
        String address = thread.getAddress();
        SdmHandler.gLogger.putHex(data);
        // Bytes the device manager takes for itself go no further.
        if (sdm.onDeviceBytes(address, data)) return;
        BtDevice btDevice = devices.get(address);
        if (btDevice == null || btDevice.getParsingThread() == null) return;
        // Only the first length bytes of data hold the read, and only those are copied.
        ByteArrayBuffer buffer = new ByteArrayBuffer(length);
        buffer.append(data, 0, length);
        btDevice.getParsingThread().putData(buffer);
    }

    @Override
    public void onConnectionLost(BluetoothThread thread) {
        BtDevice btDevice = devices.remove(thread.getAddress());
        if (btDevice == null) return;
        btDevice.stopParsingThread();
        sdm.onDeviceState(thread.getAddress(), 4);
    }

    @Override
    public void sendDataToClients(ByteArrayBuffer data, String deviceId) {
        // Decoded with the platform's default charset.
        String line = new String(data.toByteArray());
        // Order: an RS4 answer first, then device info, then the PAC wizard. Only a line none of
        // them takes is passed on as a scan.
        if (onRS4Configuration(line)) return;
        if (sdm.onDeviceInfo(deviceId, line)) return;
        // While the PAC wizard is on screen a card read ("26-bit,<hex>") is its raw PAC data.
        if (NF4PacWizardActivity.isVisible()) {
            broadcast(new Intent("raw_pac_data_event").putExtra("raw_pac", line));
            return;
        }
        sdm.onScan(deviceId, line);
    }

    /** Command "AFI <hex>"; the result (0 sent, 1 not sent) goes out as WRITEAFI_RESPONSE. */
    public void writeAFI(String address, byte afi) {
        // For example, afi 0x1A sends "AFI 1A". A negative byte is printed unsigned, so -1 sends
        // "AFI FF".
        boolean sent = write(address, String.format("AFI %02X\r\n", afi).getBytes());
        // 0 means the write was accepted, not that the reader answered.
        CallbacksSender.getInstance().onWriteAfiResponce(address, sent ? 0 : 1);
    }

    public void onBatteryLevel(String address, int level) {
        SioDevice device = SdmSingleton.getInstance().getKnownDeviceList().get(address);
        // The level is stored only for a known device but is sent to the app either way.
        if (device != null) device.setLastBattLevel(level);
        CallbacksSender.getInstance().onBattLevel(address, level);
    }

    /** Command "RS4 SET <nine 0/1 flags>", in the order of the RS4 settings screen. */
    public void startRS4ContactlessConfig(String address, RS4ContactlessConfig config) {
        // Same order that onRS4Configuration reads. For example, only ISO 14443A and Prox on gives
        // "RS4 SET 100000100".
        boolean[] flags = {config.isIso14443a(), config.isIso14443b(), config.isFelica(), config.isIclass14443b(),
                config.isIclass15693(), config.isIso15693(), config.isProx(), config.isBle(), config.isConfigCards()};
        StringBuilder line = new StringBuilder("RS4 SET ");
        for (boolean flag : flags) line.append(flag ? '1' : '0');
        write(address, line.append("\r\n").toString().getBytes());
    }

    /** Command "RS4 GET"; the reader's answer line "RS4 <nine flags>" goes out as rs4_configuration. */
    public void startRS4ContactlessConfigReading(String address) {
        write(address, "RS4 GET\r\n".getBytes());
    }

    /** An RS4 reader's answer line: its credential types as the broadcast rs4_configuration. */
    private boolean onRS4Configuration(String line) {
        // The whole line must be "RS4 " plus exactly nine 0/1 digits; a trailing CR or LF means no
        // match.
        if (!line.matches("RS4 [01]{9}")) return false;
        // The flags start after "RS4 ", at index 4.
        char[] f = line.substring(4).toCharArray();
        RS4ContactlessConfig config = new RS4ContactlessConfig();
        config.setIso14443a(f[0] == '1');
        config.setIso14443b(f[1] == '1');
        config.setFelica(f[2] == '1');
        config.setIclass14443b(f[3] == '1');
        config.setIclass15693(f[4] == '1');
        config.setIso15693(f[5] == '1');
        config.setProx(f[6] == '1');
        config.setBle(f[7] == '1');
        config.setConfigCards(f[8] == '1');
        broadcast(new Intent("rs4_configuration").putExtra("rs4_config", config));
        return true;
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(sdm.getContext()).sendBroadcast(intent);
    }
}
