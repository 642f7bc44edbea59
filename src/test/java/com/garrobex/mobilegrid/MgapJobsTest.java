package com.garrobex.mobilegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.garrobex.cloudstandin.CloudStandIn;
import java.nio.file.Path;
import java.util.concurrent.locks.LockSupport;
import org.robolectric.android.controller.ActivityController;
import com.garrobex.mobilegrid.mgap.TimeEvent;
import java.util.ArrayList;
import org.robolectric.Robolectric;
import android.content.Context;

import androidx.preference.PreferenceManager;
import com.garrobex.mobilegrid.mgap.BaseAction;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

/** MGAP jobs: a profile from the profile file runs on its event in the started app. */
@RunWith(HostRunner.class)
public class MgapJobsTest {

    /** A PARSE-BARCODE profile assigned to HID scans. */
    static String parseProfile(String name, String type) {
        // Its event takes HID scans only, and barcode_type picks the parser.
        return "{\"name\":\"" + name + "\",\"platform\":\"Android\",\"version\":\"1\",\"event\":\"scan:hid=1\","
                + "\"actions\":[{\"action\":\"PARSE-BARCODE\",\"params\":[{\"name\":\"barcode_type\",\"value\":\"" + type + "\"}]}]}";
    }

    /** Writes the profile file, switches MGAP on and starts the app. */
    static MobileGrid startWithProfiles(String... profiles) throws Exception {
        // The profile file is written and the preference committed before the app starts, so the
        // app finds both when it starts.
        Files.write(new File(MobileGridApp.MGAP_FILENAME).toPath(),
                ("[" + String.join(",", profiles) + "]").getBytes(StandardCharsets.UTF_8));
        // commit() rather than apply() writes synchronously, before start() reads the preference.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("use_mgap", true).commit();
        return AppLauncher.start().get();
    }

    /** Lets the engine thread run until the variable has a value (or 5 s pass). */
    static String awaitVariable(MobileGrid activity, String name) throws Exception {
        return awaitVariable(activity, name, null);
    }

    /** Lets the engine thread run until the variable has a value other than before (or 5 s pass). */
    static String awaitVariable(MobileGrid activity, String name, String before) throws Exception {
        // With before null it waits for any value. Each round sleeps 50 ms of real time, so 100
        // rounds give at least 5 s; after that the current value is returned unchanged, and the
        // caller's assertion fails.
        for (int i = 0; i < 100 && java.util.Objects.equals(BaseAction.getVariable(name), before); i++) {
            Thread.sleep(50);
            AppLauncher.showFrames(activity, 50);
        }
        return BaseAction.getVariable(name);
    }

    /**
     * One HID scan as doMsgPost hands it to the engine (event 1, device 3). The keyboard-wedge path
     * keeps letters and digits only, so a GS1 code's "]C1" and FNC1 can't be typed through it.
     */
    static void scan(MobileGrid activity, String text) {
        activity.m_MgapEngine.putData(text, text.getBytes(), 1, 3, -1);
    }

    /** One action of a profile: its name, then parameter names and values. */
    static String action(String name, String... params) {
        // action("X", "a", "b") gives {"action":"X","params":[{"name":"a","value":"b"}]}.
        StringBuilder json = new StringBuilder("{\"action\":\"" + name + "\",\"params\":[");
        // Params come as name/value pairs; an odd count throws at params[i + 1].
        for (int i = 0; i < params.length; i += 2)
            json.append(i > 0 ? "," : "").append("{\"name\":").append(org.json.JSONObject.quote(params[i]))
                    .append(",\"value\":").append(org.json.JSONObject.quote(params[i + 1])).append("}");
        return json.append("]}").toString();
    }

    /** A profile of these actions, assigned to the event. */
    static String profile(String name, String event, String... actions) {
        // The actions are joined as they are, so each must already be a JSON object such as
        // action() builds.
        return "{\"name\":\"" + name + "\",\"platform\":\"Android\",\"event\":\"" + event + "\",\"actions\":["
                + String.join(",", actions) + "]}";
    }

