package com.garrobex.mobilegrid;

import static com.garrobex.mobilegrid.MgapJobsTest.action;
import static com.garrobex.mobilegrid.MgapJobsTest.await;
import static com.garrobex.mobilegrid.MgapJobsTest.awaitVariable;
import static com.garrobex.mobilegrid.MgapJobsTest.scan;
import static com.garrobex.mobilegrid.MgapJobsTest.startWithProfiles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseBooleanArray;
import androidx.preference.PreferenceManager;
import com.garrobex.cloudstandin.CloudStandIn;
import com.garrobex.mobilegrid.mgap.BaseAction;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The grid (GIH) MGAP actions: profiles run on scans in the started app, checked in the grid and the variable pool. */
@RunWith(HostRunner.class)
public class MgapGridActionsTest {

    /**
     * Unlike the shared profile helper, this one also writes a version and sets multi_grid to
     * true.
     */
    private static String profile(String name, String event, String... actions) {
        return "{\"name\":\"" + name + "\",\"platform\":\"Android\",\"version\":\"1\",\"event\":\"" + event + "\","
                + "\"multi_grid\":true,\"actions\":[" + String.join(",", actions) + "]}";
    }

    /** A scan from the first Bluetooth scanner (device 0), as doMsgPost hands it to the engine. */
    private static void scanDevice1(MobileGrid activity, String text) {
        // This differs from MgapJobsTest.scan only in the device argument, 0 instead of 3, which
        // fires the profiles assigned to scan:device1=1 instead of hid=1.
        activity.m_MgapEngine.putData(text, text.getBytes(), 1, 0, -1);
    }

