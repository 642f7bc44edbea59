package com.garrobex.mobilegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.preference.PreferenceManager;
import com.garrobex.bluetoothlib.BluetoothThread;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.iSdmCallbackDiscoverBluetooth;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * A Bluetooth scanner found, connected and scanning into the running app (Robolectric's Bluetooth
 * shadows; the test writes the scanner's bytes into the socket). The scans are shown at MobileGrid's
 * handler (message 112): the grid side (doMsgPost, issue 10) is not written yet.
 */
@RunWith(HostRunner.class)
public class ScannerToGridTest {
    private MobileGrid activity;
    private String scanner;
    private java.io.InputStream sentToScanner;
    private final SdmHandler sdm = SdmSingleton.getInstance();

    private void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) AppLauncher.showFrames(activity, 16);
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app, finds the scanner by discovery and connects it; returns what feeds its socket. */
    private OutputStream connectScanner(String address) throws Exception {
        activity = AppLauncher.start().get();
        scanner = address;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice scanner = ShadowBluetoothDevice.newInstance(address);
        shadowOf(scanner).setName("Scanfob 2006");
        List<BluetoothDevice> found = new ArrayList<>();
        assertEquals(0, sdm.startDiscoverBluetooth(activity, new iSdmCallbackDiscoverBluetooth() {
            public void onFoundBluetoothDevice(BluetoothDevice device, int rssi) { found.add(device); }
            public void onScanBluetoothFinished() { }
            public void onErrorBluetoothDiscover(String message) { }
        }));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, scanner).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppLauncher.showFrames(activity, 100);
        assertEquals(1, found.size());
        assertEquals(0, sdm.connect(found.get(0).getAddress(), found.get(0).getName(), 0));
        waitFor(() -> activity.mConnectedDevices.get(address) != null);
        BluetoothSocket socket = scanner.createRfcommSocketToServiceRecord(BluetoothThread.SPP_UUID);
        sentToScanner = shadowOf(socket).getOutputStreamSink();
        assertEquals("SN\r\nFW\r\n", new String(sentToScanner.readNBytes(8)));   // the device manager's questions
        return shadowOf(socket).getInputStreamFeeder();
    }

    @Test
    public void discoveredScannerConnectsAndItsScanReachesMobileGrid() throws Exception {
        OutputStream scanner = connectScanner("00:11:22:33:44:01");
        assertEquals(3, activity.mConnectedDevices.get("00:11:22:33:44:01").getDeviceState());
        scanner.write("4006381333931\r\n".getBytes());
        scanner.flush();
        waitFor(() -> activity.m_Grid.getRowCount() > 1 && "4006381333931".equals(activity.m_Grid.getRow(1)[1]));
        sdm.disconnect("00:11:22:33:44:01");
        AppLauncher.showFrames(activity, 100);
    }

    @Test
    public void disconnectTakesTheScannerOutOfTheConnectedList() throws Exception {
        connectScanner("00:11:22:33:44:02");
        assertEquals(0, sdm.disconnect("00:11:22:33:44:02"));
        waitFor(() -> activity.mConnectedDevices.get("00:11:22:33:44:02") == null);
        assertEquals(0, sdm.getKnownDeviceList().get("00:11:22:33:44:02").getDeviceState());
        assertNull(sdm.getActiveDeviceList().get("00:11:22:33:44:02"));
        // a second disconnect finds no link
        assertEquals(7, sdm.disconnect("00:11:22:33:44:02"));
    }

    @Test
    public void aDuplicateScanIsFilteredWhenNeverPostDuplicatesIsOn() throws Exception {
        OutputStream scanner = connectScanner("00:11:22:33:44:03");
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("pref_data_filter_no_dup_post_db_sdm", true).commit();
        scanner.write("A100\r\nA100\r\nB200\r\n".getBytes());
        scanner.flush();
        assertEquals(List.of("A100", "B200"), AppLauncher.scansToHandler(activity, this.scanner, "B200"));
        // a row deleted takes its scan out of the engine: it may come again
        sdm.removeScanFromDataFilterEngine("A100");
        scanner.write("A100\r\nB200\r\nA100\r\n".getBytes());
        scanner.flush();
        assertEquals(List.of("A100"), AppLauncher.scansToHandler(activity, this.scanner, "A100"));
        sdm.disconnect("00:11:22:33:44:03");
        AppLauncher.showFrames(activity, 100);
    }

    @Test
    public void collectedScansOfOneWindowReachMobileGridAsOneScan() throws Exception {
        OutputStream scanner = connectScanner("00:11:22:33:44:04");
        PreferenceManager.getDefaultSharedPreferences(activity).edit()   // as the scan modification screen stores them
                .putBoolean("collect_scan_data_sdm", true).putInt("pref_collect_time", 2)
                .putString("pref_separator_collect", "Semicolon").commit();
        scanner.write("C300\r\nD400\r\n".getBytes());
        scanner.flush();
        for (int i = 0; i < 400 && activity.m_Grid.getRowCount() < 2; i++) {
            AppLauncher.showFrames(activity, 16);   // the window closes in the app's time
            Thread.sleep(5);   // while the scans come in real time
        }
        assertEquals("C300;D400", activity.m_Grid.getRow(1)[1]);
        assertEquals(2, activity.m_Grid.getRowCount());
        sdm.disconnect("00:11:22:33:44:04");
        AppLauncher.showFrames(activity, 100);
    }

    @Test
    public void startConfigIntentResendsAConnectedScanfobItsSettings() throws Exception {
        connectScanner("00:11:22:33:44:05");
        activity.onNewIntent(new Intent(activity, MobileGrid.class).putExtra("com.garrobex.mobilegrid.start_config", true)
                .putExtra("com.garrobex.mobilegrid.adress", scanner));
        for (int i = 0; i < 200 && sentToScanner.available() < 11; i++) AppLauncher.showFrames(activity, 16);
        byte[] sent = new byte[sentToScanner.available()];
        sentToScanner.read(sent);
        assertEquals("CONST OFF\r\n", new String(sent));
        sdm.disconnect(scanner);
        AppLauncher.showFrames(activity, 100);
    }
}