    /** Lets the engine thread and the main looper run until done (at most 5 s); fails if it isn't. */
    static void await(Activity activity, java.util.function.BooleanSupplier done) {
        boolean met = done.getAsBoolean();   // asked once a round: a condition may take what it finds
        for (int i = 0; i < 100 && !met; i++) {
            AppLauncher.showFrames(activity, 50);
            // 100 rounds of 50 ms parks give about 5 s of real time for the engine thread.
            LockSupport.parkNanos(50_000_000);
            met = done.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    /** The engine's started flag is static: a new process starts without it. */
    static void stopTheEngine() {
        // The app may not have started if a test failed early.
        MgapEngine engine = MobileGrid.m_MobileGrid != null ? MobileGrid.m_MobileGrid.m_MgapEngine : null;
        if (engine != null) {
            // The timer event is stopped before the engine, so no alarm is left to fire
            // afterwards.
            engine.stopTimerEvent();
            engine.stop();
        }
    }

    @After
    public void stopEngine() {
        stopTheEngine();
    }

    @Test
    public void scanRunsAssignedProfileThatParsesGs1AndHibc() throws Exception {
        MobileGrid activity = startWithProfiles(parseProfile("GS1", "gs1-128"), parseProfile("HIBC", "hibc"));
        // Reading it as GS1: symbology "]C1", then AI 01 with GTIN 09501101530003, AI 17 with
        // expiry 250101 and AI 10 with lot 12AB.
        scan(activity, "]C10109501101530003172501011012AB");
        assertEquals("09501101530003", awaitVariable(activity, "gs1_item"));
        assertEquals("250101", BaseAction.getVariable("gs1_expirationdate"));
        assertEquals("12AB", BaseAction.getVariable("gs1_lot"));
        // Reading it as HIBC: "+", labeler A123, product BJC5D6E7, unit 1 and check character G.
        scan(activity, "+A123BJC5D6E71G");
        assertEquals("BJC5D6E7", awaitVariable(activity, "hibc_item"));
        assertEquals("YES", BaseAction.getVariable("hibc_primary_parsed"));
        scan(activity, "+A123BJC5D6E71H");   // wrong check character
        // The variable is still "YES" from the previous scan, so the wait is for a change away
        // from it.
        assertEquals("No", awaitVariable(activity, "hibc_primary_parsed", "YES"));
        assertEquals("No (Barcode not parsed)", BaseAction.getVariable("barcode_parsed"));   // as a GS1 failure says it
        // Captured so the empty scan's wait can tell a new value from this one.
        String before = BaseAction.getVariable("barcode_parsed");
        scan(activity, "");
        assertEquals("No (Barcode is empty)", awaitVariable(activity, "barcode_parsed", before));
    }

    /**
     * The period is in milliseconds; the empty params leave PARSE-BARCODE without a barcode_type.
     */
    static final String TIMER_PROFILE = "{\"name\":\"T\",\"platform\":\"Android\",\"event\":\"timer:period=60000\","
            + "\"actions\":[{\"action\":\"PARSE-BARCODE\",\"params\":[]}]}";

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void timerEventStartedFromTheMenuFiresItsProfile() throws Exception {
        MobileGrid activity = startWithProfiles(TIMER_PROFILE);
        // The MGAP menu item toggles the timer event: the first press starts it and the second
        // stops it.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.btnMGAP));
        AppLauncher.showFrames(activity, 100);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(60000, alarm.interval);
        // A scheduled alarm does not go off on its own in the test, so its PendingIntent is sent
        // by hand.
        alarm.operation.send();   // the alarm goes off: AlarmReceiver queues the timer event
        // the timer event carries no data, so the profile's PARSE-BARCODE reports it empty
        assertEquals("No (Barcode is empty)", awaitVariable(activity, "barcode_parsed"));
    }

    @Test
    public void menuStopsTheRunningTimerEvent() throws Exception {
        MobileGrid activity = startWithProfiles(TIMER_PROFILE);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.btnMGAP));
        AppLauncher.showFrames(activity, 100);
        assertTrue(activity.m_MgapEngine.isTimerEventWorking());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.btnMGAP));
        AppLauncher.showFrames(activity, 100);
        assertFalse(activity.m_MgapEngine.isTimerEventWorking());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void managerAssignsATimerEventAndSavesIt() throws Exception {
        startWithProfiles("{\"name\":\"P\",\"platform\":\"Android\",\"actions\":[]}");
        MgapManagerActivity manager = Robolectric.buildActivity(MgapManagerActivity.class).setup().get();
        manager.doAssign(0);
        Intent toEvents = shadowOf(manager).getNextStartedActivity();
        EventManagerActivity events = Robolectric.buildActivity(EventManagerActivity.class, toEvents).setup().get();
        events.findViewById(R.id.rbEventAssignOnTime).performClick();
        ((EditText) events.findViewById(R.id.editTimePeriod)).setText("2.5");
        events.findViewById(R.id.btnDone).performClick();
        // The events screen's result is handed back to the manager by hand.
        manager.onActivityResult(21, Activity.RESULT_OK, shadowOf(events).getResultIntent());
        manager.onBackPressed();   // leaving the manager saves the profiles
        ArrayList<ProfileInfo> saved = new ArrayList<>();
        assertTrue(ProfileJSONHandler.loadProfiles(saved, MobileGridApp.MGAP_FILENAME));
        assertEquals(2, saved.get(0).getEventId());
        assertEquals(2500, ((TimeEvent) saved.get(0).getEvent()).getTime());
    }

    @Test
    public void anEmptyTimerPeriodKeepsTheEventScreenOpen() throws Exception {
        startWithProfiles("{\"name\":\"P\",\"platform\":\"Android\",\"actions\":[]}");
        MgapManagerActivity manager = Robolectric.buildActivity(MgapManagerActivity.class).setup().get();
        manager.doAssign(0);
        EventManagerActivity events = Robolectric.buildActivity(EventManagerActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        events.findViewById(R.id.rbEventAssignOnTime).performClick();
        ((EditText) events.findViewById(R.id.editTimePeriod)).setText("");
        events.findViewById(R.id.btnDone).performClick();
        assertFalse(events.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(events).getResultCode());
    }

    @Test
    public void profilesDownloadedFromTheServerAreSaved() throws Exception {
        Path dir = Files.createTempDirectory("cloud");
        Files.createDirectories(dir.resolve("profiles"));
        Files.write(dir.resolve("profiles/GS1.json"), parseProfile("GS1", "gs1-128").getBytes(StandardCharsets.UTF_8));
        CloudStandIn server = new CloudStandIn(dir, "demo", "secret").start();
        try {
            MobileGrid activity = AppLauncher.start().get();
            PreferenceManager.getDefaultSharedPreferences(activity).edit()   // the account as the cloud screen stores it
                    .putString("isl_user", Base64Coder.encodeString("demo"))
                    .putString("isl_password", Base64Coder.encodeString("secret")).commit();
            ActivityController<MgapDownloadManagerActivity> download = Robolectric.buildActivity(MgapDownloadManagerActivity.class).setup();
            ListView list = download.get().findViewById(R.id.mgap_manager_list);
            // Waits up to 100 rounds for the server's list to fill the adapter.
            for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
                AppLauncher.showFrames(download.get(), 100);
                LockSupport.parkNanos(50_000_000); // the work runs on real threads
            }
            assertEquals(1, list.getAdapter().getCount());   // the server's list is shown
            download.get().findViewById(R.id.btnMgapDownload).performClick();
            // The screen finishes once the download is saved.
            for (int i = 0; i < 100 && !download.get().isFinishing(); i++) {
                AppLauncher.showFrames(download.get(), 100);
                LockSupport.parkNanos(50_000_000); // the work runs on real threads
            }
            ArrayList<ProfileInfo> saved = new ArrayList<>();
            assertTrue(ProfileJSONHandler.loadProfiles(saved, MobileGridApp.MGAP_FILENAME));
            assertEquals("GS1", saved.get(0).getName());
            saved.get(0).makeActions();
            assertEquals(124, saved.get(0).getAction(0).getType());   // its PARSE-BARCODE action
        } finally {
            server.stop();
        }
    }

    @Test
    public void aGridsProfileValuesAreSavedAndReadBack() throws Exception {
        MobileGrid activity = startWithProfiles(parseProfile("GS1", "gs1-128"));
        scan(activity, "]C10109501101530003172501011012AB");
        assertEquals("09501101530003", awaitVariable(activity, "gs1_item"));
        activity.m_MgapEngine.saveProfileValues("grid1");   // as MobileGrid does when it saves the grid
        // Clearing the pool first proves the value comes back from the save.
        BaseAction.clearVariablePool();
        activity.m_MgapEngine.loadProfileValues("grid1");   // and when it loads the grid again
        assertEquals("09501101530003", BaseAction.getVariable("gs1_item"));
    }
}
