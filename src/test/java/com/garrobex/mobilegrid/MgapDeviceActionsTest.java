/*
 * Runs profiles of capture, device, external-app and network actions on a HID scan and checks what
 * they start, send or set. A scanner is connected through the device manager singleton over
 * Robolectric's Bluetooth shadows, and the bytes the app writes to its socket are read back.
 * Screens are taken from the shadow's started-activity queue and answered by calling
 * onActivityResult directly. An external app is registered with the shadow package manager, and a
 * CloudStandIn server serves a lookup answer from a JSON file. The app and address fields carry
 * what stop needs to disconnect the scanner and stop the engine after each test.
 */
package com.garrobex.mobilegrid;

import static com.garrobex.mobilegrid.MgapJobsTest.action;
import static com.garrobex.mobilegrid.MgapJobsTest.await;
import static com.garrobex.mobilegrid.MgapJobsTest.awaitVariable;
import static com.garrobex.mobilegrid.MgapJobsTest.scan;
import static com.garrobex.mobilegrid.MgapJobsTest.startWithProfiles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import com.garrobex.bluetoothlib.BluetoothThread;
import com.garrobex.cloudstandin.CloudStandIn;
import com.garrobex.mobilegrid.mgap.BaseAction;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** Device, capture, external-app and network actions run by a profile on a HID scan. */
@RunWith(HostRunner.class)
public class MgapDeviceActionsTest {
    /**
     * The started activity, shared by the helpers and by stop.
     */
    private MobileGrid app;
    /**
     * The connected scanner's address; null when there is nothing left for stop to disconnect.
     */
    private String address;

    /** A profile on HID scans only (a camera scan comes in as device 1 and starts nothing). */
    static String profile(String... actions) {
        // The profile's name is always "P".
        return "{\"name\":\"P\",\"platform\":\"Android\",\"event\":\"scan:device1=0,hid=1\",\"actions\":["
                + String.join(",", actions) + "]}";
    }

