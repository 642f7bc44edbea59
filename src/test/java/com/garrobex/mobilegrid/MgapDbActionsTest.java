/*
 * Runs the DB-* lookup actions end to end: each test starts the app with a profile built from
 * action JSON, writes SQLite files under the app's DB path, sends a scan, then waits on a pool
 * variable before it checks variables, the grid, a written database or a started screen. Screens
 * that actions start are built with Robolectric from the started intent, and their result is
 * handed back through answer. Cloud downloads are driven by runDatabaseRequests against a
 * CloudStandIn server. The pool and the DB row are static on BaseAction, so values set by any
 * action in a run can be read after the profile ends.
 */
package com.garrobex.mobilegrid;

import static com.garrobex.mobilegrid.MgapJobsTest.action;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.preference.PreferenceManager;
import com.garrobex.cloudstandin.CloudStandIn;
import com.garrobex.mobilegrid.mgap.BaseAction;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lookup DB actions (DB-*) in profiles run on a scan in the started app. */
@RunWith(HostRunner.class)
public class MgapDbActionsTest {
    /**
     * Root of the cloud server's files in the download test; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    /** A profile of these actions assigned to HID scans. */
    static String profile(String name, String... actions) {
        // Joins plain strings with no escaping, so a name holding a quote would break the JSON;
        // for example profile("R", a, b) ends in "actions":[a,b]}, where each action is already
        // JSON from MgapJobsTest.action.
        return "{\"name\":\"" + name + "\",\"platform\":\"Android\",\"version\":\"1\",\"event\":\"scan:hid=1\",\"actions\":["
                + String.join(",", actions) + "]}";
    }

    static void database(File file, String... sql) {
        // Creates the parent directories first so openOrCreateDatabase does not fail on a fresh
        // directory.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Runs the statements in the given order, so CREATE TABLE must come before the INSERT that
        // fills it.
        for (String statement : sql) db.execSQL(statement);
        // The handle is closed before the app opens the same file.
        db.close();
    }

    /** The lookup DB the app searches: "mainFTS" and "main" with the same items. */
    static void items(File file) {
        // Writes two rows, upc 1 Apple 0.50 and upc 2 Pear 0.70, into both tables; the tests scan
        // "1" or "2" as the key.
        database(file, "CREATE TABLE main(upc TEXT, descr TEXT, price TEXT)", "CREATE TABLE mainFTS(upc TEXT, descr TEXT, price TEXT)",
                "INSERT INTO main VALUES('1','Apple','0.50'),('2','Pear','0.70')",
                "INSERT INTO mainFTS VALUES('1','Apple','0.50'),('2','Pear','0.70')");
    }

    static File local(String name) {
        // Resolves the name under MobileGridApp.DB_PATH, where the started app finds a file named
        // in an action's "db" parameter.
        return new File(MobileGridApp.DB_PATH, name);
    }

    @After
    public void stopEngine() {
        // Stops the engine so no profile keeps running into the next test.
        MgapJobsTest.stopTheEngine();
    }

    /** Lets the engine run until the activity starts the next screen (or 5 s pass). */
    static Intent nextScreen(Activity activity) {
        Intent next = null;
        // Polls up to 100 times, drawing 50 ms of frames and parking 50 ms each round;
        // getNextStartedActivity removes the intent it returns, so the next call yields the
        // following screen.
        for (int i = 0; i < 100 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            AppLauncher.showFrames(activity, 50);
            LockSupport.parkNanos(50_000_000);
        }
        // Fails the test if no screen started within the limit.
        assertNotNull("no screen started", next);
        return next;
    }

