/*
 * Runs MobileGrid against a Bluetooth scanner simulated with Robolectric's shadows. connectScanner
 * starts the app, finds one device through discovery broadcasts, connects it through the serial
 * device manager, and returns the stream whose bytes the app reads as scans. Each test writes CR
 * LF terminated lines into that stream or sends broadcasts, sets the app's preferences, and runs
 * frames until the grid, the handler's scans, the connected device map or the notifications show
 * the outcome. The device manager is one shared instance; each test connects a different address
 * and disconnects or deinitialises it at the end.
 */
package com.garrobex.mobilegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A Bluetooth scanner found, connected and scanning into the running app (Robolectric's Bluetooth
 * shadows; the test writes the scanner's bytes into the socket). The scans are checked at MobileGrid's
 * handler (message 112) or in the grid's rows.
 */
@RunWith(HostRunner.class)
public class ScannerToGridTest {
    private MobileGrid activity;
    /**
     * The connected scanner's address, set by connectScanner.
     */
    private String scanner;
    /**
     * The bytes the app writes to the scanner; connectScanner reads the first eight, so later
     * reads start after them.
     */
    private java.io.InputStream sentToScanner;
    /**
     * A singleton, so its known and active device lists are the same object across tests.
     */
    private final SdmHandler sdm = SdmSingleton.getInstance();

    /**
     * Runs up to 300 rounds of 16 ms frames, about 4.8 s of app time, then asserts the condition,
     * so a timeout fails the test.
     */
    private void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) AppLauncher.showFrames(activity, 16);
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app, finds the scanner by discovery and connects it; returns what feeds its socket. */
    private OutputStream connectScanner(String address) throws Exception {
        activity = AppLauncher.start().get();
        scanner = address;
        // Discovery needs the adapter enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // This local BluetoothDevice hides the field of the same name, which keeps the address.
        BluetoothDevice scanner = ShadowBluetoothDevice.newInstance(address);
        shadowOf(scanner).setName("Scanfob 2006");
        List<BluetoothDevice> found = new ArrayList<>();
        // Starting discovery must return 0; the callback collects each found device.
        assertEquals(0, sdm.startDiscoverBluetooth(activity, new iSdmCallbackDiscoverBluetooth() {
            public void onFoundBluetoothDevice(BluetoothDevice device, int rssi) { found.add(device); }
            public void onScanBluetoothFinished() { }
            public void onErrorBluetoothDiscover(String message) { }
        }));
        // The found broadcast carries the device and an RSSI of -60, and the finished broadcast
        // ends discovery; frames let both be handled before found is checked.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, scanner).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppLauncher.showFrames(activity, 100);
        assertEquals(1, found.size());
        // Connects by the discovered address and name; the link counts as made once MobileGrid's
        // connected device map holds the address.
        assertEquals(0, sdm.connect(found.get(0).getAddress(), found.get(0).getName(), 0));
        waitFor(() -> activity.mConnectedDevices.get(address) != null);
        // The shadow of this RFCOMM socket gives the sink of what the app wrote and the feeder the
        // app reads from, as the assertions below rely on.
        BluetoothSocket socket = scanner.createRfcommSocketToServiceRecord(BluetoothThread.SPP_UUID);
        sentToScanner = shadowOf(socket).getOutputStreamSink();
        // readNBytes(8) takes exactly the two 4-byte lines.
        assertEquals("SN\r\nFW\r\n", new String(sentToScanner.readNBytes(8)));   // the device manager's questions
        return shadowOf(socket).getInputStreamFeeder();
    }

    @Test
    public void discoveredScannerConnectsAndItsScanReachesMobileGrid() throws Exception {
        OutputStream scanner = connectScanner("00:11:22:33:44:01");
        assertEquals(3, activity.mConnectedDevices.get("00:11:22:33:44:01").getDeviceState());
        // One CR LF line is one scan, and flush hands it to the app's reader.
        scanner.write("4006381333931\r\n".getBytes());
        scanner.flush();
        // The scan must land in row 1, cell 1.
        waitFor(() -> activity.m_Grid.getRowCount() > 1 && "4006381333931".equals(activity.m_Grid.getRow(1)[1]));
        sdm.disconnect("00:11:22:33:44:01");
        AppLauncher.showFrames(activity, 100);
    }

    @Test
    public void disconnectTakesTheScannerOutOfTheConnectedList() throws Exception {
        connectScanner("00:11:22:33:44:02");
        assertEquals(0, sdm.disconnect("00:11:22:33:44:02"));
        waitFor(() -> activity.mConnectedDevices.get("00:11:22:33:44:02") == null);
        // After the disconnect the device stays in the known list, with its state checked, but
        // leaves the active list.
        assertEquals(0, sdm.getKnownDeviceList().get("00:11:22:33:44:02").getDeviceState());
        assertNull(sdm.getActiveDeviceList().get("00:11:22:33:44:02"));
        // a second disconnect finds no link
        assertEquals(7, sdm.disconnect("00:11:22:33:44:02"));
    }

    @Test
    public void aDuplicateScanIsFilteredWhenNeverPostDuplicatesIsOn() throws Exception {
        OutputStream scanner = connectScanner("00:11:22:33:44:03");
        // Set after connecting, so the first A100 passes and the second one is dropped.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("pref_data_filter_no_dup_post_db_sdm", true).commit();
        scanner.write("A100\r\nA100\r\nB200\r\n".getBytes());
        scanner.flush();
        // scansToHandler gathers this scanner's scans that reach the handler up to B200, so the
        // list shows what passed the filter.
        assertEquals(List.of("A100", "B200"), AppLauncher.scansToHandler(activity, this.scanner, "B200"));
        // a row deleted takes its scan out of the engine: it may come again
        sdm.removeScanFromDataFilterEngine("A100");
        // B200 is still filtered. The first A100 passes and is filtered again, so the last A100 is
        // dropped and only one A100 arrives.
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
        // Both lines fall in one 2-unit collection window and are joined with a semicolon into one
        // scan.
        scanner.write("C300\r\nD400\r\n".getBytes());
        scanner.flush();
        for (int i = 0; i < 400 && activity.m_Grid.getRowCount() < 2; i++) {
            AppLauncher.showFrames(activity, 16);   // the window closes in the app's time
            Thread.sleep(5);   // while the scans come in real time
        }
        // A row count of 2 shows the two lines made no second row.
        assertEquals("C300;D400", activity.m_Grid.getRow(1)[1]);
        assertEquals(2, activity.m_Grid.getRowCount());
        sdm.disconnect("00:11:22:33:44:04");
        AppLauncher.showFrames(activity, 100);
    }

    @Test
    public void scanModificationsClipFilterByFacilityAndNameTheScanAndItsSoundPlays() throws Exception {
        OutputStream scanner = connectScanner("00:11:22:33:44:06");
        Uri sound = Uri.parse("content://media/internal/audio/media/7");   // as the ringtone picker gives it
        // The sound is registered as 60000 ms long, so it is still playing when checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the app creates, so the one holding the sound can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PreferenceManager.getDefaultSharedPreferences(activity).edit()   // as the settings screens store them
                .putBoolean("pref_clip_scan_data_btn", true).putInt("filter_clip_at_start_sdm", 7).putInt("filter_clip_at_end_sdm", 1)
                .putBoolean("do_not_post_leading_0_sdm", true).putBoolean("pref_post_connection_name", true)
                .putBoolean("filter_fac_enable_sdm", true).putString("filter_fac_value_sdm", "1")
                .putBoolean("pref_sound_on_scan", true).putString("pref_sound_file_on_scan_sdm", sound.toString()).commit();
        // H10301 cards 12345 of facility 2 (dropped) and 1, then a barcode; 7 characters clipped at the start, 1 at the end
        scanner.write("26-bit,2046073\r\n26-bit,2026073\r\nSCAN-1-00123X\r\n".getBytes());
        scanner.flush();
        // The second card line loses its 7-character prefix and last digit, so 2026073 becomes
        // 202607. The barcode SCAN-1-00123X becomes 00123X, then 00123, then 123 once leading
        // zeros are dropped. Each scan is prefixed with the connection name and a comma. The
        // facility-2 card never reaches the handler.
        assertEquals(List.of("Scanfob 2006,202607", "Scanfob 2006,123"), AppLauncher.scansToHandler(activity, this.scanner, "Scanfob 2006,123"));
        AppLauncher.showFrames(activity, 16);
        // Two players were created; the second holds the chosen sound and is playing.
        assertEquals(2, players.size());
        assertEquals(DataSource.toDataSource(activity, sound), shadowOf(players.get(1)).getDataSource());
        assertTrue(players.get(1).isPlaying());
        sdm.disconnect(this.scanner);
        AppLauncher.showFrames(activity, 100);
    }

    @Test
    public void aLostScannerIsNotifiedFoundAndConnectedAgainAndALowBatteryIsNotified() throws Exception {
        ShadowBuild.setModel("SG8108");   // its built-in barcode reader reports the device's battery level
        OutputStream scanner = connectScanner("00:11:22:33:44:07");
        PreferenceManager.getDefaultSharedPreferences(activity).edit()   // as the common settings store them
                .putBoolean("pref_alarm_out_of_range", true).putBoolean("pref_enable_batt", true)
                .putBoolean("pref_scan_and_connect_last_device", true).commit();
        // With pref_enable_batt on, a battery level of 15 leads to a notification on the
        // low-battery channel.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15));
        waitFor(() -> notified("SDM_Channel_low_battery"));
        scanner.close();   // out of range: the link is lost
        waitFor(() -> notified("SDM_Channel_out_of_range"));
        ShadowBluetoothDevice.reset();   // back in range: a new link to it
        // With reconnecting to the last device on, finding the same address again connects it
        // anew.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance(this.scanner)));
        waitFor(() -> activity.mConnectedDevices.get(this.scanner) != null);
        sdm.deinit();
    }

    private boolean notified(String channel) {
        // True once any posted notification uses the given channel id.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> channel.equals(n.getChannelId()));
    }

    @Test
    public void startConfigIntentResendsAConnectedScanfobItsSettings() throws Exception {
        connectScanner("00:11:22:33:44:05");
        // start_config with the scanner's address makes MobileGrid send its settings to that
        // scanner.
        activity.onNewIntent(new Intent(activity, MobileGrid.class).putExtra("com.garrobex.mobilegrid.start_config", true)
                .putExtra("com.garrobex.mobilegrid.adress", scanner));
        // 11 bytes is the length of CONST OFF plus CR LF; connectScanner already read the connect
        // questions, so only this reply is left.
        for (int i = 0; i < 200 && sentToScanner.available() < 11; i++) AppLauncher.showFrames(activity, 16);
        byte[] sent = new byte[sentToScanner.available()];
        sentToScanner.read(sent);
        assertEquals("CONST OFF\r\n", new String(sent));
        sdm.disconnect(scanner);
        AppLauncher.showFrames(activity, 100);
    }
}
