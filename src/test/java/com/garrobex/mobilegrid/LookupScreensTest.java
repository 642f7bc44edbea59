/*
 * Sets the lookup DB screens of the settings the way a user does, then scans to see the lookup
 * applied. Each test opens settings from the drawer and taps a preference row to start a lookup
 * screen. It then picks spinner entries, answers dialogs and leaves with Back. Each finished
 * screen is closed and its result handed to the screen that started it. next and giveBack chain
 * these screens, and app keeps the main screen so results reach it. The last two tests start a
 * screen's server download and cancel it. Every test ends by deinitialising the serial device
 * manager singleton.
 */
package com.garrobex.mobilegrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import com.garrobex.mobilegrid.settings.MainPreferenceActivity;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The lookup DB screens of the settings (Descriptions, Attendee check-in), set as a user sets them; then a scan. */
@RunWith(HostRunner.class)
public class LookupScreensTest {
    /**
     * The main screen that settings() starts; results of the settings screen are handed back to
     * it.
     */
    private MobileGrid app;

    /**
     * SdmSingleton is a static instance, so it is deinitialised after each test to keep its state
     * out of the next one.
     */
    @After
    public void stop() {
        SdmSingleton.getInstance().deinit();
    }

    static void database(String name, String... sql) {
        // The folder is created first so openOrCreateDatabase can create the file. The statements
        // then run in the given order.
        new File(MobileGridApp.DB_PATH).mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(MobileGridApp.DB_PATH, name), null)) {
            for (String statement : sql) db.execSQL(statement);
        }
    }

    /** The screen the activity started last, created and shown. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the started intent, not from T. A caller that expects another type
        // gets a ClassCastException when the screen is first used as that type.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        AppLauncher.showFrames(screen.get(), 100);
        return screen;
    }

    /** The finished screen closed as Android closes it and its result handed back to the one that started it. */
    private static void giveBack(Activity parent, ActivityController<? extends Activity> screen) {
        // Only a screen that called finish hands a result back, so the helper refuses any other.
        assertTrue(screen.get().isFinishing());
        // Pause, stop and destroy are run in the order Android uses to close a finished screen.
        screen.pause().stop().destroy();
        // receiveResult calls the parent's onActivityResult with the code and intent the screen
        // set. The screen's own start intent matches the result to its request.
        shadowOf(parent).receiveResult(screen.get().getIntent(), shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        AppLauncher.showFrames(parent, 200);
    }

    /** A tap on the settings' preference row. */
    private static void tap(Activity settings, String key) {
        // The settings' preferences sit in a PreferenceFragmentCompat in the content view. The row
        // is found by key and clicked as a tap would.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((AppCompatActivity) settings)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((Preference) fragment.findPreference(key)).performClick();
        AppLauncher.showFrames(settings, 100);
    }

    /** The entry picked in the spinner's drop-down. */
    private static void pick(Activity screen, int spinner, String entry) {
        Spinner view = screen.findViewById(spinner);
        // Selects each position whose item equals entry, so if two match, the last one wins. If
        // none matches, the spinner keeps its selection.
        for (int i = 0; i < view.getCount(); i++)
            if (entry.equals(view.getItemAtPosition(i))) view.setSelection(i);
        AppLauncher.showFrames(screen, 100);
    }

    /** The button of the dialog on screen tapped. */
    private static void answer(Activity screen, int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Frames are shown so the work the button posts has run before the next step.
        AppLauncher.showFrames(screen, 100);
    }

    /**
     * Starts the main screen, keeps it in app, picks Settings in the drawer and returns the
     * settings screen this started.
     */
    private ActivityController<MainPreferenceActivity> settings() throws Exception {
        app = AppLauncher.start().get();
        app.onNavigationItemSelected(((NavigationView) app.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        AppLauncher.showFrames(app, 200);
        return next(app);
    }

    @Test
    public void descriptionColumnChosenInDescriptionsIsShownBesideTheScan() throws Exception {
        // Both the FTS table and the plain main table hold the item. The spinners then offer the
        // file as items and its columns as upc and description.
        database("items.sql", "CREATE VIRTUAL TABLE mainFTS USING fts3(upc, description)",
                "INSERT INTO mainFTS VALUES ('0123', 'Blue widget')", "CREATE TABLE main (upc, description)",
                "INSERT INTO main VALUES ('0123', 'Blue widget')");
        ActivityController<MainPreferenceActivity> settings = settings();
        tap(settings.get(), "btn_OIHOptions");
        ActivityController<SetOihOptionsActivity> oih = next(settings.get());
        pick(oih.get(), R.id.spnItemDB, "items");
        pick(oih.get(), R.id.spnFieldUPC, "upc");
        pick(oih.get(), R.id.spnFieldDescription, "description");
        // Each checkbox is clicked once, flipping its state.
        oih.get().findViewById(R.id.checkEnableOIH).performClick();
        oih.get().findViewById(R.id.checkQtyPrompt).performClick();
        oih.get().onBackPressed();
        answer(oih.get(), AlertDialog.BUTTON_POSITIVE);   // "Grid columns will be updated to match data mapping."
        giveBack(settings.get(), oih);
        settings.get().onBackPressed();
        giveBack(app, settings);
        answer(app, AlertDialog.BUTTON_NEGATIVE);   // "Grid format changed. Upload current grid data?": Discard

        AppLauncher.typeScan(app, "0123");
        // Each row is shifted one place from the headers, because the scan sits at index 1 while
        // the first header is at 0. Description, header 2, is therefore read from row index 3.
        assertArrayEquals(new String[] {"upc", "Qty", "description"}, app.m_Grid.getHeaders());
        assertEquals("Blue widget", app.m_Grid.getRow(1)[3]);
    }

    @Test
    public void ticketScannedAfterAttendeeSettingsIsCheckedIn() throws Exception {
        // The mapping table ties the roles Scan-Code, Check-In and Name to the ticket columns. The
        // ticket starts with no check-in time.
        database("tickets.sql", "CREATE VIRTUAL TABLE mainFTS USING fts3(code, name, checkin)",
                "INSERT INTO mainFTS VALUES ('T5', 'Bo Ray', NULL)", "CREATE TABLE main (code, name, checkin)",
                "INSERT INTO main VALUES ('T5', 'Bo Ray', NULL)", "CREATE TABLE mapping (key, value)",
                "INSERT INTO mapping VALUES ('Scan-Code', 'code'), ('Check-In', 'checkin'), ('Name', 'name')");
        ActivityController<MainPreferenceActivity> settings = settings();
        tap(settings.get(), "btn_attendee_settings");
        ActivityController<SetTicketOptionsActivity> tickets = next(settings.get());
        pick(tickets.get(), R.id.spnTicketDB, "tickets");
        tickets.get().onBackPressed();
        answer(tickets.get(), AlertDialog.BUTTON_POSITIVE);   // "Grid columns will be updated ...": Yes
        giveBack(settings.get(), tickets);
        // ticket_enable is a row of the settings screen itself, tapped after the ticket screen has
        // returned.
        tap(settings.get(), "ticket_enable");
        settings.get().onBackPressed();
        giveBack(app, settings);

        AppLauncher.typeScan(app, "T5");
        String checkedIn;
        // The check-in time is written back into the ticket DB. The test reads T5's value there
        // and expects a date with time to the second.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MobileGridApp.DB_PATH + "/tickets.sql", null, SQLiteDatabase.OPEN_READONLY);
                Cursor row = db.rawQuery("SELECT checkin FROM main WHERE code = 'T5'", null)) {
            row.moveToFirst();
            checkedIn = row.getString(0);
        }
        assertTrue(String.valueOf(checkedIn), checkedIn != null && checkedIn.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Cells 1 to 3 of row 1 must hold the code, the same check-in time as stored, and the
        // name.
        assertArrayEquals(new String[] {"T5", checkedIn, "Bo Ray"},
                java.util.Arrays.copyOfRange(app.m_Grid.getRow(1), 1, 4));
    }

    @Test
    public void descriptionsScreenStaysWhenTheServerDownloadIsLeftWithBack() throws Exception {
        // Both screens use the id btnUpdateDatabases for their download button, so one routine
        // checks both.
        assertScreenStaysWhenItsDownloadIsLeftWithBack("btn_OIHOptions", SetOihOptionsActivity.class);
    }

    @Test
    public void attendeeScreenStaysWhenTheServerDownloadIsLeftWithBack() throws Exception {
        assertScreenStaysWhenItsDownloadIsLeftWithBack("btn_attendee_settings", SetTicketOptionsActivity.class);
    }

    /** Opens the settings screen behind key, starts its server download and leaves that with Back. */
    private void assertScreenStaysWhenItsDownloadIsLeftWithBack(String key, Class<? extends Activity> screenClass) throws Exception {
        ActivityController<MainPreferenceActivity> settings = settings();
        tap(settings.get(), key);
        ActivityController<Activity> screen = next(settings.get());
        assertEquals(screenClass, screen.get().getClass());
        screen.get().findViewById(R.id.btnUpdateDatabases).performClick();
        // The button must start the server download screen; the assertion below checks which
        // activity that is.
        Intent download = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(iScanListGetDatabaseActivity.class.getName(), download.getComponent().getClassName());
        shadowOf(screen.get()).receiveResult(download, Activity.RESULT_CANCELED, null);   // Back: no result intent
        AppLauncher.showFrames(screen.get(), 100);
        // Cancelling the download must leave the lookup screen open rather than finishing it.
        assertFalse(screen.get().isFinishing());
    }
}
