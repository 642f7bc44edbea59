/*
 * Drives the device manager's screens through Robolectric the way a user would: each test launches
 * MobileGrid, opens a screen with a drawer item or an options-menu item, follows the started
 * intent with next(), then taps preference rows, dialog buttons and views. A scanner is simulated
 * through one Bluetooth socket's shadow: sink collects what the app writes to it and feeder
 * supplies the lines it answers with. connectFromDeviceManager fills the shared fields ADDRESS,
 * app, scanner, sink and feeder, and the @After method relies on ADDRESS and app. Because the link
 * runs on its own thread in real time, waits combine shown frames with real sleeps.
 */
package com.garrobex.mobilegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;
import com.garrobex.bluetoothlib.BluetoothThread;
import com.garrobex.serialdevicemanager.DeviceListActivity;
import com.garrobex.serialdevicemanager.DeviceManagerActivity;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.google.android.material.navigation.NavigationView;
import java.io.InputStream;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** The device manager's screens opened where the app opens them, used as a user would. */
@RunWith(HostRunner.class)
public class DeviceManagerScreensTest {
    /** One scanner a test: the device manager outlives a test's app. */
    private String ADDRESS;
    private MobileGrid app;
    private BluetoothDevice scanner;
    /**
     * Read by sent(); reading consumes the bytes, so each call returns only what was written after
     * the previous one.
     */
    private InputStream sink;
    /**
     * Bytes written and flushed here reach the app as if the scanner had sent them.
     */
    private java.io.OutputStream feeder;

    /**
     * ADDRESS stays null in tests that connect no scanner, so only those that connected one
     * disconnect it; 100 ms of frames are then shown on the app.
     */
    @org.junit.After
    public void disconnect() {
        if (ADDRESS != null) SdmSingleton.getInstance().disconnect(ADDRESS);
        AppLauncher.showFrames(app, 100);
    }

