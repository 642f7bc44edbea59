/*
 * Drives the app's settings and related screens from end to end under Robolectric. Each test
 * starts the main activity and opens a screen from the drawer, the menu or a preference row. It
 * then changes something the way a user would, hands each finished screen's result back to its
 * parent and checks the app's fields, stored preferences, toasts, dialogs or started services. The
 * helpers take the next started activity from a shadow's queue, build and set it up, then return
 * results innermost first, as Android would. Tests that need the cloud start a CloudStandIn under
 * the temporary folder, and teardown runs after every test.
 */
package com.garrobex.mobilegrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import com.garrobex.cloudstandin.CloudStandIn;
import com.garrobex.mobilegrid.ble.AdvertiserService;
import com.garrobex.mobilegrid.settings.BLEAdvertisePreferenceActivity;
import com.garrobex.mobilegrid.settings.LoggingPreferenceActivity;
import com.garrobex.mobilegrid.settings.MainPreferenceActivity;
import com.garrobex.mobilegrid.settings.TriggerSettingActivity;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.google.android.material.navigation.NavigationView;
import com.trimble.mcs.rfid.v1.RfidManager;
import java.util.concurrent.locks.LockSupport;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, opened where the app opens them and used as a user would; the app on return. */
@RunWith(HostRunner.class)
public class SettingsJobsTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The main activity of the current test, set by each test or by sendLog; the helpers that open
     * screens start from it.
     */
    private MobileGrid app;
    /**
     * Set only by tests that need the cloud and null otherwise, which is why stop checks it before
     * stopping.
     */
    private CloudStandIn server;

    /**
     * Runs after every test, passed or failed; the singleton is deinitialised even when a test
     * never opened the device manager.
     */
    @After
    public void stop() {
        if (server != null) server.stop();
        SdmSingleton.getInstance().deinit();
    }

    /** The screen the activity started last, created and shown. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(android.content.Context from) throws Exception {
        // Takes the next queued start intent from the activity's shadow, or from the application's
        // when the start went through the application context; if nothing was started the intent
        // is null and the next line throws NullPointerException.
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((android.app.Application) from).getNextStartedActivity();
        // The class comes from the intent's component name, so the type parameter is only an
        // unchecked cast; a mismatch surfaces as ClassCastException where the result is assigned.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Building with the started intent keeps its extras, and setup() takes the screen through
        // create, start and resume so its preferences exist before a test touches them.
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        AppLauncher.showFrames(screen, 100);
        return screen;
    }

    /** The settings, opened from the drawer item. */
    private MainPreferenceActivity settingsFromDrawer(int item) throws Exception {
        // Selects the drawer item as if tapped; the screen it starts is then picked up and set up
        // by next.
        app.onNavigationItemSelected(((NavigationView) app.findViewById(R.id.nav_view)).getMenu().findItem(item));
        AppLauncher.showFrames(app, 200);
        return next(app);
    }

    /** The finished screen's result handed back to the one that started it, as Android does. */
    private static void giveBack(Activity parent, Activity screen) {
        // A result is passed back only for a screen that has finished, as on a device.
        assertTrue(screen.isFinishing());
        // The screen's own starting intent is the request, which is what the parent's shadow
        // matches to find the request code it was started with.
        shadowOf(parent).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppLauncher.showFrames(parent, 200);
    }

    /**
     * The settings screens host their PreferenceFragmentCompat in android.R.id.content; for any
     * other layout this cast fails.
     */
    private static PreferenceFragmentCompat fragment(Activity screen) {
        return (PreferenceFragmentCompat) ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** A tap on the preference's row. */
    private static void tap(Activity screen, String key) {
        ((Preference) fragment(screen).findPreference(key)).performClick();
        AppLauncher.showFrames(screen, 100);
    }

    /** Text typed into an edit-text preference's dialog and OK pressed. */
    private static void type(Activity screen, String key, String text) {
        // Skips the dialog itself: the change listener sees the value first, as the dialog's OK
        // does, and the text is stored only if the listener accepts it, so a screen's validation
        // still runs.
        EditTextPreference pref = fragment(screen).findPreference(key);
        if (pref.callChangeListener(text)) pref.setText(text);
    }

    /** Picks the entry of the open list dialog. */
    private static void pick(Activity screen, String entry) {
        // Reads the most recent dialog, so the tap that opens the list must come just before; an
        // entry that matches no row clicks nothing, and the test fails later on its assertions.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) shadowOf(list).performItemClick(i);
        AppLauncher.showFrames(screen, 100);
    }

    @Test
    public void scanTriggerKeyPickedInTriggerSettingsStartsTheReader() throws Exception {
        // Set before the app starts, so the app sees this model from its first read.
        ShadowBuild.setModel("Juno_T41");
        app = AppLauncher.start().get();
        MainPreferenceActivity settings = settingsFromDrawer(R.id.nav_trigger_option_menu);
        TriggerSettingActivity triggers = next(settings);
        tap(triggers, "pref_trigger_scan1");
        pick(triggers, "Volume UP");
        // Back finishes the trigger screen; results then go innermost first, from trigger screen
        // to settings to app, so each parent has its child's result before returning its own.
        triggers.onBackPressed();
        giveBack(settings, triggers);
        giveBack(app, settings);

        // Puts a tag in the reader's field, so the read started by the volume key below has
        // something to report.
        RfidManager.setTagsInField("E28011702000015A");
        // Both a down and an up event are sent, as a physical key press gives.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // Polls for at most 100 rounds with 5 ms sleeps until the grid has a second row, then
        // looks for the tag in row 1.
        for (int i = 0; i < 100 && app.m_Grid.getRowCount() < 2; i++) {
            AppLauncher.showFrames(app, 16);
            LockSupport.parkNanos(5_000_000); // the reader reads on its own thread
        }
        assertTrue(java.util.Arrays.asList(app.m_Grid.getRow(1)).contains("E28011702000015A"));
    }

    @Test
    public void hexCommandWithWrongSymbolsKeepsTheTriggerScreenOpenOnToolbarHome() throws Exception {
        app = AppLauncher.start().get();
        MainPreferenceActivity settings = settingsFromDrawer(R.id.nav_trigger_option_menu);
        TriggerSettingActivity triggers = next(settings);
        // Switches command 1 to hex mode, so the value typed next is checked as hex; "1G" fails
        // because G is not a hex digit.
        tap(triggers, "pref_cmd1_as_hex");
        type(triggers, "pref_cmd1_value", "1G");
        // The toolbar's home button runs the screen's check; with a bad command it shows the toast
        // and does not finish.
        shadowOf(triggers).clickMenuItem(android.R.id.home);
        assertFalse(triggers.isFinishing());
        assertEquals("Command 1 has wrong symbols.\nPlease check it.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bleAdvertiseSwitchedOnInSettingsAdvertisesUnderTheNameGiven() throws Exception {
        app = AppLauncher.start().get();
        MainPreferenceActivity settings = settingsFromDrawer(R.id.nav_settings);
        // This row opens the BLE advertise screen rather than changing a value.
        tap(settings, "btn_ble_advertise");
        BLEAdvertisePreferenceActivity ble = next(settings);
        tap(ble, "advertise_enable");
        // Both the switch and the name are stored before back is pressed, so the settings result
        // carries them together.
        type(ble, "advertise_value", "MG-Dock-7");
        ble.onBackPressed();
        assertTrue(ble.isFinishing());
        settings.onBackPressed();
        giveBack(app, settings);
        // Checked only after the app has the settings result; the test expects the adapter name
        // and the advertiser start as effects of that return.
        assertEquals("MG-Dock-7", android.bluetooth.BluetoothAdapter.getDefaultAdapter().getName());
        boolean advertising = false;
        // Drains every service start the application recorded; any one naming AdvertiserService
        // counts, since other services may start too.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            advertising |= AdvertiserService.class.getName().equals(service.getComponent().getClassName());
        assertTrue(advertising);
    }

    @Test
    public void bluesnapDeviceTypeSetInSettingsIsTheAppsOnReturn() throws Exception {
        app = AppLauncher.start().get();
        MainPreferenceActivity settings = settingsFromDrawer(R.id.nav_settings);
        tap(settings, "btn_bluesnap");
        Activity bluesnap = next(settings);
        type(bluesnap, "bluesnap_device_type", "Printer");
        bluesnap.onBackPressed();
        settings.onBackPressed();
        giveBack(app, settings);
        // The app's field shows the typed device type only once the settings result has reached
        // it.
        assertEquals("Printer", app.m_strBlueSnapDeviceType);
    }

    @Test
    public void loggingSwitchedOffInSettingsClosesTheLogAndKeepsItClosed() throws Exception {
        app = AppLauncher.start().get();
        // Logging is on at start, so the log is open before anything changes.
        assertTrue(MobileGrid.gLogger.isOpened());
        MainPreferenceActivity settings = settingsFromDrawer(R.id.nav_settings);
        tap(settings, "pref_logging_btn");
        LoggingPreferenceActivity logging = next(settings);
        // The tap closes the log at once, before any screen closes; the checks after the return
        // show that going back to the app does not reopen it.
        tap(logging, "logging");
        assertFalse(MobileGrid.gLogger.isOpened());
        logging.onBackPressed();
        settings.onBackPressed();
        giveBack(app, settings);
        assertFalse(app.logging_on);
        assertFalse(MobileGrid.gLogger.isOpened());
    }

    @Test
    public void logKeepsItsLinesPastFourKilobytesUnderTheDefaultLimit() throws Exception {
        // 4096 KB is 4,194,304 bytes, far above the roughly 8,200 bytes written here, so nothing
        // should be cut and the first line must still be in the file.
        app = AppLauncher.start().get();   // the limit of the logging settings: 4096 KB
        MobileGrid.gLogger.putt("first line\n");
        MobileGrid.gLogger.put("x".repeat(8192) + "\n");
        // Read straight from disk by the logger's file name, so the check relies on both writes
        // having reached the file by now.
        String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(MobileGrid.gLogger.getFilename())));
        assertTrue(log.contains("first line"));
    }

    /** Send log in the logging screen: login (first time), then the log password; the upload screen runs. */
    private LoggingPreferenceActivity sendLog(String password) throws Exception {
        // The server starts before the app, with the account the two dialogs below use; its files
        // go under the temporary folder.
        server = new CloudStandIn(temp.getRoot().toPath(), "demo", "secret").start();
        app = AppLauncher.start().get();
        MobileGrid.gLogger.putt("a line for the log\n");
        MainPreferenceActivity settings = settingsFromDrawer(R.id.nav_settings);
        tap(settings, "pref_logging_btn");
        LoggingPreferenceActivity logging = next(settings);
        tap(logging, "pref_send_log_btn");
        // The first dialog is the login and takes the account name in its editLogPassword field;
        // its OK opens the second dialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editLogPassword)).setText("demo");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppLauncher.showFrames(logging, 100);
        // The second dialog asks for the log password and a description; its OK starts the upload
        // screen.
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editLogPassword)).setText(password);
        ((EditText) ask.findViewById(R.id.editTextDescription)).setText("grid stops after scan");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppLauncher.showFrames(logging, 100);
        // The upload screen is started for a result, so it is built here from the same intent, and
        // its result goes back to the logging screen below.
        Intent request = shadowOf(logging).getNextStartedActivity();
        assertEquals(iScanListUploadFileActivity.class.getName(), request.getComponent().getClassName());
        iScanListUploadFileActivity upload = Robolectric.buildActivity(iScanListUploadFileActivity.class, request).setup().get();
        // Waits at most 100 rounds with 50 ms sleeps, about 5 s, for the upload screen to finish
        // by itself.
        for (int i = 0; i < 100 && !upload.isFinishing(); i++) {
            AppLauncher.showFrames(upload, 50);
            LockSupport.parkNanos(50_000_000); // the upload runs on its own thread
        }
        // Delivered whether or not the upload succeeded; the callers then check the toast or
        // dialog that the logging screen shows.
        shadowOf(logging).receiveResult(request, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        AppLauncher.showFrames(logging, 100);
        return logging;
    }

    @Test
    public void logSentFromTheLoggingScreenLandsOnTheServerZipped() throws Exception {
        sendLog("secret");
        assertEquals("Log uploaded successfully", ShadowToast.getTextOfLatestToast());
        // The server keeps each upload under uploads/logs; exactly one file means one upload, and
        // its name must carry the device ID and end in .zip.
        String[] logs = temp.getRoot().toPath().resolve("uploads/logs").toFile().list();
        assertEquals(1, logs.length);
        assertTrue(logs[0], logs[0].startsWith("Log_" + MobileGrid.getDeviceID()) && logs[0].endsWith(".zip"));
    }

    @Test
    public void logSentWithAWrongPasswordShowsTheServersRefusal() throws Exception {
        LoggingPreferenceActivity logging = sendLog("wrong");
        // Gathers the text shown in the latest dialog's view tree, so the refusal is found
        // wherever the dialog places it.
        String shown = AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Invalid username or password"));
        // An empty folder shows that a refused password stores nothing.
        assertEquals(0, temp.getRoot().toPath().resolve("uploads/logs").toFile().list().length);
    }

    @Test
    public void splashLogoIsRefusedWithoutTheUpgradeLicence() throws Exception {
        app = AppLauncher.start().get();
        MainPreferenceActivity settings = settingsFromDrawer(R.id.nav_settings);
        tap(settings, "btn_splash_logo");
        // Without the licence the switch is refused: a toast names the licence, the switch stays
        // unchecked, and the splash logo screen is never started.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Power Upgrade license"));
        assertFalse(((androidx.preference.TwoStatePreference) fragment(settings).findPreference("btn_splash_logo")).isChecked());
        // Drains the application's whole start queue and fails on any start of the splash logo
        // screen.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertFalse(started.getComponent().getClassName().equals(SplashLogoOptionsActivity.class.getName()));
    }
    @Test
    public void nfcCheckSwitchedOffInItsScreenIsTheAppsOnReturn() throws Exception {
        // The NFC feature is declared before start, so the app's NFC check begins switched on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        app = AppLauncher.start().get();
        assertTrue(app.check_for_NFC);
        MainPreferenceActivity settings = settingsFromDrawer(R.id.nav_settings);
        tap(settings, "btn_nfc");
        Activity nfc = next(settings);
        // Switched off in its own screen; the app's flag changes only once the settings result
        // comes back.
        tap(nfc, "check_for_NFC");
        nfc.onBackPressed();
        settings.onBackPressed();
        giveBack(app, settings);
        assertFalse(app.check_for_NFC);
    }

    @Test
    public void runAsServiceSwitchedOnAsksToQuitAndTheSettingsTellTheAppToQuit() throws Exception {
        app = AppLauncher.start().get();
        MainPreferenceActivity settings = settingsFromDrawer(R.id.nav_settings);
        // Turning run-as-service on asks for confirmation first; confirming finishes settings with
        // a quit extra and stores the preference.
        tap(settings, "run_as_service");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppLauncher.showFrames(settings, 100);
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("quit", false));
        assertTrue(androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("run_as_service", false));
        // the app's answer to "quit" (doExit) ends the process: not run here
    }

    @Test
    public void aCrashOpensTheCrashScreenWithTheLog() throws Exception {
        app = AppLauncher.start().get();
        // The exception is uncaught on a fresh thread, so it reaches the default handler; the test
        // expects that handler to log it and start the crash screen.
        Thread worker = new Thread(() -> { throw new IllegalStateException("boom"); });
        worker.start();
        // join waits until the thread, and with it the handler, has ended, so the start intent is
        // queued before it is read.
        worker.join();
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForceCloseActivity.class.getName(), crash.getComponent().getClassName());
        assertEquals(MobileGrid.gLogger.getFilename(), crash.getStringExtra("logname"));
        String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(MobileGrid.gLogger.getFilename())));
        assertTrue(log.contains("boom"));
    }

    /** A tap on the row of a device manager (android.preference) screen's preference. */
    private static void tapSdm(Activity screen, String key) {
        // The device manager's screens use the framework's android.preference, not androidx, so
        // rows are found through the root adapter and clicked by position.
        android.preference.PreferenceScreen prefs = ((android.preference.PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        // Goes through every row; a key that matches none clicks nothing.
        for (int i = 0; i < prefs.getRootAdapter().getCount(); i++)
            if (key.equals(((android.preference.Preference) prefs.getRootAdapter().getItem(i)).getKey()))
                prefs.onItemClick(null, null, i, 0);
    }

    @Test
    public void triggerCommandSetInTheDeviceManagersTriggerScreenIsStoredAndTakesEffectBackInTheGrid() throws Exception {
        // The controller is kept so the grid can be paused and stopped while covered, then
        // restarted and resumed, as its lifecycle runs on a device.
        org.robolectric.android.controller.ActivityController<MobileGrid> grid = AppLauncher.start();
        app = grid.get();
        app.onNavigationItemSelected(((NavigationView) app.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_device_manager));
        // The device manager is started through the application context, so its intent sits on the
        // application's queue.
        Activity manager = next(RuntimeEnvironment.getApplication());
        grid.pause().stop();   // the device manager covers the grid
        shadowOf(manager).clickMenuItem(2); // Settings
        Activity common = next(manager);
        tapSdm(common, "pref_triggers_sdm_btn");
        TriggerSettingActivity triggers = next(common);
        tap(triggers, "pref_trigger_cmd1");
        pick(triggers, "Volume Down");
        type(triggers, "pref_cmd1_value", "PING");
        triggers.onBackPressed();
        assertTrue(triggers.isFinishing());

        // A fresh trigger screen loads from the stored preferences, so its summary shows the
        // choice was saved and not just held by the closed screen.
        triggers = Robolectric.buildActivity(triggers.getClass(), triggers.getIntent()).setup().get();
        assertEquals("Volume Down", fragment(triggers).findPreference("pref_trigger_cmd1").getSummary().toString());
        // No result is handed to the grid on this path; the test expects it to pick up the trigger
        // and command when it comes back to the front.
        grid.restart().resume();   // back to the grid
        assertEquals("Volume Down", app.strTrigger2);
        assertEquals("PING", app.strCommand1);
    }
    @Test
    public void aKeyTypedInRegistrationIsRefusedAndTheAppStaysUnregistered() throws Exception {
        app = AppLauncher.start().get();
        app.onNavigationItemSelected(((NavigationView) app.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_registration));
        Activity register = next(app);
        ((EditText) register.findViewById(R.id.editRegKey)).setText("1A2B-3C4D-5E6F-7A8B");
        register.findViewById(R.id.buttonRegister).performClick();
        // The registration screen finishes after the button, and its result reaches the app before
        // the toast is checked.
        giveBack(app, register);
        assertEquals("Key is invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.isRegistered());
    }

    @Test
    public void deviceRegistrationOnTheCloudIsRefusedByTheServer() throws Exception {
        server = new CloudStandIn(temp.getRoot().toPath(), "demo", "secret").start();
        app = AppLauncher.start().get();
        app.onNavigationItemSelected(((NavigationView) app.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_registration));
        Activity register = next(app);
        register.findViewById(R.id.buttonRegisterDeviceId).performClick();
        giveBack(app, register);
        // the name the device gets on the cloud
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppLauncher.showFrames(app, 100);
        // Confirming the name starts a screen that makes the request on its own thread; it is
        // polled until it finishes, then its result goes to the app.
        Activity web = next(app);
        for (int i = 0; i < 100 && !web.isFinishing(); i++) {
            AppLauncher.showFrames(web, 50);
            LockSupport.parkNanos(50_000_000); // the request runs on its own thread
        }
        giveBack(app, web);
        String shown = AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Registration refused"));
        assertEquals(0, app.isRegistered());
    }

    @Test
    public void aboutShowsTheDeviceIdAndThatTheAppIsNotRegistered() throws Exception {
        app = AppLauncher.start().get();
        app.onNavigationItemSelected(((NavigationView) app.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_about));
        Activity about = next(app);
        String shown = AppLauncher.texts(about.getWindow().getDecorView());
        // The ID is matched in upper case, as the about screen shows it.
        assertTrue(shown, shown.contains(MobileGrid.getDeviceID().toUpperCase()) && shown.contains("Not registered"));
    }
    @Test
    public void wizardFromTheMenuLeadsToTheTriggerKeys() throws Exception {
        app = AppLauncher.start().get();
        app.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.btnWizard));
        Activity wizard = next(app);
        wizard.findViewById(R.id.buttonWizardTrigger).performClick();
        assertEquals(TriggerSettingActivity.class, next(wizard).getClass());
    }
    @Test
    public void columnAddedInTheDrawersGridSettingsIsTheGridsOnReturn() throws Exception {
        app = AppLauncher.start().get();
        MainPreferenceActivity settings = settingsFromDrawer(R.id.nav_grid_option_menu);
        GridSetupActivity setup = next(settings);
        setup.findViewById(R.id.imageButtonAdd).performClick();
        ListView columns = setup.findViewById(R.id.listView1);
        // populateItems lays out the list's rows so the new row's editor exists; row 1 is the
        // added column, after the existing Scan column.
        shadowOf(columns).populateItems();
        ((EditText) columns.getChildAt(1).findViewById(R.id.editText1)).setText("Qty");
        setup.onBackPressed();
        giveBack(settings, setup);
        giveBack(app, settings);
        // The grid takes its new headers from the setup result returned through settings.
        assertArrayEquals(new String[]{"Scan", "Qty"}, app.m_Grid.getHeaders());
    }

    @Test
    public void profilesChangedInTheActionProfilesScreenAreReloadedOnReturn() throws Exception {
        // Starts with one action profile loaded, so the engine runs; the finally block stops it
        // whether or not the assertions pass.
        app = MgapJobsTest.startWithProfiles(MgapJobsTest.parseProfile("P1", "gs1-128"));
        try {
            MainPreferenceActivity settings = settingsFromDrawer(R.id.nav_settings);
            tap(settings, "btn_action_profiles_settings");
            Activity profiles = next(settings);
            profiles.findViewById(R.id.checkMultiAssignment).performClick();
            profiles.onBackPressed();
            giveBack(settings, profiles);
            settings.onBackPressed();
            // Clears earlier toasts, so the check sees only the one shown when the app reloads the
            // profiles.
            ShadowToast.reset();
            giveBack(app, settings);
            assertEquals("Profiles reloaded.\nInternal variables cleared", ShadowToast.getTextOfLatestToast());
        } finally {
            app.m_MgapEngine.stopTimerEvent();
            app.m_MgapEngine.stop();
        }
    }
}
