/*
 * Builds MGAP profiles that fire on HID scans, saves a grid header of numbered columns, and starts
 * MobileGrid with one profile through MgapJobsTest. Each test then feeds in a scan and compares
 * the cells the post actions wrote. Values that would come from prompts, scanners, connections,
 * database rows or GPS are set on the engine or the location shadow before the scan. After each
 * test, MgapJobsTest stops the engine.
 */
package com.garrobex.mobilegrid;

import static com.garrobex.mobilegrid.MgapJobsTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.garrobex.mobilegrid.mgap.BaseAction;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The MGAP actions that post into the grid, run by a profile on a scan in the started app. */
@RunWith(HostRunner.class)
public class MgapPostActionsTest {

    /** A profile on HID scans; each action is "NAME" or "NAME:param=value;param=value". */
    private static String profile(String... actions) {
        // Each action becomes {"action":NAME,"params":[{"name":..,"value":..},...]}. For example,
        // "POST-NUM:var=gs1_item" gives one parameter named var with value gs1_item, and a bare
        // "POST-DATA" gives an empty params array.
        StringBuilder json = new StringBuilder();
        for (String action : actions) {
            // The split is at the first colon only, so parameter values may contain colons; a
            // semicolon always starts a new parameter, so no value can hold one.
            String[] parts = action.split(":", 2);
            StringBuilder params = new StringBuilder();
            if (parts.length > 1) {
                for (String param : parts[1].split(";")) {
                    // The split is at the first '=', so a value may hold '='. A parameter with no
                    // '=' leaves nv one long, and nv[1] throws. Only double quotes in the value
                    // are escaped, which lets POST-ROW's JSON list of column names travel as one
                    // string value.
                    String[] nv = param.split("=", 2);
                    params.append(params.length() > 0 ? "," : "").append("{\"name\":\"").append(nv[0])
                            .append("\",\"value\":\"").append(nv[1].replace("\"", "\\\"")).append("\"}");
                }
            }
            json.append(json.length() > 0 ? "," : "").append("{\"action\":\"").append(parts[0])
                    .append("\",\"params\":[").append(params).append("]}");
        }
        return "{\"name\":\"P\",\"platform\":\"Android\",\"event\":\"scan:hid=1\",\"actions\":[" + json + "]}";
    }

    /** The grid's columns after "N", as the grid setup screen saves them. */
    private static void columns(int count) {
        // Column names run C1 to C<count>, each with 0 as the second argument; serializeObject
        // stores the header before the app is started.
        StorageHeader header = new StorageHeader();
        for (int i = 1; i <= count; i++) header.addColumn(header.new BaseColumn("C" + i, 0));
        header.serializeObject();
    }

    /**
     * Copies the cells from index from up to but excluding to, so row(activity, 1, 1, 8) gives the
     * seven cells after cell 0 of row 1.
     */
    private static String[] row(MobileGrid activity, int row, int from, int to) {
        return Arrays.copyOfRange(activity.m_Grid.getRow(row), from, to);
    }

    @After
    public void stopEngine() {
        MgapJobsTest.stopTheEngine();
    }

