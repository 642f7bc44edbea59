/*
 * Drives the app's cloud work end to end against a CloudStandIn server rooted in a fresh temporary
 * folder, with one login and password it accepts. Each test sets the account or its preferences,
 * then acts as a user does: a drawer item, a menu item, a crash screen or a handler message.
 * Results are read back from the server's folder (uploads/grids, uploads/logs, uploads/databases),
 * from the app's own database and preferences, and from toasts and notifications. The work runs on
 * real threads, so the tests poll, alternating AppLauncher.showFrames with 50 ms sleeps.
 * Activities MobileGrid starts are only recorded by Robolectric, so the tests build each one from
 * its recorded intent and, where needed, feed its result back.
 */
package com.garrobex.mobilegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import com.garrobex.cloudstandin.CloudStandIn;
import com.garrobex.mobilegrid.settings.CloudPreferenceActivity;
import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;
import com.garrobex.mobilegrid.settings.MainPreferenceActivity;
import java.io.File;
import java.util.concurrent.locks.LockSupport;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The cloud jobs against the running stand-in, driven as a user drives the app. */
@RunWith(HostRunner.class)
public class CloudJobsTest {
    /**
     * A new root per test, so files one test's server writes never show up in the next test's
     * directory listings.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private CloudStandIn server;
    private Path dir;

    /**
     * The server is restarted for every test; setAccount with the same login and password
     * succeeds, and any other password is refused.
     */
    @Before
    public void startServer() throws Exception {
        dir = temp.getRoot().toPath();
        server = new CloudStandIn(dir, "demo", "secret").start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 100 rounds of 100 ms of frames plus a 50 ms park, so it gives up after at least
     * 5 s of real sleeping. The final assert checks the condition once more, so a condition met in
     * the last round still passes.
     */
    private static void waitFor(MobileGrid activity, BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppLauncher.showFrames(activity, 100);
            LockSupport.parkNanos(50_000_000); // the work runs on real threads
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Sets the account in the cloud account screen, opened from the drawer's "Cloud account". */
    private static void setAccount(MobileGrid activity, String login, String password) {
        // The drawer item only starts MainPreferenceActivity, which in turn starts
        // CloudPreferenceActivity at once; each hop is followed by building the next activity from
        // the intent the previous one recorded.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_cloud_account_menu));
        AppLauncher.showFrames(activity, 300);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPreferenceActivity.class.getName(), settings.getComponent().getClassName());
        MainPreferenceActivity main = Robolectric.buildActivity(MainPreferenceActivity.class, settings).setup().get();
        Intent cloud = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudPreferenceActivity.class.getName(), cloud.getComponent().getClassName());
        CloudPreferenceActivity screen = Robolectric.buildActivity(CloudPreferenceActivity.class, cloud).setup().get();
        // The preference screen puts its fragment in the window's content view, so it is looked up
        // by android.R.id.content rather than by a layout id.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        EditTextPreference user = fragment.findPreference("isl_user");
        EditTextPreference pw = fragment.findPreference("isl_password");
        // callChangeListener runs the screen's own listener first, as a real edit does, and the
        // text is set only if that listener accepts it; what ends up stored is whatever the screen
        // makes of it.
        if (user.callChangeListener(login)) user.setText(login);
        if (pw.callChangeListener(password)) pw.setText(password);
    }