    /** A lookup DB under DB_PATH: table main(upc, name). */
    private static void itemsDb() {
        new File(MobileGridApp.DB_PATH).mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(MobileGridApp.DB_PATH + "/items.sql", null)) {
            db.execSQL("CREATE TABLE main(upc TEXT, name TEXT)");
            // A single multi-row INSERT stores A1, B2, C3 in that order, which the tests expect as
            // grid rows 1 to 3.
            db.execSQL("INSERT INTO main VALUES ('A1', 'Apple'), ('B2', 'Pear'), ('C3', 'Plum')");
        }
    }

    private static String query(String file, String sql, String... args) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, args)) {
            // Returns column 0 of the first matching row, or null when nothing matches.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The text of the grid files uploaded to the stand-in ("" before any). */
    private static String uploaded(Path dir) {
        StringBuilder text = new StringBuilder();
        // Before any upload the uploads/grids directory is missing, Files.walk throws, and the
        // method returns "".
        try (Stream<Path> files = Files.walk(dir.resolve("uploads/grids"))) {
            // The stream is cast to an Iterable so a for loop can read each file, with
            // readAllBytes' IOException caught below.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".csv"))::iterator) {
                text.append(new String(Files.readAllBytes(file)));
            }
        } catch (IOException e) {
            return "";
        }
        return text.toString();
    }

    /** A state the grid view (Scroll) keeps to itself: hidden/merged rows, editing allowed. */
    private static Object view(MobileGrid activity, String field) {
        try {
            // getDeclaredField finds only fields declared on Scroll itself. The value is read from
            // the grid's current view object.
            Field f = Scroll.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(activity.m_Grid.getView());
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test directly instead of returning null.
            throw new AssertionError(e);
        }
    }

    @After
    public void stopEngine() {
        MgapJobsTest.stopTheEngine();
    }

    @Test
    public void columnsAndCells() throws Exception {
        MobileGrid activity = startWithProfiles(profile("Cells", "scan:hid=1",
                action("GIH-SET-COLUMNS", "columns", "[\"Scan\",\"Qty\"]"),
                action("GIH-SET-PREFIX", "prefix", "INV"),
                action("SET-CID", "cid", "C42"),
                action("SET-CELL", "row", "1", "column", "1"),
                action("GET-CELL", "row", "1", "column", "1", "var", "cell"),
                action("GIH-GO-TO-CELL", "column", "2", "row", "1"),
                action("SET-TEXT-ATTR", "column", "Qty", "color", "#FF0000", "font_style", "1", "row", "1"),
                action("GIH-SET-FONT", "font_size", "30"),
                action("GIH-SET-PARAM", "param", "site", "value", "North"),
                action("GRID-EDIT", "allow", "0")));
        scan(activity, "A100");
        // SET-CELL put the scan into row 1, column 1, and GET-CELL read it back into "cell".
        assertEquals("A100", awaitVariable(activity, "cell"));
        await(activity, () -> !(Boolean) view(activity, "m_bAllowEditing"));   // the last action
        String grid = activity.m_Grid.getCurrentListname();
        assertArrayEquals(new String[]{"Scan", "Qty"}, activity.m_Grid.getHeaders());
        // GIH-SET-PREFIX makes the grid's list name begin with "INV_".
        assertTrue(grid, grid.startsWith("INV_"));
        assertEquals("A100", activity.m_Grid.getRow(1)[1]);
        assertEquals(2, activity.m_Grid.getCurrentCol());
        // "#FF0000" is read as the ARGB int 0xFFFF0000, with full alpha, on row 1 of Qty, which is
        // column 2.
        assertEquals(0xFFFF0000, activity.m_Grid.getCellColor(1, 2));
        assertEquals(1, activity.m_Grid.getCellFontStyle(1, 2));
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(activity).getInt("font_size", 0));
        // Each grid has its own .sql file under MGAP_PATH, named after its list name, and
        // GIH-SET-PARAM stores into its params table.
        String file = MobileGridApp.MGAP_PATH + "/" + grid + ".sql";
        assertEquals("North", query(file, "SELECT value FROM params WHERE param=?", "site"));
        // gridcontainer.sql links each list name to the cid that SET-CID gave it.
        assertEquals("C42", query(MobileGridApp.MGAP_PATH + "/gridcontainer.sql", "SELECT cid FROM main WHERE listname=?", grid));
    }

    @Test
    public void rowsAndOrders() throws Exception {
        itemsDb();
        MobileGrid activity = startWithProfiles(
                profile("Rows", "scan:device1=1",
                        action("GIH-SET-COLUMNS", "columns", "[\"Code\",\"Name\"]"),
                        action("GIH-LOAD-DB", "db_name", "items.sql", "db_get_fields", "upc,name"),
                        action("GIH-FIND-VALUE", "lookup_column", "Code", "get_column", "Name", "result_var", "found"),
                        action("GIH-DELETE-ROW", "row", "1"),
                        action("GIH-HIDE-ROW", "row", "1"),
                        action("GIH-MERGE-ROW", "row", "2"),
                        action("GET-CELL", "row", "1", "column", "1", "var", "first")),
                profile("Orders", "scan:hid=1",
                        action("GIH-NEW-ORDER"),
                        action("GIH-LOAD-DB", "db_name", "items.sql", "db_get_fields", "upc,name", "db_where", "upc='A1'"),
                        action("CANCEL-ORDER"),
                        action("GET-CELL", "row", "1", "column", "1", "var", "after_cancel")));
        // Traced: LOAD-DB fills rows A1, B2, C3, and FIND-VALUE finds B2 in row 2 (Pear). Deleting
        // row 1 moves B2 to row 1 and C3 to row 2, and row 1 is hidden and row 2 merged.
        scanDevice1(activity, "B2");
        assertEquals("B2", awaitVariable(activity, "first"));   // row A1 deleted
        assertEquals("Pear", BaseAction.getVariable("found"));   // B2 was found in row 2, before the delete
        assertEquals("2", BaseAction.getVariable("found_row"));
        assertEquals("C3", activity.m_Grid.getRow(2)[1]);
        // Both arrays are keyed by row number.
        assertTrue(((SparseBooleanArray) view(activity, "mRowsHidden")).get(1));
        assertTrue(((SparseBooleanArray) view(activity, "mRowsMerged")).get(2));
        String kept = activity.m_Grid.getCurrentListname();

        scan(activity, "X");   // a new order, one row loaded into it, and that order cancelled
        awaitVariable(activity, "after_cancel");
        assertTrue(activity.m_Grid.isGridEmpty());
        // The container is closed right after the lists are read, and the checks use the copy in
        // lists.
        MGListContainer grids = new MGListContainer();
        ArrayList<MGBasicList> lists = grids.getLists();
        grids.close();
        assertEquals(1, lists.size());   // the cancelled order is gone, the first one is kept
        assertEquals(kept, lists.get(0).getListName());
        assertEquals(1, lists.get(0).getListStatus());
    }

    @Test
    public void gridsUploadSwitchAndShow() throws Exception {
        itemsDb();
        Path dir = Files.createTempDirectory("cloud");
        CloudStandIn server = new CloudStandIn(dir, "demo", "secret").start();
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("isl_user", Base64Coder.encodeString("demo"))
                    .putString("isl_password", Base64Coder.encodeString("secret")).commit();
            MobileGrid activity = startWithProfiles(profile("Grids", "scan:hid=1",
                    action("GIH-LOAD-DB", "db_name", "items.sql", "db_get_fields", "upc"),
                    action("UPLOAD-GRID", "grid_slot", "0"),
                    action("GIH-SWITCH", "grid_slot", "1"),
                    action("GIH-SHOW")));
            // The grid object is kept so the check after GIH-SWITCH can compare references.
            GridMagic first = activity.m_Grid;
            scan(activity, "X");
            await(activity, () -> uploaded(dir).contains("C3"));   // the upload starts once the profile is done
            String csv = uploaded(dir);
            assertTrue(csv, csv.contains("A1") && csv.contains("B2"));
            // GIH-SWITCH to slot 1 replaces m_Grid with a different GridMagic object.
            assertEquals(1, activity.m_iGridSlot);
            assertTrue(first != activity.m_Grid);
            // Other activities may have been started first; the loop skips them until it reaches
            // the one GIH-SHOW sent to MobileGrid.
            Intent shown = shadowOf(activity).getNextStartedActivity();
            while (shown != null && !MobileGrid.class.getName().equals(shown.getComponent().getClassName())) {
                shown = shadowOf(activity).getNextStartedActivity();
            }
            // The flags must be exactly REORDER_TO_FRONT, so the existing MobileGrid is brought
            // forward.
            assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, shown.getFlags());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aBadColumnFailsTheCheckAndEndsTheProfile() throws Exception {
        // Bad runs on HID scans and Next on device-0 scans.
        MobileGrid activity = startWithProfiles(
                profile("Bad", "scan:hid=1",
                        action("SET-CELL", "row", "1", "column", "0"),
                        action("GET-CELL", "row", "1", "column", "1", "var", "skipped")),
                profile("Next", "scan:device1=1", action("GET-CELL", "row", "1", "column", "1", "var", "after")));
        ArrayList<ProfileInfo> profiles = new ArrayList<>();   // as the profile manager checks them
        assertTrue(ProfileJSONHandler.loadProfiles(profiles, MobileGridApp.MGAP_FILENAME));
        // Actions are built by makeActions before checkAction can be asked of them.
        profiles.get(0).makeActions();
        // The check rejects column 0 before any scan is sent.
        assertFalse(profiles.get(0).getAction(0).checkAction());
        assertTrue(profiles.get(0).getAction(0).getCheckActionErrorString().startsWith("SET-CELL: column must be"));
        scan(activity, "X9");
        scanDevice1(activity, "X9");   // queued behind the first scan
        // "" counts as a value to awaitVariable, which waits only for non-null: Next ran and read
        // an empty cell.
        assertEquals("", awaitVariable(activity, "after"));
        // null shows that Bad ended at its failing first action without reaching GET-CELL.
        assertNull(BaseAction.getVariable("skipped"));
    }
}