    @Test
    public void scanTextNumbersAndDateLandInTheCellsOfARow() throws Exception {
        // There are seven columns for the seven posts that each end in a tab or enter KEY.
        columns(7);
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile(
                "PARSE-BARCODE:barcode_type=gs1-128",
                "POST-SCAN-DATA", "KEY:key=tab",
                "POST-DATA", "KEY:key=tab",
                "TEXT:text=LOT", "POST-TEXT:var=gs1_lot;concatenate=1", "KEY:key=tab",
                "POST-NUM:var=gs1_item", "KEY:key=tab",
                "POST-DATE:var=gs1_expirationdate", "KEY:key=tab",
                "POST-CHOICE", "KEY:key=tab",
                "DATE-TIME:format=MM/DD/YYYY", "KEY:key=enter"));
        // POST-CHOICE reads this engine value instead of a shown prompt, so its cell reads Red.
        activity.m_MgapEngine.setPromptChoice("Red");   // as the choice prompt leaves it
        String scan = "]C10109501101530003172501011012AB";
        MgapJobsTest.scan(activity, scan);
        await(activity, () -> activity.m_Grid.getRowCount() == 2);
        // The expected cells, in order: POST-SCAN-DATA and POST-DATA both post the raw scan.
        // POST-TEXT with concatenate=1 joins the TEXT value LOT and gs1_lot with a comma. gs1_item
        // and gs1_expirationdate hold what PARSE-BARCODE took from the GS1 scan. DATE-TIME with
        // MM/DD/YYYY writes today as a two-digit month, two-digit day and four-digit year.
        Calendar now = Calendar.getInstance();
        assertArrayEquals(new String[] {scan, scan, "LOT,12AB", "09501101530003", "250101", "Red",
                String.format("%tm/%td/%tY", now, now, now)}, row(activity, 1, 1, 8));
    }

    @Test
    public void scannerAndDeviceValuesLandInTheCellsOfARow() throws Exception {
        columns(5);
        // The GPS shadow's last known fix is what POST-LOCATION posts, written with six decimals
        // for each coordinate.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        here.setTime(System.currentTimeMillis());
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile(
                "POST-SCANNER-SN", "KEY:key=tab",
                "POST-SCANNER-ADDR:device=0", "KEY:key=tab",
                "POST-WAVETREND-TEMP:field=1;units=f", "KEY:key=tab",
                "POST-LOCATION", "KEY:key=tab",
                "POST-DISTANCE", "KEY:key=enter"));
        activity.m_MgapEngine.setScannerSN("SN4711");                     // as a scan from a scanner brings it
        activity.m_MgapEngine.setConnectedDeviceAddr(0, "00:11:22:33:44:55");  // as its connection does
        // Field 1 of T100,21.5 is 21.5, and units=f turns it into 21.5 × 9 / 5 + 32 = 70.7, the
        // third expected cell. The fifth cell, from POST-DISTANCE, is not compared for this first
        // scan.
        MgapJobsTest.scan(activity, "T100,21.5");
        await(activity, () -> activity.m_Grid.getRowCount() == 2);
        assertArrayEquals(new String[] {"SN4711", "00:11:22:33:44:55", "70.7", "48.858400,2.294500"},
                row(activity, 1, 1, 5));

        // A second fix further north gives POST-DISTANCE two points; the expected value is
        // Location.distanceTo between them, formatted with two decimals.
        Location there = new Location(here);
        there.setLatitude(48.8606);
        there.setTime(System.currentTimeMillis());
        gps.simulateLocation(there);
        // x is not a number, so the temperature cell of the second row stays empty.
        MgapJobsTest.scan(activity, "T100,x");
        await(activity, () -> activity.m_Grid.getRowCount() == 3);
        assertArrayEquals(new String[] {"", "48.860600,2.294500", String.format("%.2f", there.distanceTo(here))},
                row(activity, 2, 3, 6));
    }

    @Test
    public void aDatabaseRowAndALifeVestLandAsRows() throws Exception {
        // Eleven columns fit the widest row, the life vest's, whose last checked value sits in
        // column 11.
        columns(11);
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile(
                "POST-ROW:columns=[\"code\", \"name\"]", "KEY:key=enter",
                "POST-ROW:column=3", "KEY:key=enter",
                "POST-LIFE-VEST"));
        // The row's column names come first and its values second; POST-ROW looks values up by
        // these names.
        activity.m_MgapEngine.setRow(new String[] {"name", "code", "price"}, new String[] {"Bolt", "B-12", "0.40"});
        activity.m_MgapEngine.setVariable(BaseAction.VAR_LIFEVEST_INSERVICE, "yes");
        activity.m_MgapEngine.setVariable(BaseAction.VAR_LIFEVEST_LASTNAME, "Smith");
        activity.m_MgapEngine.setVariable(BaseAction.VAR_LIFEVEST_BELTS_CLIPS, "ok");
        MgapJobsTest.scan(activity, "V1");
        await(activity, () -> activity.m_Grid.getRowCount() == 4);
        // With columns=[code, name], values are posted in the list's order, not the row's, and the
        // third cell stays empty. With column=3, the whole row is posted in its own order after
        // two empty cells. POST-LIFE-VEST puts each life-vest variable in a fixed column, here
        // columns 1, 7 and 11.
        assertArrayEquals(new String[] {"B-12", "Bolt", ""}, row(activity, 1, 1, 4));
        assertArrayEquals(new String[] {"", "", "Bolt", "B-12", "0.40"}, row(activity, 2, 1, 6));
        assertArrayEquals(new String[] {"yes", "", "", "", "", "", "Smith", "", "", "", "ok"}, row(activity, 3, 1, 12));
    }

    @Test
    public void anUnknownKeyIsReportedAndPressesNothing() throws Exception {
        // The invalid KEY sits between two posts, at action index 1.
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile("POST-SCAN-DATA", "KEY:key=space", "TEXT:text=X"));
        BaseAction key = activity.m_MgapEngine.getFirstActiveProfile(1).getAction(1);
        // checkAction reports the bad key name, yet the scan below still runs the profile.
        assertFalse(key.checkAction());
        assertEquals("KEY: key must be tab, enter or down: space", key.getCheckActionErrorString());
        MgapJobsTest.scan(activity, "A1");
        // The failed KEY moved to no other cell and started no row, so TEXT's X replaced the scan
        // in the same cell and the row count stays 1.
        await(activity, () -> "X".equals(activity.m_Grid.getRow(1)[1]));   // TEXT wrote over the scan
        assertEquals(1, activity.m_Grid.getRowCount());
    }
}
