package com.garrobex.mobilegrid;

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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The grid (GIH) MGAP actions: profiles run on scans in the started app, checked in the grid and the variable pool. */
@RunWith(HostRunner.class)
public class MgapGridActionsTest {

    /** {"action": name, "params": [{"name": k, "value": v}, ...]} from name, k1, v1, k2, v2, ... */
    private static String action(String name, String... params) {
        StringBuilder json = new StringBuilder("{\"action\":\"" + name + "\",\"params\":[");
        for (int i = 0; i < params.length; i += 2) {
            json.append(i > 0 ? "," : "").append("{\"name\":").append(JSONObject.quote(params[i]))
                    .append(",\"value\":").append(JSONObject.quote(params[i + 1])).append("}");
        }
        return json.append("]}").toString();
    }

    private static String profile(String name, String event, String... actions) {
        return "{\"name\":\"" + name + "\",\"platform\":\"Android\",\"version\":\"1\",\"event\":\"" + event + "\","
                + "\"multi_grid\":true,\"actions\":[" + String.join(",", actions) + "]}";
    }

    /** A scan from the first Bluetooth scanner (device 0), as doMsgPost hands it to the engine. */
    private static void scanDevice1(MobileGrid activity, String text) {
        activity.m_MgapEngine.putData(text, text.getBytes(), 1, 0, -1);
    }

    /** Lets the engine thread and the main looper run until done (or 5 s pass). */
    private static void await(MobileGrid activity, BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppLauncher.showFrames(activity, 50);
            LockSupport.parkNanos(50_000_000);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A lookup DB under DB_PATH: table main(upc, name). */
    private static void itemsDb() {
        new File(MobileGridApp.DB_PATH).mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(MobileGridApp.DB_PATH + "/items.sql", null)) {
            db.execSQL("CREATE TABLE main(upc TEXT, name TEXT)");
            db.execSQL("INSERT INTO main VALUES ('A1', 'Apple'), ('B2', 'Pear'), ('C3', 'Plum')");
        }
    }

    private static String query(String file, String sql, String... args) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A state the grid view (Scroll) keeps to itself: hidden/merged rows, editing allowed. */
    private static Object view(MobileGrid activity, String field) throws Exception {
        Field f = Scroll.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(activity.m_Grid.getView());
    }

    @After
    public void stopEngine() {
        MgapEngine engine = MobileGrid.m_MobileGrid != null ? MobileGrid.m_MobileGrid.m_MgapEngine : null;
        if (engine != null) {
            engine.stopTimerEvent();
            engine.stop();
        }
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
        assertEquals("A100", awaitVariable(activity, "cell"));
        await(activity, () -> {
            try {
                return !(Boolean) view(activity, "m_bAllowEditing");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String grid = activity.m_Grid.getCurrentListname();
        assertArrayEquals(new String[]{"Scan", "Qty"}, activity.m_Grid.getHeaders());
        assertTrue(grid, grid.startsWith("INV_"));
        assertEquals("A100", activity.m_Grid.getRow(1)[1]);
        assertEquals(2, activity.m_Grid.getCurrentCol());
        assertEquals(0xFFFF0000, activity.m_Grid.getCellColor(1, 2));
        assertEquals(1, activity.m_Grid.getCellFontStyle(1, 2));
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(activity).getInt("font_size", 0));
        String file = MobileGridApp.MGAP_PATH + "/" + grid + ".sql";
        assertEquals("North", query(file, "SELECT value FROM params WHERE param=?", "site"));
        assertEquals("C42", query(MobileGridApp.MGAP_PATH + "/gridcontainer.sql", "SELECT cid FROM main WHERE listname=?", grid));
    }
}