    /**
     * Polls up to 500 times, showing 16 ms of frames and sleeping 10 ms each round, so at least
     * about 5 s of real time passes before the final assertion fails the test instead of letting
     * it go on.
     */
    private void waitFor(Activity activity, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            AppLauncher.showFrames(activity, 16);
            Thread.sleep(10); // the link connects on its own thread, in real time
        }
        assertTrue(done.getAsBoolean());
    }

    /** The screen the activity (or, with null, the app's context) started last, created and shown. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Activity from) throws Exception {
        // With null the intent is taken from the application's shadow, which is where the drawer
        // items' screens are found; each call consumes the intent it returns.
        Intent intent = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component, so the caller gets the real screen type;
        // the unchecked cast trusts the caller's T.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the screen through create, start, resume and making it visible, the same
        // intent becoming its getIntent().
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Runs the navigation menu item's action directly, without opening the drawer, then shows 100
     * ms of frames.
     */
    private void drawer(int item) {
        ((NavigationView) app.findViewById(com.garrobex.mobilegrid.R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppLauncher.showFrames(app, 100);
    }

    private static PreferenceFragment fragment(Activity activity) {
        // The library's content id is tried first and android.R.id.content second, so either
        // container is handled.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        return fragment != null ? fragment : (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** A tap on the preference's row. */
    private static void click(PreferenceFragment fragment, String key) {
        // Scans every row of the root adapter and clicks each one whose key matches, by position,
        // with no parent or view passed.
        PreferenceScreen screen = fragment.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
            if (key.equals(((android.preference.Preference) screen.getRootAdapter().getItem(i)).getKey()))
                screen.onItemClick(null, null, i, 0);
    }

    /** Types the text into an edit-text preference's dialog and presses OK. */
    private static void type(PreferenceFragment fragment, String key, String text) {
        // The click opens the preference's dialog, so getEditText() and getDialog() are live
        // before the text is set.
        click(fragment, key);
        EditTextPreference pref = (EditTextPreference) fragment.findPreference(key);
        pref.getEditText().setText(text);
        ((AlertDialog) pref.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's posted work so the saved value and any summary are updated before
        // the caller checks them.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private DeviceManagerActivity connectFromDeviceManager(String address) throws Exception {
        return connectFromDeviceManager(address, "Scanfob 2006");
    }

    /** App started, drawer "Device manager", the scanner discovered through the menu and connected with a tap. */
    private DeviceManagerActivity connectFromDeviceManager(String address, String name) throws Exception {
        // ADDRESS is set first, so the @After method disconnects even when a later step fails.
        ADDRESS = address;
        app = AppLauncher.start().get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scanner = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);   // the adapter knows its name
        shadowOf(scanner).setName(name);
        // sink and feeder come from this socket's shadow, giving the test both directions of the
        // scanner's link.
        BluetoothSocket socket = scanner.createRfcommSocketToServiceRecord(BluetoothThread.SPP_UUID);
        sink = shadowOf(socket).getOutputStreamSink();
        feeder = shadowOf(socket).getInputStreamFeeder();
        drawer(com.garrobex.mobilegrid.R.id.menu_device_manager);
        DeviceManagerActivity manager = next(null);
        // Menu item 1 starts the device list for a result; the intent is only peeked, because
        // next(manager) consumes it and receiveResult needs it later as the request.
        shadowOf(manager).clickMenuItem(1);
        Intent discover = shadowOf(manager).peekNextStartedActivityForResult().intent;
        DeviceListActivity list = next(manager);
        // ACTION_FOUND puts the scanner into the list and DISCOVERY_FINISHED ends the search; the
        // frames then let the list show it.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scanner));
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppLauncher.showFrames(list, 100);
        ListView found = list.findViewById(android.R.id.list);
        // Row 0 is the scanner, the only device found.
        shadowOf(found).performItemClick(0);
        // Hands the list's result code and intent back to the manager, as Android does when the
        // list finishes.
        shadowOf(manager).receiveResult(discover, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor(manager, () -> row(manager, address).equals("Connected"));
        assertEquals("SN\r\nFW\r\n", sent(manager, 8));   // asked for its serial number and firmware version
        return manager;
    }

    /** The state shown in the device's row. */
    private static String row(DeviceManagerActivity manager, String address) {
        // Frames are shown first so the adapter reflects the latest state before the row is read.
        ListView list = manager.findViewById(android.R.id.list);
        AppLauncher.showFrames(manager, 16);
        TextView state = rowView(list, address).findViewById(R.id.device_rssi);
        // A row without that view, such as the bare View rowView returns for an unlisted address,
        // reads as "".
        return state == null ? "" : state.getText().toString();
    }

    /**
     * Linear search of the adapter's SioDevice items by address; -1 when none matches.
     */
    private static int position(ListView list, String address) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (address.equals(((com.garrobex.serialdevicemanager.devicemanager.SioDevice) list.getAdapter().getItem(i)).getDeviceAddr()))
                return i;
        return -1;
    }

    /** The device's row as the list shows it. */
    private static android.view.View rowView(ListView list, String address) {
        int i = position(list, address);
        // A bare View keeps callers free of null when the address is not listed.
        return i < 0 ? new android.view.View(list.getContext()) : list.getAdapter().getView(i, null, list);
    }

    private void longTap(ListView list) {
        // Calls the long-click listener directly with the row's view and position; the tests then
        // pick up the settings screen it starts.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, ADDRESS), position(list, ADDRESS), 0);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** What the app wrote to the scanner since the last call (waits up to 2 s for length bytes). */
    private String sent(Activity activity, int length) throws Exception {
        // 120 rounds of 16 ms frames is about 1.9 s; the loop then reads whatever is there, so a
        // short write shows up as a failed comparison with the partial text.
        for (int i = 0; i < 120 && sink.available() < length; i++) AppLauncher.showFrames(activity, 16);
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }

    /**
     * Tapping a connected row disconnects it: the row turns "Disconnected" and the device manager
     * keeps no entry for the address.
     */
    @Test
    public void deviceManagerConnectsADiscoveredScannerAndATapDisconnectsIt() throws Exception {
        DeviceManagerActivity manager = connectFromDeviceManager("00:11:22:33:44:80");
        ListView list = manager.findViewById(android.R.id.list);
        list.performItemClick(rowView(list, ADDRESS), position(list, ADDRESS), 0);
        waitFor(manager, () -> row(manager, ADDRESS).equals("Disconnected"));
        assertEquals(null, SdmSingleton.getInstance().getConnectedDeviceList().get(ADDRESS));
    }

    @Test
    public void deviceSettingsAreSavedToTheDeviceAndAnAfiIsWrittenThroughIt() throws Exception {
        DeviceManagerActivity manager = connectFromDeviceManager("00:11:22:33:44:81");
        longTap(manager.findViewById(android.R.id.list));
        Activity settings = next(manager);
        // Ticking constant read and leaving with back sends "CONST ON\r\n", 10 bytes, and stores
        // the flag in the scanner's settings.
        click(fragment(settings), "pref_rfid_constant_read");
        settings.onBackPressed();
        assertEquals("CONST ON\r\n", sent(manager, 10));
        assertTrue(SdmSingleton.getInstance().getScannerSettings(ADDRESS).rfid_constant_read);

        // Rebuilt from the same intent, the screen shows the saved checkbox state.
        settings = Robolectric.buildActivity(settings.getClass(), settings.getIntent()).setup().get();
        assertTrue(((android.preference.CheckBoxPreference) fragment(settings).findPreference("pref_rfid_constant_read")).isChecked());
        click(fragment(settings), "pref_write_afi");
        Activity afi = next(settings);
        ((TextView) afi.findViewById(R.id.edt)).setText("9A");
        afi.findViewById(R.id.btnWriteAfi).performClick();
        AppLauncher.showFrames(afi, 100);
        assertEquals("AFI 9A\r\n", sent(afi, 8));
        assertEquals("Write AFI successful", message(ShadowDialog.getLatestDialog()));
        // with the link gone the write fails
        SdmSingleton.getInstance().disconnect(ADDRESS);
        AppLauncher.showFrames(afi, 100);
        afi.findViewById(R.id.btnWriteAfi).performClick();
        AppLauncher.showFrames(afi, 100);
        assertEquals("Write AFI failed", message(ShadowDialog.getLatestDialog()));
    }

    /**
     * Values typed into the data-modification and data-filter screens are kept: the clip value
     * shows as "Value: 2" after reopening, and with tag type filters on, only A100, the blocked
     * value, is filtered.
     */
    @Test
    public void scanModificationAndDataFilterItemsStoreWhatTheirReadersUse() throws Exception {
        app = AppLauncher.start().get();
        drawer(com.garrobex.mobilegrid.R.id.nav_data_modification_option_menu);
        Activity modification = next(null);
        type(fragment(modification), "clip_at_start_sdm", "2");
        modification.onBackPressed();
        assertTrue(modification.isFinishing());
        modification = Robolectric.buildActivity(modification.getClass(), modification.getIntent()).setup().get();
        assertEquals("Value: 2", fragment(modification).findPreference("clip_at_start_sdm").getSummary().toString());

        drawer(com.garrobex.mobilegrid.R.id.nav_data_filter_option_menu);
        Activity filter = next(null);
        click(fragment(filter), "pref_tag_type_filters_enable_sdm");
        type(fragment(filter), "pref_add_block_filter_sdm", "A100");
        assertTrue(SdmSingleton.getInstance().isScanFilteredByFilterTable("A100"));
        assertTrue(!SdmSingleton.getInstance().isScanFilteredByFilterTable("B200"));
    }

    /**
     * With filter by length on and its length cleared to "", A100 still passes the filter.
     */
    @Test
    public void aClearedScanLengthLetsScansThrough() throws Exception {
        app = AppLauncher.start().get();
        drawer(com.garrobex.mobilegrid.R.id.nav_data_filter_option_menu);
        Activity filter = next(null);
        click(fragment(filter), "pref_tag_enable_filter_by_length");
        type(fragment(filter), "pref_allow_length_equals", "");
        assertTrue(!SdmSingleton.getInstance().isScanFiltered("A100"));
    }

    /**
     * Both devices are bonded, but only the fob's box is ticked, so the button counts 1 and only
     * its bond is removed.
     */
    @Test
    public void unpairRemovesTheBondsOfTheTickedScanfobsOnly() throws Exception {
        app = AppLauncher.start().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice fob = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0A");
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0B");
        shadowOf(fob).setName("Scanfob 2006");
        shadowOf(phone).setName("Phone");
        shadowOf(fob).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(fob).setCreatedBond(true);
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new java.util.LinkedHashSet<>(Set.of(fob, phone)));
        drawer(com.garrobex.mobilegrid.R.id.menu_device_manager);
        DeviceManagerActivity manager = next(null);
        // Menu item 3 opens the unpair screen.
        shadowOf(manager).clickMenuItem(3);
        Activity unpair = next(manager);
        unpair.findViewById(R.id.checkBoxScanfob).performClick();
        assertEquals("Unpair (1)", ((TextView) unpair.findViewById(R.id.btnUnpair)).getText().toString());
        unpair.findViewById(R.id.btnUnpair).performClick();
        assertEquals(BluetoothDevice.BOND_NONE, fob.getBondState());
        assertEquals(BluetoothDevice.BOND_BONDED, phone.getBondState());
    }

    /**
     * Worked numbers: 0026073 is 28 bits, 0000 0000 0010 0110 0000 0111 0011; 12345 is
     * 11000000111001 in 14 bits, found at index 13 counted from 0 at the left; bits 11 and 12 are
     * zeros, so taking them gives start 11 and length 16, which the profile then holds with bit
     * type 26. 99999 has no match.
     */
    @Test
    public void pacWizardFindsTheBadgeBitsInACardReadAndSavesThemToTheProfile() throws Exception {
        DeviceManagerActivity manager = connectFromDeviceManager("00:11:22:33:44:82");
        longTap(manager.findViewById(android.R.id.list));
        Activity settings = next(manager);
        click(fragment(settings), "pref_pac_wizard");
        Activity wizard = next(settings);
        // a 26-bit card: parity, facility 1, badge 12345, parity (two pad bits before, 7 hex digits)
        feeder.write("26-bit,0026073\r\n".getBytes());
        feeder.flush();
        waitFor(wizard, () -> ((TextView) wizard.findViewById(R.id.edt_raw_pac)).getText().toString().equals("0026073"));
        TextView result = wizard.findViewById(R.id.result);
        ((TextView) wizard.findViewById(R.id.edt_dec_value)).setText("99999");
        wizard.findViewById(R.id.btnCalculate).performClick();
        assertEquals("Match not found. Verify badge number entered", result.getText().toString());
        ((TextView) wizard.findViewById(R.id.edt_dec_value)).setText("12345");
        wizard.findViewById(R.id.btnCalculate).performClick();
        AppLauncher.showFrames(wizard, 100);
        assertEquals("Start bit: 13, bit length: 14", result.getText().toString());
        // the two zeros before the match belong to the badge: apply them
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppLauncher.showFrames(wizard, 100);
        assertEquals("Start bit: 11, bit length: 16", result.getText().toString());
        wizard.findViewById(R.id.btnSetSettings).performClick();
        assertTrue(wizard.isFinishing());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(wizard);   // as Android pauses it: lines are scans again
        String profile = wizard.getSharedPreferences("SDM-prefs", 0).getString("pacs_profile", "");
        assertTrue(profile, profile.matches(".*\"bit_type\":26.*\"start_bit\":\"11\".*") && profile.contains("\"bit_count\":\"16\""));
    }

    @Test
    public void commonSettingsShowTheVibrationOfTheDeviceManagersOutOfRangeChannel() throws Exception {
        // The screen is kept as an ActivityController so pause and resume can be driven after the
        // channel changes.
        app = AppLauncher.start().get();
        drawer(com.garrobex.mobilegrid.R.id.menu_device_manager);
        DeviceManagerActivity manager = next(null);
        shadowOf(manager).clickMenuItem(2);
        Intent toCommon = shadowOf(manager).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<?> common =
                Robolectric.buildActivity(Class.forName(toCommon.getComponent().getClassName()).asSubclass(Activity.class), toCommon).setup();
        click(fragment((Activity) common.get()), "pref_alarm_out_of_range");   // the alarm on shows its sound and vibration
        android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
        android.app.NotificationChannel channel = notifications.getNotificationChannel("SDM_Channel_out_of_range");
        // Vibration is changed on the system's channel, not in the preference, so the ticked
        // checkbox after pause and resume comes from the channel.
        channel.enableVibration(true);   // as the user turns it on in the channel's system settings
        notifications.createNotificationChannel(channel);
        common.pause().resume();
        assertTrue(((android.preference.CheckBoxPreference) fragment((Activity) common.get())
                .findPreference("pref_alarm_out_of_range_vibrate")).isChecked());
    }

    /**
     * The first scan comes in while vibrate on scan is off and gives 0 ms; after it is ticked in
     * the common settings (menu item 2), the next scan gives 250 ms. Each scan adds one grid row,
     * hence the counts past 1 and 2.
     */
    @Test
    public void vibrateOnScanTickedInTheCommonSettingsVibratesOnTheNextScan() throws Exception {
        DeviceManagerActivity manager = connectFromDeviceManager("00:11:22:33:44:85");
        android.os.Vibrator vibrator = app.getSystemService(android.os.Vibrator.class);
        feeder.write("V100\r\n".getBytes());
        feeder.flush();
        waitFor(app, () -> app.m_Grid.getRowCount() > 1);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());   // off: no vibration
        shadowOf(manager).clickMenuItem(2);
        click(fragment(next(manager)), "pref_vibrate_on_scan");
        feeder.write("V200\r\n".getBytes());
        feeder.flush();
        waitFor(app, () -> app.m_Grid.getRowCount() > 2);
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }

    /**
     * A scan arriving before the serial is known makes the app send "SN\r\n"; the SN and FW
     * answers then add no rows, so B200 lands in row 2, and the version shows as a toast from the
     * options menu.
     */
    @Test
    public void theScannersSerialNumberAndFirmwareVersionReachTheApp() throws Exception {
        connectFromDeviceManager("00:11:22:33:44:86");
        feeder.write("A100\r\n".getBytes());
        feeder.flush();
        assertEquals("SN\r\n", sent(app, 4));   // a scan while its serial is unknown asks again
        feeder.write("SN SF-0042\r\nFW 2.10\r\nB200\r\n".getBytes());
        feeder.flush();
        waitFor(app, () -> app.m_Grid.getRowCount() > 2);
        assertEquals("B200", app.m_Grid.getRow(2)[1]);   // the answers are no scans
        assertEquals("SF-0042", app.m_strScannerSN);   // what its uploads are named by
        assertEquals("SF-0042", SdmSingleton.getInstance().getSN(ADDRESS));
        app.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(com.garrobex.mobilegrid.R.id.btnFWVersion));
        assertEquals("2.10", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** On a tablet with a built-in reader, the device manager's menu item of reader 1 picked. */
    private DeviceManagerActivity builtInReader1Picked() throws Exception {
        // The Juno_T41 model gives the device manager its built-in reader items.
        org.robolectric.shadows.ShadowBuild.setModel("Juno_T41");
        app = AppLauncher.start().get();
        drawer(com.garrobex.mobilegrid.R.id.menu_device_manager);
        DeviceManagerActivity manager = next(null);
        shadowOf(manager).clickMenuItem(10);   // Built-in reader 1
        return manager;
    }

    /**
     * Picking list item 1 in the region dialog shows "Europe (ETSI)" as the preference's summary.
     */
    @Test
    public void regionPickedInABuiltInReadersSettingsShowsAsItsSummary() throws Exception {
        DeviceManagerActivity manager = builtInReader1Picked();
        Activity reader = next(manager);
        click(fragment(reader), "pref_region_sdm");
        Dialog regions = ShadowDialog.getLatestDialog();
        shadowOf(((AlertDialog) regions).getListView()).performItemClick(1);
        regions.dismiss();   // the list preference posts this to the dialog's window
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("Europe (ETSI)", fragment(reader).findPreference("pref_region_sdm").getSummary().toString());
    }

    /**
     * The reader's settings screen goes through its whole lifecycle to destroy before the static
     * sendWriteResult(true) is called, so the result comes with no screen open and no "Success"
     * toast appears.
     */
    @Test
    public void aWriteResultAfterTheBuiltInReadersSettingsClosedIsOnlyLogged() throws Exception {
        DeviceManagerActivity manager = builtInReader1Picked();
        Intent toReader = shadowOf(manager).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(toReader.getComponent().getClassName()).asSubclass(Activity.class), toReader)
                .setup().pause().stop().destroy();
        com.garrobex.serialdevicemanager.BuildInReaderSettingsFragment.sendWriteResult(true);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(!"Success".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));   // no screen to tell
    }

    /** The scanner connected, its settings' RS4 item tapped: the screen, which has sent RS4 GET. */
    private Activity rs4Screen(String address) throws Exception {
        // Opening the RS4 screen sends "RS4 GET\r\n", 9 bytes, which sent() consumes here.
        DeviceManagerActivity manager = connectFromDeviceManager(address);
        longTap(manager.findViewById(android.R.id.list));
        Activity settings = next(manager);
        click(fragment(settings), "pref_rs4_config");
        Activity rs4 = next(settings);
        assertEquals("RS4 GET\r\n", sent(rs4, 9));
        return rs4;
    }

    @Test
    public void rs4ScreenReadsTheReadersCredentialTypes() throws Exception {
        Activity rs4 = rs4Screen("00:11:22:33:44:84");
        feeder.write("RS4 101000001\r\n".getBytes());   // ISO 14443A, FeliCa, config cards
        feeder.flush();
        android.preference.CheckBoxPreference felica = (android.preference.CheckBoxPreference) fragment(rs4).findPreference("pref_sdm_rs4_felica");
        waitFor(rs4, felica::isChecked);
        assertTrue(((android.preference.CheckBoxPreference) fragment(rs4).findPreference("pref_sdm_rs4_config_cards")).isChecked());
        // Digit 2 of the reply is 0, and ISO 14443B is unticked.
        assertTrue(!((android.preference.CheckBoxPreference) fragment(rs4).findPreference("pref_sdm_rs4_iso14443b")).isChecked());
    }

    @Test
    public void rs4ScreensWriteSendsTheChangedCredentialTypes() throws Exception {
        Activity rs4 = rs4Screen("00:11:22:33:44:85");
        // No RS4 reply is fed here, so ticking ISO 14443B is the only change and the sent mask is
        // 010000000, digit 2 set: "RS4 SET 010000000\r\n" is 19 bytes.
        click(fragment(rs4), "pref_sdm_rs4_iso14443b");
        shadowOf(rs4).clickMenuItem(1);   // Write
        assertEquals("RS4 SET 010000000\r\n", sent(rs4, 19));
    }

    @Test
    public void writeFdxHdxSendsTheTagToAnIdChampDx1() throws Exception {
        // The name starting "idChamp DX1" is what the settings screen is reached with here, with
        // its DX1 write item.
        DeviceManagerActivity manager = connectFromDeviceManager("00:11:22:33:44:86", "idChamp DX1 0042");
        longTap(manager.findViewById(android.R.id.list));
        Activity settings = next(manager);
        click(fragment(settings), "pref_write_dx1");
        Activity dx1 = next(settings);
        ((TextView) dx1.findViewById(R.id.edtNationalID)).setText("000000000001");
        dx1.findViewById(R.id.btn_write_hdx_tag).performClick();   // country 999, bit status 1, data block 000000
        assertTrue(dx1.isFinishing());
        // The write screen finished with its result; handing it back to the settings screen is
        // what leads to the 33-byte DX1 line being sent.
        shadowOf(settings).receiveResult(dx1.getIntent(), shadowOf(dx1).getResultCode(), shadowOf(dx1).getResultIntent());
        assertEquals("DX1 999_000000000001_1_000000_1\r\n", sent(settings, 33));
    }
}
