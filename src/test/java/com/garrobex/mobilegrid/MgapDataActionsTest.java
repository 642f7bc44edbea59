/*
 * Checks the MGAP actions that set and read variables and that transform data. Each test builds a
 * JSON profile that runs its actions on an HID scan. It starts the app with that profile through
 * MgapJobsTest, scans, and reads variables back through BaseAction's static getter. Each profile
 * ends with SET-VAR done=1, so waiting for done to read 1 means every earlier action has run. A
 * second scan is awaited by waiting for a variable to change from its first value. The engine is
 * stopped after each test.
 */
package com.garrobex.mobilegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import com.garrobex.mobilegrid.mgap.BaseAction;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** MGAP variable and data-transform actions, run by a profile on an HID scan in the started app. */
@RunWith(HostRunner.class)
public class MgapDataActionsTest {

    /** {action, name1, value1, name2, value2, ...} */
    static String[] a(String... action) {
        // Index 0 is the action name; name and value pairs follow, so each array has odd length.
        return action;
    }

    /** A profile assigned to HID scans that runs the actions, then sets done=1. */
    static String profile(String[]... actions) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] action : actions) {
            JSONArray params = new JSONArray();
            // Pairs start at index 1 and step by 2. An extra unpaired name would make action[i +
            // 1] throw ArrayIndexOutOfBoundsException.
            for (int i = 1; i < action.length; i += 2)
                params.put(new JSONObject().put("name", action[i]).put("value", action[i + 1]));
            list.put(new JSONObject().put("action", action[0]).put("params", params));
        }
        // Appended after the given actions, so done only becomes 1 once all of them have run.
        list.put(new JSONObject().put("action", "SET-VAR").put("params", new JSONArray()
                .put(new JSONObject().put("name", "var").put("value", "done"))
                .put(new JSONObject().put("name", "value").put("value", "1"))));
        // The event scan:hid=1 ties the profile to HID scans, which MgapJobsTest.scan produces.
        return new JSONObject().put("name", "D").put("platform", "Android").put("version", "1")
                .put("event", "scan:hid=1").put("actions", list).toString();
    }

    static String var(String name) {
        return BaseAction.getVariable(name);
    }

    @After
    public void stopEngine() {
        // Stops the engine MgapJobsTest started, so a profile and its variables do not run on into
        // the next test.
        MgapJobsTest.stopTheEngine();
    }

    @Test
    public void variablesTakeRawAndProcessedDataAndPreferences() throws Exception {
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile(
                a("SET-VAR", "var", "greeting", "value", "hello"),
                a("SET-DATA", "var", "greeting"),
                a("GET-DATA", "var", "copy"),
                a("DATAIN", "var", "raw"),
                a("SET-PREF", "pref", "last_scan", "var", "raw"),
                a("GET-PREF", "pref", "site", "var", "site"),
                a("GET-PREF", "pref", "never_set", "var", "missing")));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Saved after start but before the scan, so GET-PREF must read the preference when the
        // actions run, not when the profile loads.
        prefs.edit().putString("site", "North").commit();
        MgapJobsTest.scan(activity, "ABC123");
        assertEquals("1", MgapJobsTest.awaitVariable(activity, "done"));
        // SET-DATA made greeting's value the data, and GET-DATA copied it into copy.
        assertEquals("hello", var("copy"));
        assertEquals("ABC123", var("raw"));   // the scan as it came, not the processed string
        assertEquals("ABC123", prefs.getString("last_scan", null));
        assertEquals("North", var("site"));
        assertEquals("", var("missing"));   // a preference never saved reads as ""
    }

    @Test
    public void transformsWorkOnDataAndVariables() throws Exception {
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile(
                a("DATAIN", "var", "first"),
                a("MAKE-RANGE", "start_var", "first", "end", "A0101", "col", "labels"),
                a("SET-VAR", "var", "i", "value", "2"),
                a("SET-DATA-COL", "col", "labels", "index_var", "i"),
                a("SUBSTRING", "start", "1", "length", "99"),   // past the end: stops at the end
                a("GET-DATA", "var", "sub"),
                a("SET-VAR", "var", "qty", "value", "12"),
                a("CALCULATE", "var", "qty", "operator", "*", "value", "2.5"),
                a("SET-VAR", "var", "extra", "value", "4.5"),
                a("CALCULATE-SUM", "vars", "[\"qty\", \"extra\"]"),
                a("SET-VAR", "var", "hex", "value", "414243"),
                a("CONVERT", "var", "hex", "format", "ASCII"),
                a("CONCAT", "vars", "[\"sub\", \"hex\"]", "separator", "-", "var", "joined"),
                a("GET-TIME", "var", "year", "format", "yyyy"),
                a("SET-VAR", "var", "exp", "value", "250101"),
                a("FORMAT-DATE-TIME", "var", "exp", "in_format", "yyMMdd", "format", "dd.MM.yyyy")));
        MgapJobsTest.scan(activity, "A0098");
        assertEquals("1", MgapJobsTest.awaitVariable(activity, "done"));
        assertEquals("0100", var("sub"));   // A0098, A0099, A0100: item 2 less its first character
        // 12 * 2.5 = 30.
        assertEquals("30", var("qty"));
        // CALCULATE-SUM writes row_sum, a name the profile never gives: 30 + 4.5 = 34.5.
        assertEquals("34.5", var("row_sum"));
        assertEquals("ABC", var("hex"));
        assertEquals("0100-ABC", var("joined"));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), var("year"));
        // 250101 read as yyMMdd is 1 January 2025, written back as dd.MM.yyyy.
        assertEquals("01.01.2025", var("exp"));
        MgapJobsTest.scan(activity, "A0098");
        // total_sum reads 34.5 after the first scan and must move from that value. Two row sums of
        // 34.5 give 69.
        assertEquals("69", MgapJobsTest.awaitVariable(activity, "total_sum", "34.5"));   // row sums add up

        // ProfileInfo parses the profile without running it, so checkAction can be tested alone; ^
        // is not an operator CALCULATE accepts.
        BaseAction power = new ProfileInfo(profile(a("CALCULATE", "var", "qty", "operator", "^", "value", "2"))).getAction(0);
        assertFalse(power.checkAction());
        assertEquals("CALCULATE: unknown operator ^", power.getCheckActionErrorString());
    }

    @Test
    public void rfidPacketIsParsedAndConverted() throws Exception {
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile(
                a("RFID-PACKET-PARSE"),
                a("SET-DATA", "var", "EPC"),
                a("GEN-PROB1-CONVERT"),
                a("GET-DATA", "var", "gen_probe")));
        // A comma-separated packet of EPC, TID, RSSI and user data, each read into a variable of
        // that name.
        MgapJobsTest.scan(activity, "04A1B2,E2003412,-61,CAFE");
        assertEquals("1", MgapJobsTest.awaitVariable(activity, "done"));
        assertEquals("04A1B2", var("EPC"));
        assertEquals("E2003412", var("TID"));
        assertEquals("-61", var("RSSI"));
        assertEquals("CAFE", var("UserData"));
        assertEquals("11706628", var("gen_probe"));   // B2A104 in decimal
        MgapJobsTest.scan(activity, "04A1B3");   // a packet with the EPC only
        // For 04A1B3 the bytes reversed are B3A104, 65536 more than B2A104: 11706628 + 65536 =
        // 11772164.
        assertEquals("11772164", MgapJobsTest.awaitVariable(activity, "gen_probe", "11706628"));
        assertEquals("04A1B3", var("EPC"));
        assertEquals("", var("TID"));   // nothing of the earlier tag is left
        assertEquals("", var("UserData"));
    }
}