    /** Hands a screen's answer back to the activity that started it, as Android does. */
    static void answer(Activity activity, Intent started, Activity screen) {
        // Delivers the screen's result code and intent to the activity's onActivityResult, then
        // draws frames so the engine can go on.
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppLauncher.showFrames(activity, 100);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void readsPutTheItemsValuesRowAndColumnsInThePool() throws Exception {
        // The first three actions look up the scanned key by upc, DB-GET-COL reads a whole column,
        // and DB-GET-FROM-ROW reads from the row kept by DB-GET-ROW.
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile("R",
                action("DB-GET-VALUE", "db", "items.sql", "key_column", "upc", "get_column", "descr", "result_var", "r_descr"),
                action("DB-GET-VALUES", "db", "items.sql", "key_column", "upc", "get_columns", "[descr,price]", "vars", "[r_d,r_p]"),
                action("DB-GET-ROW", "db", "items.sql", "key_column", "upc", "result_var", "r_found"),
                action("DB-GET-COL", "db", "items.sql", "columns", "[descr]"),
                action("DB-GET-FROM-ROW", "column", "price", "result_var", "r_row_price")));
        // The DB is written after start-up but before the scan, because lookups happen only when
        // the profile runs.
        items(local("items.sql"));
        MgapJobsTest.scan(activity, "2");
        // Waits on the last action's variable so that the earlier ones have run; scan "2" selects
        // the Pear 0.70 row.
        assertEquals("0.70", MgapJobsTest.awaitVariable(activity, "r_row_price"));
        assertEquals("Pear", BaseAction.getVariable("r_descr"));
        assertEquals("Pear", BaseAction.getVariable("r_d"));
        assertEquals("0.70", BaseAction.getVariable("r_p"));
        assertEquals("true", BaseAction.getVariable("r_found"));
        // m_hmDbRow holds the row that DB-GET-ROW found, keyed by column name.
        assertEquals("2", BaseAction.m_hmDbRow.get("upc"));
        // m_hmDbCol is read by reflection; it maps the column name to its values for every row in
        // table order, here Apple then Pear.
        Field col = BaseAction.class.getDeclaredField("m_hmDbCol");
        col.setAccessible(true);
        assertArrayEquals(new String[]{"Apple", "Pear"}, ((Map<String, String[]>) col.get(null)).get("descr"));
    }

