package com.garrobex.mobilegrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import com.garrobex.mobilegrid.ble.AdvertiserService;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

/**
 * BLE in the running app on Robolectric's Bluetooth LE shadows: FaceBeacon's scan list, a BLE
 * scanner's notified scans through the device manager (shown at MobileGrid's handler, message
 * 112), and advertising switched by the advertise option.
 */
@RunWith(HostRunner.class)
public class BleTest {
    /**
     * The standard Client Characteristic Configuration descriptor. Writing it turns notifications
     * or indications on.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private MobileGrid activity;
    private ActivityController<FaceBeacon> faceBeacon;
    private final SdmHandler sdm = SdmSingleton.getInstance();

    private MobileGrid startApp() throws Exception {
        activity = AppLauncher.start().get();
        // The shadow adapter is switched on after launch, so the scanning and connecting below
        // have an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return activity;
    }

    private static ScanResult seen(String address, String name, int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // No scan record and timestamp 0. Only the device name and rssi are shown in the list.
        return new ScanResult(device, null, rssi, 0);
    }

    private static ShadowBluetoothLeScanner leScanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    @After
    public void closeFaceBeacon() {
        // Ends the activity after each test so its scan does not carry into the next one. Null
        // when a test never opened it.
        if (faceBeacon != null) faceBeacon.pause().stop().destroy(); // its scan stops
    }

    /** FaceBeacon opened from MobileGrid's options menu, as the user does. */
    private FaceBeacon openFaceBeacon() {
        shadowOf(activity).clickMenuItem(R.id.face_beacon);
        // The menu click only records the intent; the activity is built from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        faceBeacon = Robolectric.buildActivity(FaceBeacon.class, intent).setup();
        FaceBeacon beacon = faceBeacon.get();
        // Frames let the list lay out its rows before they are read.
        AppLauncher.showFrames(beacon, 100);
        return beacon;
    }

