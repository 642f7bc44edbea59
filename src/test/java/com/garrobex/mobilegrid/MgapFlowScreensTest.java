/*
 * Drives the app's flow screens end to end under Robolectric. Each test writes SQLite lookup
 * databases under DB_PATH, starts the app with a profile file and feeds it a scan. It then opens
 * each screen the engine starts and plays the user's part: typing, clicking, and passing results
 * back to the main activity through onActivityResult. Outcomes are read from the grid's rows, from
 * the variable pool in BaseAction and from the extras of the started intents. Screens opened
 * through open are collected so the After step can end their lifecycles before the engine is
 * stopped.
 */
package com.garrobex.mobilegrid;

import static com.garrobex.mobilegrid.MgapJobsTest.profile;
import static com.garrobex.mobilegrid.MgapJobsTest.action;
import static com.garrobex.mobilegrid.MgapJobsTest.await;
import static com.garrobex.mobilegrid.MgapDeviceActionsTest.nextStarted;
import static com.garrobex.mobilegrid.MgapJobsTest.awaitVariable;
import static com.garrobex.mobilegrid.MgapJobsTest.scan;
import static com.garrobex.mobilegrid.MgapJobsTest.startWithProfiles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.garrobex.mobilegrid.mgap.BaseAction;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Customer flows: profiles whose actions open the app's flow screens and lookup DBs. */
@RunWith(HostRunner.class)
public class MgapFlowScreensTest {
    /**
     * The activity under test, set by each test from startWithProfiles; columns posts to its
     * handler, so it must be set before columns is called.
     */
    private MobileGrid app;
    /**
     * Every controller built by open, in opening order; stop tears them down in that same order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** A lookup DB under DB_PATH made of the statements given. */
    static void lookupDb(String name, String... sql) {
        // mkdirs is a no-op once the directory exists, so it is safe to call for every database.
        new File(MobileGridApp.DB_PATH).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(MobileGridApp.DB_PATH, name), null);
        // Statements run one by one in the given order, so a CREATE TABLE has to come before the
        // INSERTs into its table.
        for (String s : sql) db.execSQL(s);
        // Closing here releases the file before the app opens the same database by name.
        db.close();
    }

    /** The screen the intent starts, created and shown (closed after the test: some keep a static "visible"). */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, so only explicit intents work here. T is
        // whatever the caller assigns to, so a wrong target type surfaces as a ClassCastException
        // at the call site.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the screen through create, start and resume and makes it visible, so its
        // views exist when it is returned.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** SN1..SN19: a customer's containers from earlier deliveries. */
    static String snColumns() {
        StringBuilder sql = new StringBuilder();
        // For i from 1 to 19 this yields ", SN1 TEXT, SN2 TEXT, … , SN19 TEXT". The leading comma
        // lets it follow the last column of a CREATE TABLE list.
        for (int i = 1; i <= 19; i++) sql.append(", SN").append(i).append(" TEXT");
        return sql.toString();
    }

    /** The grid's columns, as a GIH-SET-COLUMNS profile sets them (message 11). */
    private void columns(String... names) {
        // Each name is quoted and the quoted names are joined by commas. For example,
        // ("Name","In") becomes the payload "Name","In".
        app.handler.obtainMessage(11, "\"" + String.join("\",\"", names) + "\"").sendToTarget();
        // The message is only queued; showFrames gives the main thread time to handle it before
        // the test reads the grid.
        AppLauncher.showFrames(app, 100);
    }

    @After
    public void stop() {
        // Each screen is taken through pause, stop and destroy, so a static "visible" flag it
        // keeps is cleared before the next test.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // A fresh instance is used only to reach stopEngine, because the engine's started flag is
        // static and would otherwise carry into the next test.
        new MgapJobsTest().stopEngine();
    }

    @Test
    public void employeeChecksInAndTheTimeClockWritesSiteAndCloseTime() throws Exception {
        // staff.sqlite is searched by the employee lookup, and sites.sqlite supplies the list of
        // sites the time clock offers.
        lookupDb("staff.sqlite", "CREATE TABLE main (emp_id TEXT, full_name TEXT)",
                "INSERT INTO main VALUES ('E7', 'Ann Lee')");
        lookupDb("sites.sqlite", "CREATE TABLE main (site TEXT)", "INSERT INTO main VALUES ('Gate A')", "INSERT INTO main VALUES ('Gate B')");
        // On one HID scan the four actions run in order: find the employee, copy the name, open
        // the time clock, then close the time clock.
        app = startWithProfiles(profile("P", "scan:device1=0,hid=1",
                action("FIND-SF-EMPLOYEE", "db_name", "staff.sqlite", "id_column", "emp_id", "name_column", "full_name", "result_var", "found"),
                action("MIGHTY-MOLE1", "name_var", "full_name"),
                action("TIME-CLOCK1", "db_name", "sites.sqlite", "site_field", "site", "barcode_column", "Name",
                        "checkin_column", "In", "checkout_column", "Out", "gih_site_column", "Site"),
                action("TIME-CLOCK-CLOSE", "checkout_column", "Out", "format", "yyyy")));
        // In a row from getRow, index n is the nth column named here: row[1] Name, row[3] Out,
        // row[4] Site, row[9] Person, row[10] Info.
        columns("Name", "In", "Out", "Site", "C5", "C6", "C7", "C8", "Person", "Info");
        app.m_MgapEngine.setCurrentRow(app.m_Grid.getCurrentRow());   // as doMsgPost tells the engine
        scan(app, "E7");
        Intent find = nextStarted(app);
        PromptTextFindActivity finder = open(find);
        ((EditText) finder.findViewById(R.id.editText)).setText("E7");
        finder.findViewById(R.id.buttonOK).performClick();
        // The finder's result is handed to the main activity by hand, since the screens here are
        // built separately rather than launched by the app.
        app.onActivityResult(29, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
        // "1" in result_var shows the typed ID matched a row of staff.sqlite.
        assertEquals("1", BaseAction.getVariable("found"));

        Intent clock = nextStarted(app);   // the check-in row is posted, then the time clock opens
        String[] row = app.m_Grid.getRow(1);
        assertEquals("Ann Lee", row[1]);
        assertEquals("Ann Lee", row[9]);
        // The check-in time that follows the prefix varies from run to run, so only the prefix is
        // compared.
        assertTrue(row[10], row[10].startsWith("Name:Ann Lee<br/>ID:E7<br/>Check-in:"));
        assertEquals("E7", clock.getStringExtra("item"));
        // db_site_data holds the site column of sites.sqlite in table order.
        assertArrayEquals(new String[] {"Gate A", "Gate B"}, clock.getStringArrayExtra("db_site_data"));
        AttendeeItemInfoActivity sites = open(clock);
        ListView list = sites.findViewById(R.id.listSites);
        // Position 1 is the second entry, so the site written below is "Gate B".
        shadowOf(list).performItemClick(1);
        AppLauncher.showFrames(app, 100);
        row = app.m_Grid.getRow(1);
        assertEquals("Gate B", row[4]);
        // TIME-CLOCK-CLOSE writes the current time in its "yyyy" format into Out, so the expected
        // value is this year.
        assertEquals(new java.text.SimpleDateFormat("yyyy").format(new java.util.Date()), row[3]);   // closed

        // renaming the badge's holder in column 1 renames the check-in row (grid edit, message 46)
        app.handler.obtainMessage(46, 1, 1, "Ann Leigh").sendToTarget();
        AppLauncher.showFrames(app, 100);
        // The edit to column 1 carries the new name into both the Person and the Info columns.
        assertEquals("Ann Leigh", app.m_Grid.getRow(1)[9]);
        assertTrue(app.m_Grid.getRow(1)[10].startsWith("Name:Ann Leigh<br/>ID:E7"));
    }

    @Test
    public void scspoLoginThenCountSavesIntoTheProfile() throws Exception {
        // The login screen reads inv and team, and the count screen reads assets and uoms from the
        // same file.
        lookupDb("scspo.sqlite",
                "CREATE TABLE inv (n TEXT, inv_id TEXT, inv_name TEXT)", "INSERT INTO inv VALUES ('1', 'INV1', 'Spring count')",
                "CREATE TABLE team (inv_id TEXT, team_code TEXT, team_member TEXT, team_passw TEXT)",
                "INSERT INTO team VALUES ('INV1', 'T1', 'Bo', 'pw1')",
                "CREATE TABLE assets (asset TEXT, desc TEXT, uom TEXT)", "INSERT INTO assets VALUES ('GT100', 'Gauze 4x4', 'BX')",
                "CREATE TABLE uoms (n TEXT, uom TEXT, uom_code TEXT)", "INSERT INTO uoms VALUES ('1', 'EA', 'Each')");
        // One scan action string is shared: it runs at the end of Login and again at the start of
        // Count.
        String scanAction = action("PROMPT-SCSPO-SCAN", "db_name", "scspo.sqlite", "db_table_data", "assets", "db_table_uom", "uoms", "level", "2");
        app = startWithProfiles(
                profile("Login", "scan:device1=0,hid=1",
                        action("PROMPT-SCSPO-LOGIN", "db_name", "scspo.sqlite", "db_table_inv", "inv", "db_table_team", "team"), scanAction),
                profile("Count", "scan:device1=1,hid=0",   // a Save comes back as a scan of device 1
                        scanAction, action("API-BROADCAST", "intent_action", "com.example.COUNT", "var", "prompt_scspo_qty")));
        // The text is irrelevant: any HID scan runs the Login profile.
        scan(app, "GO");
        PromptScspoLoginActivity login = open(nextStarted(app));
        // showFrames lets the login screen finish loading its lists before the password is typed.
        AppLauncher.showFrames(login, 100);
        ((EditText) login.findViewById(R.id.editPassword)).setText("pw1");
        login.findViewById(R.id.button1).performClick();
        app.onActivityResult(40, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // awaitVariable is needed because the engine sets these variables on its own thread after
        // the result arrives.
        assertEquals("INV1", awaitVariable(app, "prompt_scspo_inv"));
        assertEquals("T1", BaseAction.getVariable("prompt_scspo_team"));

        Intent countIntent = nextStarted(app);
        assertEquals("INV1", countIntent.getStringExtra("inv"));
        PromptScspoScanActivity count = open(countIntent);
        try {
            PromptScspoScanActivity.getHandler().obtainMessage(1, "GT100").sendToTarget();   // a scan while it is open
            AppLauncher.showFrames(count, 100);
            assertEquals("Gauze 4x4", ((TextView) count.findViewById(R.id.textDesc)).getText().toString());
            ((EditText) count.findViewById(R.id.editQty)).setText("12");
            // Save returns as a device-1 scan, which runs the Count profile. Its API-BROADCAST
            // then sends prompt_scspo_qty as the "data" extra.
            count.findViewById(R.id.buttonSave).performClick();
            await(app, () -> shadowOf(app.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.example.COUNT".equals(i.getAction()) && "12".equals(i.getStringExtra("data"))));
            // Both values come from the assets row for GT100: its code and its uom.
            assertEquals("GT100", BaseAction.getVariable("prompt_scspo_scan"));
            assertEquals("BX", BaseAction.getVariable("prompt_scspo_uom"));
        } finally {
            // The screen is closed even when an assertion fails, because its handler is reached
            // through a static getter.
            count.findViewById(R.id.buttonGoBack).performClick();
        }
    }

    @Test
    public void deliveryAddressPickedThenItsContainersChecked() throws Exception {
        // The SN1..SN19 columns from snColumns stay null in the inserted row. One 65T trash
        // container is due (TR_Qty 1).
        lookupDb("customers.sqlite", "CREATE TABLE main (CustNum TEXT, Street TEXT, lat TEXT, lon TEXT, TR_Qty TEXT, Trash_Size TEXT,"
                + " RE_QTY TEXT, RE_Size TEXT, GW_Qty TEXT, GW_Size TEXT" + snColumns() + ")",
                "INSERT INTO main (CustNum, Street, lat, lon, TR_Qty, Trash_Size, RE_QTY, RE_Size, GW_Qty, GW_Size)"
                        + " VALUES ('C42', '1 Elm St', '0', '0', '1', '65T', '0', '96R', '0', '96G')");
        // The tag E2001 maps to serial 65T0001, which has no delivery date yet.
        lookupDb("sn.sqlite", "CREATE TABLE main (SN TEXT, RFID TEXT, DateDelivered TEXT)",
                "INSERT INTO main VALUES ('65T0001', 'E2001', NULL)");
        app = startWithProfiles(profile("P", "scan:device1=0,hid=1",
                action("PROMPT-CONTAINER-ADDRESS-DELIVERY", "db_name", "customers.sqlite", "street_field", "Street", "lat_field", "lat", "lon_field", "lon"),
                action("PROMPT-CONTAINER-TAG", "db_name", "customers.sqlite", "sn_db_name", "sn.sqlite", "custnum_column", "CustNum",
                        "post_columns", "[\"CustNum\", \"Street\", \"SN1\"]")));
        columns("CustNum", "Street", "SN1");
        // The scanned RFID tag is later passed on to the tag screen as TAG_VALUE.
        scan(app, "E2001");
        Intent address = nextStarted(app);
        assertEquals(SelectAddressActivity.class.getName(), address.getComponent().getClassName());
        assertEquals("customers.sqlite", address.getStringExtra("database"));
        app.onActivityResult(35, Activity.RESULT_OK, new Intent()   // the customer tapped in the list
                .putExtra("header", new String[] {"CustNum", "Street"}).putExtra("address", new String[] {"C42", "1 Elm St"}));
        Intent tags = nextStarted(app);
        assertEquals("C42", tags.getStringExtra(PromptContainerTagActivity.CUST_NUM));
        assertEquals("E2001", tags.getStringExtra(PromptContainerTagActivity.TAG_VALUE));
        PromptContainerTagActivity delivery = open(tags);
        try {
            assertTrue(PromptContainerTagActivity.isVisible());
            assertEquals("1 of 1", ((TextView) delivery.findViewById(R.id.textTR)).getText().toString());   // its 65T scanned
            AppLauncher.showFrames(app, 100);
            String[] row = app.m_Grid.getRow(1);   // the delivery row the screen posted
            assertEquals("C42", row[1]);
            assertEquals("1 Elm St", row[2]);
            // Only the end is compared, since the serial may have other text before it in the
            // cell.
            assertTrue(row[3], row[3].endsWith("65T0001"));
        } finally {
            delivery.findViewById(R.id.buttonDone).performClick();   // all delivered: it closes
        }
    }

    @Test
    public void lifeVestRecordAndAssociationScreen() throws Exception {
        // One vest row; its lastname, inservicedate and locname come back as lifevest_ variables.
        lookupDb("vests.sqlite", "CREATE TABLE main (vest_id TEXT, firstname TEXT, lastname TEXT, classification TEXT,"
                + " drilldate TEXT, inservicedate TEXT, locname TEXT, locnum TEXT)",
                "INSERT INTO main VALUES ('LV9', 'Kim', 'Ortiz', 'Type I', '2026-05-01', '2024-01-15', 'Deck 2', '14')");
        app = startWithProfiles(profile("P", "scan:device1=0,hid=1",
                action("PROMPT-LIFE-VEST", "db_name", "vests.sqlite", "id_field", "vest_id", "result_var", "vest_found"),
                action("PROMPT-ASSOCIATION-UID")));
        columns("Item", "UID");
        scan(app, "LV9");
        // "1" shows the vest ID was found; the other lifevest_ variables are read only after this
        // wait.
        assertEquals("1", awaitVariable(app, "vest_found"));
        assertEquals("Ortiz", BaseAction.getVariable("lifevest_lastname"));
        assertEquals("2024-01-15", BaseAction.getVariable("lifevest_inservicesate"));
        assertEquals("Deck 2", BaseAction.getVariable("lifevest_locname"));
        PromptAssociationUIDActivity pairs = open(nextStarted(app));
        try {
            // The first scan fills the item and the second the UID; they are handled once
            // showFrames lets the screen run.
            PromptAssociationUIDActivity.getHandler().obtainMessage(1, "ITEM5").sendToTarget();
            PromptAssociationUIDActivity.getHandler().obtainMessage(1, "UID-0A1B").sendToTarget();
            AppLauncher.showFrames(pairs, 100);
            pairs.findViewById(R.id.buttonAssociate).performClick();
            AppLauncher.showFrames(app, 100);
            assertEquals("ITEM5", app.m_Grid.getRow(1)[1]);   // the pair posted as a grid row
            assertEquals("UID-0A1B", app.m_Grid.getRow(1)[2]);
        } finally {
            pairs.findViewById(R.id.buttonDone).performClick();
        }
    }

    @Test
    public void unknownVestAndMissingParametersLetTheProfileGoOn() throws Exception {
        // The table has no rows, so no vest ID can be found.
        lookupDb("vests2.sqlite", "CREATE TABLE main (vest_id TEXT, lastname TEXT)");
        app = startWithProfiles(profile("P", "scan:device1=0,hid=1",
                action("FIND-SF-EMPLOYEE", "db_name", "staff.sqlite"),   // no columns: skipped
                action("PROMPT-LIFE-VEST", "db_name", "vests2.sqlite", "id_field", "vest_id", "result_var", "vest_found")));
        scan(app, "LV404");
        // "0" shows that the profile went past the skipped first action and ran the vest lookup,
        // which found nothing.
        assertEquals("0", awaitVariable(app, "vest_found"));
    }
}