    @Test
    public void theRowMergedWithAVariableGoesIntoTheGridAndAnotherDb() throws Exception {
        // Reads the scanned row, merges w_qty into it as column qty, posts three columns to the
        // grid and price on its own, then writes the row to counts.sql and reads qty back to prove
        // the write.
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile("W",
                action("DB-GET-ROW", "db", "items.sql", "key_column", "upc"),
                action("DB-MERGE-ROW", "columns", "[qty]", "vars", "[w_qty]"),
                action("DB-POST-ROW", "columns", "[upc,descr,qty]"),
                action("DB-POST-FROM-ROW", "column", "price"),
                action("DB-ADD-RECORD", "db", "counts.sql"),
                action("DB-GET-VALUE", "db", "counts.sql", "key_column", "upc", "get_column", "qty", "result_var", "w_counted")));
        items(local("items.sql"));
        // counts.sql has an extra changes column in main, and mainFTS has no such column.
        database(local("counts.sql"), "CREATE TABLE main(upc TEXT, qty TEXT, changes INTEGER)", "CREATE TABLE mainFTS(upc TEXT, qty TEXT)");
        // Sets the grid's four columns before the scan, with grid_slot -1 in the message's data
        // bundle.
        Message columns = activity.handler.obtainMessage(11, "\"Code\",\"Item\",\"Qty\",\"Price\"");   // as GIH set columns sends them
        columns.setData(new Bundle());
        columns.getData().putInt("grid_slot", -1);
        columns.sendToTarget();
        // Lets the main looper handle the message.
        AppLauncher.showFrames(activity, 100);
        // Sets the variable straight in the engine instead of prompting for it.
        activity.m_MgapEngine.setVariable("w_qty", "5");   // as a prompt's answer sets it
        MgapJobsTest.scan(activity, "1");
        // Reading 5 back from counts.sql shows that DB-ADD-RECORD wrote the merged row.
        assertEquals("5", MgapJobsTest.awaitVariable(activity, "w_counted"));
        String[] row = activity.m_Grid.getRow(1);
        // Elements 1 to 4 of grid row 1 are compared, skipping index 0: upc and descr from the DB,
        // qty 5 from the merge, price 0.50 from DB-POST-FROM-ROW.
        assertArrayEquals(new String[]{"1", "Apple", "5", "0.50"}, java.util.Arrays.copyOfRange(row, 1, 5));
        // Opens counts.sql read-only; try-with-resources closes the cursor and the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(local("counts.sql").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT upc, qty FROM main", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("1", c.getString(0));
            // Exactly one record was added for the single scan.
            assertEquals(1, c.getCount());
        }
    }

    /** Runs each iScanListGetDatabaseActivity the activity starts and hands its result back, until done says so. */
    static void runDatabaseRequests(Activity activity, java.util.function.BooleanSupplier done) {
        // Runs up to 100 rounds, and each round either waits about 100 ms when no screen started
        // or runs one request screen to the end.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                AppLauncher.showFrames(activity, 50);
                LockSupport.parkNanos(50_000_000);
                continue;
            }
            // Any other started screen fails the test.
            assertEquals(iScanListGetDatabaseActivity.class.getName(), next.getComponent().getClassName());
            // Built from the started intent so the screen gets the intent's extras.
            iScanListGetDatabaseActivity request = Robolectric.buildActivity(iScanListGetDatabaseActivity.class, next).setup().get();
            // Up to 150 rounds of 100 ms of frames plus a 50 ms park, stopping once the screen
            // finishes.
            for (int j = 0; j < 150 && !request.isFinishing(); j++) {
                AppLauncher.showFrames(request, 100);
                LockSupport.parkNanos(50_000_000); // the work runs on real threads
            }
            answer(activity, next, request);
        }
    }

    @Test
    public void downloadActionAndTheManagersProfileCheckFetchTheNamedDbFromTheCloud() throws Exception {
        Path dir = temp.getRoot().toPath();
        // The server's copy lives under databases/ in its root, and it accepts the account
        // demo/secret.
        items(dir.resolve("databases/items.sql").toFile());
        CloudStandIn server = new CloudStandIn(dir, "demo", "secret").start();
        try {
            MobileGrid activity = MgapJobsTest.startWithProfiles(profile("D",
                    action("DB-DOWNLOAD", "db", "items.sql"),
                    action("DB-GET-VALUE", "db", "items.sql", "key_column", "upc", "get_column", "descr", "result_var", "d_descr"),
                    action("DB-GET-VALUES", "db", "items.sql", "key_column", "upc", "get_columns", "[weight]", "vars", "[d_weight]")));
            // Stored Base64-encoded under isl_user and isl_password.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()   // the account as the cloud screen stores it
                    .putString("isl_user", Base64Coder.encodeString("demo"))
                    .putString("isl_password", Base64Coder.encodeString("secret")).commit();
            // Removes the local copy so the lookups can succeed only after DB-DOWNLOAD fetches it.
            local("items.sql").delete();
            MgapJobsTest.scan(activity, "1");
            // Done once d_descr reads Apple from the fetched file.
            runDatabaseRequests(activity, () -> "Apple".equals(BaseAction.getVariable("d_descr")));
            assertEquals("Apple", BaseAction.getVariable("d_descr"));   // read from the DB just downloaded

            // the manager's "check profile" queues the DBs the profile's actions name and downloads them
            local("items.sql").delete();
            MgapManagerActivity manager = Robolectric.buildActivity(MgapManagerActivity.class).setup().get();
            // Selects check_profile with menu info at list position 0, the single profile D.
            manager.onContextItemSelected(new RoboMenuItem(R.id.check_profile) {
                @Override
                public ContextMenu.ContextMenuInfo getMenuInfo() {
                    // No view, position 0, id 0.
                    return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
                }
            });
            // Runs request screens until the success toast appears.
            runDatabaseRequests(manager, () -> "File downloaded successfully.".equals(ShadowToast.getTextOfLatestToast()));
            // The fetched file matches the server copy's size.
            assertEquals(Files.size(dir.resolve("databases/items.sql")), local("items.sql").length());
            // after the downloads the manager checks the DB-GET-VALUES actions: this one names a column the DB lacks
            String alert = AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(alert, alert.contains("ERROR: DB-GET-VALUES: column weight not found in items.sql"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void recordShownRecordPromptedAndAddressPickedComeBackToTheProfile() throws Exception {
        // Shows the scanned record, prompts for a new record, picks an address from addr.sql's
        // cust table with location off, and reads SCAN from the resulting row.
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile("S",
                action("DB-SHOW-RECORD", "db", "items.sql", "key_column", "upc", "result_var", "s_shown", "store_as_row", "0"),
                action("DB-PROMPT-RECORD", "db", "items.sql", "result_var", "s_prompted"),
                action("DB-FIND-IN-SQUARE", "db", "addr.sql", "table", "cust", "street_field", "ST_NAME",
                        "use_columns", "SCAN,BLDG,ST_NAME", "use_location", "0"),
                action("DB-GET-FROM-ROW", "column", "SCAN", "result_var", "s_scan")));
        items(local("items.sql"));
        database(local("addr.sql"), "CREATE TABLE cust (SCAN TEXT, BLDG TEXT, ST_NAME TEXT)",
                "INSERT INTO cust VALUES ('S1', '12', 'Elm St'), ('S2', '40', 'Oak Ave')");
        MgapJobsTest.scan(activity, "2");

        // nextScreen both waits for the intent and removes it from the queue.
        Intent started = nextScreen(activity);   // the record shown
        DbRecordActivity shown = Robolectric.buildActivity(DbRecordActivity.class, started).setup().get();
        assertTrue(AppLauncher.texts(shown.getWindow().getDecorView()).contains("Pear"));
        // OK closes the screen; answer then returns its result so the profile moves on.
        shown.findViewById(R.id.buttonOK).performClick();
        answer(activity, started, shown);
        assertEquals("true", BaseAction.getVariable("s_shown"));
        // The shown record's columns also become variables named after the columns.
        assertEquals("Pear", BaseAction.getVariable("descr"));   // kept as variables

        started = nextScreen(activity);   // a record to fill in, a field per column
        DbRecordActivity prompt = Robolectric.buildActivity(DbRecordActivity.class, started).setup().get();
        LinearLayout fields = prompt.findViewById(R.id.layoutFields);
        String[] typed = {"9", "Plum", "1.10"};
        // f counts only the EditText children, so other views in the layout are skipped; the typed
        // values fill the fields in order: 9, Plum, 1.10.
        for (int i = 0, f = 0; i < fields.getChildCount(); i++)
            if (fields.getChildAt(i) instanceof EditText) ((EditText) fields.getChildAt(i)).setText(typed[f++]);
        prompt.findViewById(R.id.buttonOK).performClick();
        answer(activity, started, prompt);
        assertEquals("true", BaseAction.getVariable("s_prompted"));
        // The prompted values become the current DB row.
        assertEquals("Plum", BaseAction.m_hmDbRow.get("descr"));

        started = nextScreen(activity);   // the addresses
        assertEquals(SelectAddressActivity.class.getName(), started.getComponent().getClassName());
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, started).setup().get();
        ((EditText) select.findViewById(R.id.editFind)).setText("oak");
        ListView addresses = select.findViewById(R.id.address_list);
        assertEquals(1, addresses.getAdapter().getCount());
        // Picks the only remaining item.
        addresses.performItemClick(null, 0, 0);
        answer(activity, started, select);
        // DB-GET-FROM-ROW reads SCAN from the picked address row.
        assertEquals("S2", MgapJobsTest.awaitVariable(activity, "s_scan"));
    }

    @Test
    public void aMissingDbLeavesTheValueEmptyAndTheProfileGoesOn() throws Exception {
        // none.sql is never created; the second action reads a DB that exists.
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile("M",
                action("DB-GET-VALUE", "db", "none.sql", "key_column", "upc", "get_column", "descr", "result_var", "m_missing"),
                action("DB-GET-VALUE", "db", "items.sql", "key_column", "upc", "get_column", "descr", "result_var", "m_descr")));
        items(local("items.sql"));
        MgapJobsTest.scan(activity, "1");
        assertEquals("Apple", MgapJobsTest.awaitVariable(activity, "m_descr"));
        // The missing DB yields an empty string, not null, and the profile still runs its next
        // action.
        assertEquals("", BaseAction.getVariable("m_missing"));
    }
}