    /** The next screen MobileGrid starts. */
    static Intent nextStarted(MobileGrid activity) {
        // A one-element array lets the lambda hand the intent back.
        Intent[] next = new Intent[1];
        await(activity, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Connects a scanner as the device manager does (Robolectric's Bluetooth); returns what it is sent. */
    private InputStream connectScanner(String addr) throws Exception {
        // Recorded first so stop disconnects the scanner even if a later step fails.
        address = addr;
        // The device manager outlives a test's app: a scanner another test left connected would be
        // device 0, where the send and scan commands go.
        List<String> left = new java.util.ArrayList<>();
        for (SioDevice device : app.mConnectedDevices) left.add(device.getDeviceAddr());
        for (String other : left) {
            SdmSingleton.getInstance().disconnect(other);
            app.mConnectedDevices.remove(other);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice scanner = ShadowBluetoothDevice.newInstance(addr);
        shadowOf(scanner).setName("Scanfob 2006");
        // The test reads this socket's output sink below to see what the app writes to the
        // scanner.
        BluetoothSocket socket = scanner.createRfcommSocketToServiceRecord(BluetoothThread.SPP_UUID);
        assertEquals(0, SdmSingleton.getInstance().connect(addr, "Scanfob 2006", 0));
        // Waits until the app lists the scanner among its connected devices.
        await(app, () -> app.mConnectedDevices.get(addr) != null);
        AppLauncher.showFrames(app, 100);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // readNBytes blocks until the handshake bytes arrive and discards them, so callers see
        // only what the profile sends.
        sink.readNBytes("SN\r\nFW\r\n".length());   // the device manager's questions on connecting
        return sink;
    }

    /** What the scanner was sent, once n bytes came. */
    private byte[] received(InputStream sink, int n) throws Exception {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Drains the bytes that are available on each poll, until at least n have come or the wait
        // gives up.
        await(app, () -> {
            try {
                while (sink.available() > 0) got.write(sink.read());
            } catch (java.io.IOException e) {
                // Wrapped because a BooleanSupplier cannot throw a checked exception.
                throw new RuntimeException(e);
            }
            return got.size() >= n;
        });
        return got.toByteArray();
    }

    @After
    public void stop() {
        // Disconnects only a scanner the test left connected.
        if (address != null) SdmSingleton.getInstance().disconnect(address);
        if (app != null) AppLauncher.showFrames(app, 100);
        new MgapJobsTest().stopEngine();
    }

    @Test
    public void captureActionsOpenTheirScreensOneAfterTheOther() throws Exception {
        // Each action's screen must be answered before the next one opens.
        app = startWithProfiles(profile(
                action("IMAGE-TAKE", "width", "640", "height", "480", "name_suffix", "part"),
                action("SIGNATURE-CAPTURE", "file_name", "sign", "confirmation", "Received by", "format", "png", "row", "2", "col", "3"),
                action("CAMERA-SCAN"),
                action("TRIGGER-SCAN")));
        // The scanner receives the TRIGGER-SCAN command at the end.
        InputStream sink = connectScanner("00:11:22:33:44:31");
        scan(app, "A100");
        Intent camera = nextStarted(app);
        assertEquals(CameraViewActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(640, camera.getIntExtra("width", 0));
        // name_suffix "part" gives a file name ending in _part.jpg.
        assertTrue(camera.getStringExtra("com.garrobex.mobilegrid.filename").endsWith("_part.jpg"));
        // A cancelled result under request code 22 still lets the profile go on.
        app.onActivityResult(22, Activity.RESULT_CANCELED, null);   // back from the camera: the profile goes on
        Intent signature = nextStarted(app);
        assertEquals(SignatureViewActivity.class.getName(), signature.getComponent().getClassName());
        // file_name and format combine as sign.png.
        assertEquals("sign.png", signature.getStringExtra("com.garrobex.mobilegrid.filename"));
        assertEquals("Received by", signature.getStringExtra("confirmation"));
        assertEquals(3, signature.getIntExtra("col", 0));
        app.onActivityResult(24, Activity.RESULT_CANCELED, null);
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", nextStarted(app).getComponent().getClassName());
        // Returns a scan result under request code 49374; the app reports format and value in a
        // toast.
        app.onActivityResult(49374, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertEquals("Scanned [EAN_13]: 4006381333931", ShadowToast.getTextOfLatestToast());
        // The six bytes SCAN\r\n are what the trigger sends.
        assertEquals("SCAN\r\n", new String(received(sink, 6), StandardCharsets.US_ASCII));   // the trigger
    }

    @Test
    public void deviceActionsSendToTheConnectedScannerThenDisconnectIt() throws Exception {
        // With hex "1" the data string becomes raw bytes; WRITE-USER-DATA sends a text command,
        // and CONNECT with "0" disconnects.
        app = startWithProfiles(profile(
                action("SEND-DATA", "data", "1B 5A 0D", "hex", "1"),
                action("WRITE-USER-DATA", "data", "USR42"),
                action("CONNECT", "connect", "0")));   // no address: the scanner connected first
        InputStream sink = connectScanner("00:11:22:33:44:32");
        scan(app, "A100");
        // Waits for 3 + 15 = 18 bytes: the three raw bytes, then the write command.
        byte[] sent = received(sink, 3 + "WRITE 1 USR42\r\n".length());
        assertArrayEquals(new byte[] {0x1B, 0x5A, 0x0D}, java.util.Arrays.copyOf(sent, 3));
        assertEquals("WRITE 1 USR42\r\n", new String(sent, 3, sent.length - 3, StandardCharsets.US_ASCII));
        // The scanner leaves mConnectedDevices once CONNECT disconnects it.
        await(app, () -> app.mConnectedDevices.get("00:11:22:33:44:32") == null);
        // Already disconnected, so stop skips it.
        address = null;
    }

    @Test
    public void externalAppsAndVinLookUp() throws Exception {
        // Used as the scan and as the name of the file the server returns for it.
        String vin = "1HGCM82633A004352";
        Path dir = Files.createTempDirectory("cloud");
        Files.createDirectories(dir.resolve("vin"));
        // The server answers with this JSON; the action copies its fields into vin_ variables, for
        // example make into vin_make.
        Files.write(dir.resolve("vin/" + vin + ".json"),
                "{\"made_in\":\"United States\",\"make\":\"Honda\",\"model\":\"Accord\",\"year\":\"2003\",\"trim\":\"EX\"}".getBytes(StandardCharsets.UTF_8));
        ComponentName other = new ComponentName("com.example.scale", "com.example.scale.Main");
        // Registers an activity with a MAIN/LAUNCHER filter so the package has something for
        // LAUNCH-APP to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, launcher);
        CloudStandIn server = new CloudStandIn(dir, "demo", "secret").start();
        try {
            app = startWithProfiles(profile(
                    action("API-BROADCAST", "intent_action", "com.example.SCAN", "extra_name", "vin"),
                    action("LAUNCH-APP", "package", "com.example.scale"),
                    action("OPEN-URL", "url", "vendor.example/manual"),
                    action("SEND-SMS", "phone", "5550100"),
                    action("VINAUDIT")));
            scan(app, vin);
            // VINAUDIT runs last, so once vin_make is set the other actions have run.
            assertEquals("Honda", awaitVariable(app, "vin_make"));
            assertEquals("2003", BaseAction.getVariable("vin_year"));
            // A field absent from the answer is set to an empty string.
            assertEquals("", BaseAction.getVariable("vin_condition"));   // not in the service's answer
            AppLauncher.showFrames(app, 100);
            List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // API-BROADCAST sends the scan in the extra named vin.
            Intent broadcast = broadcasts.stream().filter(i -> "com.example.SCAN".equals(i.getAction())).findFirst().orElse(null);
            assertNotNull(broadcast);
            assertEquals(vin, broadcast.getStringExtra("vin"));
            List<Intent> started = new java.util.ArrayList<>();
            // Drains the whole queue; add(0, i) reverses the order, and only membership is
            // checked.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);
            assertTrue(started.stream().anyMatch(i -> other.equals(i.getComponent())));
            assertTrue(started.stream().anyMatch(i -> "https://vendor.example/manual".equals(i.getDataString())));
            Intent sms = started.stream().filter(i -> "sms:5550100".equals(i.getDataString())).findFirst().orElse(null);
            // The SMS body is the scanned data.
            assertEquals(vin, sms.getStringExtra("sms_body"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void badParametersSkipTheirActionAndTheProfileGoesOn() throws Exception {
        // "wide" is not a number, so IMAGE-TAKE is skipped and VINAUDIT still runs.
        app = startWithProfiles(profile(
                action("IMAGE-TAKE", "width", "wide"),
                action("VINAUDIT")));
        scan(app, "NOT-A-VIN");
        // The scan is not a VIN, so no lookup happens and vin_make is empty.
        assertEquals("", awaitVariable(app, "vin_make"));   // no VIN: nothing asked, nothing known
        AppLauncher.showFrames(app, 100);
        // String.valueOf turns a missing component into "null", so intents with no component also
        // pass the check.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )   // no camera opened
            assertNotEquals(CameraViewActivity.class.getName(), String.valueOf(i.getComponent() != null ? i.getComponent().getClassName() : null));
    }
}