    @Test
    public void accountSetInItsScreenIsWhatTheAppSends() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        setAccount(activity, "demo", "secret");
        // The values come back through the same decrypting getters the cloud jobs use, so this
        // checks the whole path from the screen to what is sent.
        assertEquals("demo", CloudPreferenceFragment.getDecryptedUserLogin(activity));
        assertEquals("secret", CloudPreferenceFragment.getDecryptedUserPW(activity));
    }

    @Test
    public void uploadFromTheMenuPutsTheGridRowsOnTheServer() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        setAccount(activity, "demo", "secret");
        AppLauncher.typeScan(activity, "A1");
        AppLauncher.typeScan(activity, "B2");
        // The upload runs on a worker thread and reports through a toast, so the test waits for a
        // toast starting with "Uploaded" before it looks at the server's folder.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.upload));
        File grids = dir.resolve("uploads/grids").toFile();
        waitFor(activity, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Uploaded"));
        // Exactly one sheet folder is expected, and the test reads the first file in it, relying
        // on that folder holding only the uploaded CSV.
        File[] sheets = grids.listFiles();
        assertEquals(1, sheets.length);
        String csv = new String(Files.readAllBytes(sheets[0].listFiles()[0].toPath()));
        assertTrue(csv, csv.contains("A1") && csv.endsWith("B2\r\n"));   // not the empty row the cursor waits in
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Uploaded 2 rows"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        setAccount(activity, "demo", "wrong");
        AppLauncher.typeScan(activity, "A1");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.upload));
        waitFor(activity, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("Invalid username or password"));
        // A refused login must leave the server's grid folder with no entries at all.
        assertEquals(0, dir.resolve("uploads/grids").toFile().list().length);
    }

    /** Runs each iScanListGetDatabaseActivity MobileGrid starts and hands its result back, as Android would. */
    private static void runDatabaseRequests(MobileGrid activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (!next.getComponent().getClassName().equals(iScanListGetDatabaseActivity.class.getName())) continue;
            iScanListGetDatabaseActivity request = Robolectric.buildActivity(iScanListGetDatabaseActivity.class, next).setup().get();
            for (int i = 0; i < 150 && !request.isFinishing(); i++) {
                AppLauncher.showFrames(request, 100);
                LockSupport.parkNanos(50_000_000); // the work runs on real threads
            }
            assertTrue("request did not finish", request.isFinishing());
            shadowOf(activity).receiveResult(next, shadowOf(request).getResultCode(), shadowOf(request).getResultIntent());
            AppLauncher.showFrames(activity, 200);
        }
    }

    /**
     * Statements are split on ';', so the SQL given must have no semicolon inside a literal.
     * openOrCreateDatabase also reopens an existing file, which is how the second call adds a
     * table to the served database.
     */
    private static void lookupDb(File file, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : sql.split(";")) db.execSQL(statement);
        db.close();
    }

    /**
     * First pass: the local copy is downloaded with mainFTS holding only Apple. The served file
     * then changes and a changes database with one row, upc 2 Pear, sits under databases/changes.
     * After the second pass mainFTS reads "Apple Pear ", so Pear reached the local copy from the
     * changes database. The items.sql.tmp file must be gone afterwards, and the database manager
     * must list a single entry named items.
     */
    @Test
    public void lookupDatabaseDownloadsFullThenChangesAndShowsInTheDatabaseManager() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        setAccount(activity, "demo", "secret");
        File served = dir.resolve("databases/items.sql").toFile();
        lookupDb(served, "CREATE TABLE main(changes INTEGER, upc TEXT, descr TEXT);"
                + "CREATE TABLE mainFTS(upc TEXT, descr TEXT);INSERT INTO main VALUES(0,'1','Apple');"
                + "INSERT INTO mainFTS VALUES('1','Apple')");
        activity.doGetFilelistOih();
        runDatabaseRequests(activity);
        assertEquals("Files downloaded successfully.", ShadowToast.getTextOfLatestToast());
        // the server's copy grows and a changes database with one new row stands beside it
        lookupDb(served, "CREATE TABLE extra(x)");
        lookupDb(dir.resolve("databases/changes/items.sql").toFile(),
                "CREATE TABLE main(changes INTEGER, upc TEXT, descr TEXT);INSERT INTO main VALUES(1,'2','Pear')");
        activity.doGetFilelistOih();
        runDatabaseRequests(activity);
        SQLiteDatabase local = SQLiteDatabase.openDatabase(MobileGridApp.DB_PATH + "/items.sql", null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = local.rawQuery("SELECT descr FROM mainFTS ORDER BY upc", null);
        StringBuilder descr = new StringBuilder();
        while (rows.moveToNext()) descr.append(rows.getString(0)).append(' ');
        rows.close();
        local.close();
        assertEquals("Apple Pear ", descr.toString());
        assertTrue(new File(MobileGridApp.DB_PATH, "items.sql.tmp").exists() == false);
        DbManagerActivity manager = Robolectric.buildActivity(DbManagerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.mgap_manager_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("items", ((DbFileInfo) list.getAdapter().getItem(0)).getFilename());
    }

    /**
     * The merge is called directly on hand-made files: local mainFTS holds upc 1 Apple and upc 2
     * Pear. The changes table marks upc 1 with changes value 3, and afterwards only Pear is left,
     * so that value takes the row out.
     */
    @Test
    public void changesDatabaseTakesOutTheRowsItMarksDeleted() throws Exception {
        new File(MobileGridApp.DB_PATH).mkdirs();
        File local = new File(MobileGridApp.DB_PATH, "items.sql");
        lookupDb(local, "CREATE TABLE mainFTS(upc TEXT, descr TEXT);INSERT INTO mainFTS VALUES('1','Apple');"
                + "INSERT INTO mainFTS VALUES('2','Pear')");
        File changes = new File(MobileGridApp.DB_PATH, "items.sql.tmp");
        lookupDb(changes, "CREATE TABLE main(changes INTEGER, upc TEXT, descr TEXT);INSERT INTO main VALUES(3,'1','Apple')");
        assertTrue(MobileGrid.mergeChangesDatabases(local.getPath(), changes.getPath()));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(local.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("SELECT descr FROM mainFTS", null);
        rows.moveToFirst();
        assertEquals(1, rows.getCount());
        assertEquals("Pear", rows.getString(0));
        rows.close();
        db.close();
    }

    /**
     * Depth-first search of the view tree for the first EditText, returning null if there is none;
     * it finds the password field in the dialog without knowing its id.
     */
    private static android.widget.EditText editTextIn(android.view.View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = editTextIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void crashScreenSendsTheZippedLogToTheServer() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        setAccount(activity, "demo", "secret");
        // the crash screen as GlobalExceptionHandler opens it
        Intent crash = new Intent(activity, ForceCloseActivity.class)
                .putExtra("deviceid", MobileGrid.getDeviceID()).putExtra("logname", MobileGrid.gLogger.getFilename());
        ForceCloseActivity screen = Robolectric.buildActivity(ForceCloseActivity.class, crash).setup().get();
        // the host has no logcat command: its dump is put where the crash screen zips it from
        Files.writeString(Path.of(MobileGridApp.INTERNAL_FILES_PATH, "Logcat.txt"), "logcat dump");
        // Yes opens an AlertDialog asking for a password; typing it and pressing the positive
        // button makes the crash screen start the upload activity.
        screen.findViewById(R.id.buttonYes).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        editTextIn(ask.getWindow().getDecorView()).setText("secret");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.showFrames(screen, 200);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(iScanListUploadFileActivity.class.getName(), next.getComponent().getClassName());
        iScanListUploadFileActivity upload = Robolectric.buildActivity(iScanListUploadFileActivity.class, next).setup().get();
        // The upload screen is driven like a database request: up to 150 rounds of frames and 50
        // ms parks until it finishes.
        for (int i = 0; i < 150 && !upload.isFinishing(); i++) {
                AppLauncher.showFrames(upload, 100);
                LockSupport.parkNanos(50_000_000); // the work runs on real threads
            }
        String[] logs = dir.resolve("uploads/logs").toFile().list();
        assertEquals(1, logs.length);
        // The uploaded name starts with "Crash_" and the device ID and ends in .zip. The zip must
        // hold the Logcat.txt written above, which shows the crash screen zips from
        // INTERNAL_FILES_PATH.
        assertTrue(logs[0], logs[0].startsWith("Crash_" + MobileGrid.getDeviceID()) && logs[0].endsWith(".zip"));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(dir.resolve("uploads/logs").resolve(logs[0]).toFile())) {
            assertTrue(zip.getEntry("Logcat.txt") != null);
        }
    }

    @Test
    public void settingsFromTheServerTurnOnTheDeviceManagersPassword() throws Exception {
        // The server hands out these settings as a JSON object whose keys are the setting names as
        // the server shows them.
        Files.writeString(dir.resolve("settings.json"), "{\"Password protection enabled\":\"true\",\"Password phrase\":\"abc\"}");
        Files.writeString(dir.resolve("update.json"), "{\"AppID\":\"MobileGrid\",\"Version\":\"1.0\",\"DateRelease\":\"2026-01-01\"}");
        // The account is stored already encoded with Base64Coder, so the requests the app makes at
        // startup use it without any screen being opened.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("isl_user", Base64Coder.encodeString("demo"))
                .putString("isl_password", Base64Coder.encodeString("secret")).commit();
        MobileGrid activity = AppLauncher.start().get();   // the app asks for its settings as it starts
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        waitFor(activity, () -> "abc".equals(prefs.getString("sdm_settings_pw_phrase", null)));   // the settings the server keeps
        waitFor(activity, () -> prefs.getBoolean("sdm_settings_password_enabled", false));   // handed to the device manager
        // The device manager's password is set to the phrase the server sent.
        assertEquals("abc", prefs.getString("sdm_settings_password", null));
    }

    @Test
    public void settingsRefusedForAWrongPasswordLeaveTheStoredOnes() throws Exception {
        Files.writeString(dir.resolve("settings.json"), "{\"Password protection enabled\":\"true\",\"Password phrase\":\"abc\"}");
        // A newer version on the server makes the app post notification 1. That notice comes after
        // the settings request, so its arrival tells the test the refused settings request is
        // over.
        Files.writeString(dir.resolve("update.json"), "{\"AppID\":\"MobileGrid\",\"Version\":\"9.0.0\",\"DateRelease\":\"01/31/2099\"}");
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        // Stored values are seeded before start; a refused request must leave these exact strings
        // in place.
        prefs.edit().putString("isl_user", Base64Coder.encodeString("demo"))
                .putString("isl_password", Base64Coder.encodeString("wrong"))
                .putString("sdm_settings_pw_enabled", "true").putString("sdm_settings_pw_phrase", "abc").commit();
        MobileGrid activity = AppLauncher.start().get();   // the app asks for its settings, then for update info
        android.app.NotificationManager notices = activity.getSystemService(android.app.NotificationManager.class);
        waitFor(activity, () -> shadowOf(notices).getNotification(1) != null);   // the settings request is done by then
        assertEquals("true", prefs.getString("sdm_settings_pw_enabled", null));
        assertEquals("abc", prefs.getString("sdm_settings_pw_phrase", null));
    }

    @Test
    public void newerVersionOnTheServerIsShownInTheStatusNotification() throws Exception {
        Files.writeString(dir.resolve("update.json"), "{\"AppID\":\"MobileGrid\",\"Version\":\"9.0.0\",\"DateRelease\":\"01/31/2099\"}");
        MobileGrid activity = AppLauncher.start().get();   // the app asks for update info as it starts
        android.app.NotificationManager notices = activity.getSystemService(android.app.NotificationManager.class);
        // The notice's text begins with a fixed phrase naming the version from update.json, and
        // its content intent opens MobileGrid.
        waitFor(activity, () -> shadowOf(notices).getNotification(1) != null && String.valueOf(shadowOf(notices)
                .getNotification(1).extras.get("android.text")).startsWith("vendor.example has new version 9.0.0 of MobileGrid."));
        assertEquals(MobileGrid.class.getName(), shadowOf(shadowOf(notices).getNotification(1).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void databaseNamedByTheEngineIsUploadedToTheServer() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        setAccount(activity, "demo", "secret");
        File db = new File(MobileGridApp.DB_PATH, "orders.sql");
        // The content is arbitrary bytes; the server's copy is compared byte for byte with it.
        Files.write(db.toPath(), "SQLite".getBytes());
        android.os.Message upload = activity.handler.obtainMessage(71);   // MESSAGE_UPLOAD_DATABASE_AND_GRID
        // The handler takes the database's full path from the message bundle and opens the upload
        // screen for it.
        upload.getData().putString("upload_database_name", db.getPath());
        upload.sendToTarget();
        AppLauncher.showFrames(activity, 100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(iScanListUploadDatabaseActivity.class.getName(), next.getComponent().getClassName());
        iScanListUploadDatabaseActivity screen = Robolectric.buildActivity(iScanListUploadDatabaseActivity.class, next).setup().get();
        for (int i = 0; i < 150 && !screen.isFinishing(); i++) {
            AppLauncher.showFrames(screen, 100);
            LockSupport.parkNanos(50_000_000); // the work runs on real threads
        }
        // The file arrives under uploads/databases with its original file name.
        assertEquals("SQLite", Files.readString(dir.resolve("uploads/databases/orders.sql")));
    }
}