    private static List<String> listed(FaceBeacon beacon) {
        // Only child views that are laid out are read, so this counts visible rows as "name rssi:
        // value".
        ListView list = beacon.findViewById(R.id.list_view_beacon);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.device_rssi)).getText());
        return rows;
    }

    @Test
    public void faceBeaconListsTheScannedDevicesAboveTheThreshold() throws Exception {
        startApp();
        // -15 is above the default -20 dBm threshold; -30 below it is left out.
        leScanner().addScanResult(seen("C0:11:22:33:44:01", "Badge near", -15));
        leScanner().addScanResult(seen("C0:11:22:33:44:02", "Badge far", -30));
        FaceBeacon beacon = openFaceBeacon();
        // threshold -20 dBm (the default 80)
        assertEquals(List.of("Badge near rssi: -15"), listed(beacon));
    }

    @Test
    public void theThresholdMovesOnAPhoneWithoutBluetooth() throws Exception {
        startApp();
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        FaceBeacon beacon = openFaceBeacon();
        android.widget.SeekBar slider = beacon.findViewById(R.id.SeekBar_rssi_threshold);
        // setProgress alone reports fromUser false, so the listener is also called with true, as a
        // drag does.
        slider.setProgress(50);
        beacon.OnSeekBarProgress.onProgressChanged(slider, 50, true);   // the user drags it
        // Progress 50 is shown as -50.
        assertEquals("Rssi threshold, dBi: -50", ((TextView) beacon.findViewById(R.id.text_rssi_threshold)).getText().toString());
    }

    @Test
    public void aScanEndsAndRestartsSoALaterDeviceIsListedAndASeenOneOnlyOnce() throws Exception {
        startApp();
        leScanner().addScanResult(seen("C0:11:22:33:44:03", "Badge A", -10));
        FaceBeacon beacon = openFaceBeacon();
        // Added after the scan began, so it is not listed at once.
        leScanner().addScanResult(seen("C0:11:22:33:44:04", "Badge B", -12));
        assertEquals(1, listed(beacon).size());
        // 10500 ms of frames lets the running scan end and a new one start. The new scan reports
        // both devices.
        AppLauncher.showFrames(beacon, 10500);
        assertEquals(List.of("Badge A rssi: -10", "Badge B rssi: -12"), listed(beacon));
        // One active scan means the ended scan was stopped, not left running beside the new one.
        assertEquals(1, leScanner().getActiveScans().size()); // the ended scan was stopped
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        // A writable descriptor on every characteristic, so the app can turn notifications or
        // indications on.
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** Connects a BLE scanner (device type 2) with the device manager; its GATT offers service. */
    private BluetoothGatt connectBleScanner(String address, BluetoothGattService service) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("BLE scanner");
        // Device type 2 asks the device manager for a BLE scanner; 0 is expected back.
        assertEquals(0, sdm.connect(address, "BLE scanner", 2));
        // The first GATT is the one connect opened.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service is added before the connection change, so discovery after connecting finds
        // it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Frames let discovery and descriptor writes run on the main looper.
        AppLauncher.showFrames(activity, 100);
        return gatt;
    }

    @Test
    public void aBleScannerConnectsAndItsNotifiedScanReachesMobileGrid() throws Exception {
        startApp();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), 0);
        BluetoothGattCharacteristic data = characteristic(service, "0000ffe1-0000-1000-8000-00805f9b34fb",
                BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGatt gatt = connectBleScanner("C0:11:22:33:44:10", service);
        assertEquals(3, activity.mConnectedDevices.get("C0:11:22:33:44:10").getDeviceState());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, data.getDescriptor(CCC).getValue());
        // The trailing CR is not part of the scan that reaches the handler: "4006381333931\r"
        // arrives as "4006381333931".
        data.setValue("4006381333931\r".getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        assertEquals(List.of("4006381333931"), AppLauncher.scansToHandler(activity, "C0:11:22:33:44:10", "4006381333931"));
        // Disconnects and lets it settle, so the link does not reach into the next test.
        sdm.disconnect("C0:11:22:33:44:10");
        AppLauncher.showFrames(activity, 100);
    }

    @Test
    public void everyNotifyingCharacteristicIsTurnedOnAndCommandsGoToTheWriteableOne() throws Exception {
        startApp();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"), 0);
        BluetoothGattCharacteristic command = characteristic(service, "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattCharacteristic scans = characteristic(service, "6e400003-b5a3-f393-e0a9-e50e24dcca9e",
                BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic status = characteristic(service, "6e400004-b5a3-f393-e0a9-e50e24dcca9e",
                BluetoothGattCharacteristic.PROPERTY_INDICATE);
        BluetoothGatt gatt = connectBleScanner("C0:11:22:33:44:11", service);
        // A notify characteristic gets the notification value, an indicate one the indication
        // value.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, scans.getDescriptor(CCC).getValue());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, status.getDescriptor(CCC).getValue());
        assertEquals(0, sdm.sendScanCommand("C0:11:22:33:44:11"));
        // Commands go only to the characteristic with the write property, as "SCAN" with CR LF.
        assertArrayEquals("SCAN\r\n".getBytes(), shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals("SCAN\r\n".getBytes(), command.getValue());
        sdm.disconnect("C0:11:22:33:44:11");
        AppLauncher.showFrames(activity, 100);
    }

    @Test
    public void aBleScannerThatDropsOutLeavesTheConnectedList() throws Exception {
        startApp();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), 0);
        characteristic(service, "0000ffe1-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:12");
        connectBleScanner("C0:11:22:33:44:12", service);
        // status 8: the link timed out
        shadowOf(device).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
        AppLauncher.showFrames(activity, 100);
        // After the drop the device leaves the connected list but stays known to the device
        // manager.
        assertEquals(null, activity.mConnectedDevices.get("C0:11:22:33:44:12"));
        assertEquals(4, sdm.getKnownDeviceList().get("C0:11:22:33:44:12").getDeviceState());
        // Disconnecting a device that already dropped gives 7, not 0.
        assertEquals(7, sdm.disconnect("C0:11:22:33:44:12"));
    }

    private Intent startedAdvertiser() {
        // Drains the started-services queue. Other services are consumed and skipped, and null
        // means none was an AdvertiserService.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (AdvertiserService.class.getName().equals(intent.getComponent().getClassName())) return intent;
        return null;
    }

    @Test
    public void advertisingStartsWithTheOptionOnAndStopsWhenTheOptionsTurnItOff() throws Exception {
        // Committed before launch, because the app reads these options as it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("advertise_enable", true).putString("advertise_value", "MG-Dock-3").commit();
        startApp();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Intent started = startedAdvertiser();
        // The adapter is renamed to the advertise value before advertising starts.
        assertEquals("MG-Dock-3", adapter.getName());
        // The started service is built from its intent, so its own start code runs.
        Robolectric.buildService(AdvertiserService.class, started).create();
        assertTrue(shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getIncludeDeviceName());

        // the options screen returns (request 5) with the option off
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("advertise_enable", false).commit();
        // Request 5 with the option now off must stop the advertiser service.
        activity.onActivityResult(5, Activity.RESULT_OK, null);
        assertEquals(AdvertiserService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void advertisingThatRunsTenMinutesEndsAndMobileGridSaysItTimedOut() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("advertise_enable", true).commit();
        startApp();
        AdvertiserService service = Robolectric.buildService(AdvertiserService.class, startedAdvertiser()).create().get();
        AppLauncher.showFrames(activity, 100);
        // Ten minutes of main-looper time let the service's timeout run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(10));
        assertEquals("BLE advertising timed out.", ShadowToast.getTextOfLatestToast().trim());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The main activity's advertise flag is cleared, so it matches the stopped service.
        assertEquals(false, activity.bAdvertiseEnabled);
    }
}
