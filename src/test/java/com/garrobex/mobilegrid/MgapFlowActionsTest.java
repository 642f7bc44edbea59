/*
 * Checks the MGAP flow-control actions by running profiles on scans and reading the variables that
 * PARSE-BARCODE sets on each path taken. await polls while it draws frames and parks, and
 * awaitIdle waits until the engine's pool is empty and no profile runs, so later checks see the
 * finished state. Timer scheduling is read through the shadow alarm manager, and saved profiles
 * are read back through ProfileJSONHandler.
 */
package com.garrobex.mobilegrid;

import static com.garrobex.mobilegrid.MgapJobsTest.action;
import static com.garrobex.mobilegrid.MgapJobsTest.profile;
import static com.garrobex.mobilegrid.MgapJobsTest.alarms;
import static com.garrobex.mobilegrid.MgapJobsTest.awaitVariable;
import static com.garrobex.mobilegrid.MgapJobsTest.scan;
import static com.garrobex.mobilegrid.MgapJobsTest.startWithProfiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrobex.mobilegrid.mgap.BaseAction;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

/** MGAP flow-control actions, run by the engine on a scan in the started app. */
@RunWith(HostRunner.class)
public class MgapFlowActionsTest {

    /** Lets the engine thread and the main looper run until done (or 5 s pass). */
    static void await(MobileGrid activity, BooleanSupplier done) {
        // Up to 100 rounds of 50 ms of frames plus a 50 ms park; on timeout it returns quietly and
        // the caller's assertion fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppLauncher.showFrames(activity, 50);
            LockSupport.parkNanos(50_000_000);
        }
    }

    /** Waits until the engine has nothing queued and runs no profile. */
    static void awaitIdle(MobileGrid activity) {
        MgapEngine engine = activity.m_MgapEngine;
        // Both conditions are needed: an empty pool alone does not mean the current profile has
        // finished.
        await(activity, () -> engine.m_pool.isEmpty() && !engine.isProfileExecuting());
    }

    @After
    public void stopEngine() {
        MgapJobsTest.stopTheEngine();
    }

    // PARSE-BARCODE marks the path taken: an unknown type gives "No (Unknown Barcode Type)", an empty
    // type "No (Barcode Type is empty)", and empty data "No (Barcode is empty)".
    @Test
    public void ifElseJumpDoneAndDelayChooseThePath() throws Exception {
        // Scan "YES": IF is true, DELAY runs and ELSE is skipped, then JUMP passes the gs1-128
        // parse and the empty-type parse runs. Scan "NO": the ELSE branch parses with type "none"
        // and DONE ends the profile.
        MobileGrid activity = startWithProfiles(profile("B", "scan:hid=1",
                action("IF", "operator", "==", "value", "YES"),
                action("DELAY", "time", "1000"),
                action("ELSE"),
                action("PARSE-BARCODE", "barcode_type", "none"),
                action("DONE"),
                action("ENDIF"),
                action("JUMP", "label", "end"),
                action("PARSE-BARCODE", "barcode_type", "gs1-128"),   // fails on the scan and empties the data
                action("LABEL", "label", "end"),
                action("PARSE-BARCODE", "barcode_type", "")));
        long start = System.nanoTime();
        scan(activity, "YES");
        assertEquals("No (Barcode Type is empty)", awaitVariable(activity, "barcode_parsed"));
        // At least one second passed, which shows that DELAY waited 1000 ms.
        assertTrue(System.nanoTime() - start >= 1_000_000_000L);
        scan(activity, "NO");
        awaitVariable(activity, "barcode_parsed", "No (Barcode Type is empty)");
        // Waits for the second run to end before reading the value DONE left.
        awaitIdle(activity);
        assertEquals("No (Unknown Barcode Type)", BaseAction.getVariable("barcode_parsed"));
    }

    @Test
    public void profileRunsAnotherAndAssignsATimerProfileThatCancelsItself() throws Exception {
        // MAIN runs SUB, parses its own scan, then assigns TICK to a 60000 ms timer and saves the
        // profiles; SUB and TICK have no event of their own.
        MobileGrid activity = startWithProfiles(
                profile("MAIN", "scan:hid=1",
                        action("EXECUTE-PROFILE", "profile_name", "SUB"),
                        action("PARSE-BARCODE", "barcode_type", "gs1-128"),
                        action("ASSIGN-PROFILE", "profile_name", "TICK", "event", "timer", "event_params", "period=60000", "save_profiles", "1")),
                profile("SUB", "", action("PARSE-BARCODE", "barcode_type", "gs1-128")),
                profile("TICK", "", action("CANCEL-TIME-EVENT")));
        scan(activity, "]C10109501101530003");
        assertEquals("09501101530003", awaitVariable(activity, "gs1_item"));   // MAIN goes on with its scan
        // SUB's parse sees empty data rather than MAIN's scan.
        assertEquals("No (Barcode is empty)", BaseAction.getVariable("barcode_parsed"));   // SUB ran, on its own data
        await(activity, () -> activity.m_MgapEngine.isTimerEventWorking());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm repeats at the assigned period.
        assertEquals(60000, alarm.interval);
        ArrayList<ProfileInfo> saved = new ArrayList<>();
        assertTrue(ProfileJSONHandler.loadProfiles(saved, MobileGridApp.MGAP_FILENAME));
        // Index 2 is TICK, the third profile loaded.
        assertEquals(2, saved.get(2).getEventId());   // TICK saved with its timer event
        // Fires the alarm's operation; TICK's CANCEL-TIME-EVENT stops the timer and removes the
        // alarm.
        alarm.operation.send();   // TICK runs
        await(activity, () -> !activity.m_MgapEngine.isTimerEventWorking());
        assertFalse(activity.m_MgapEngine.isTimerEventWorking());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void duplicateScanResetsTheFilterAndClearsQueuedScans() throws Exception {
        // A new scan is parsed; a duplicate resets the duplicate filter and drops the scans queued
        // behind it.
        MobileGrid activity = startWithProfiles(profile("D", "scan:hid=1",
                action("IF", "operator", "not_duplicate"),
                action("PARSE-BARCODE", "barcode_type", "gs1-128"),
                action("ELSE"),
                action("RESET-FILTER-DUPLICATE"),
                action("CLEAR-SCANS"),
                action("ENDIF")));
        String a = "]C1010950110153000310A1";
        scan(activity, a);
        assertEquals("A1", awaitVariable(activity, "gs1_lot"));
        awaitIdle(activity);
        // The count of processed scans after the first scan, used as the baseline.
        int processed = BaseAction.getProcessedScans();
        scan(activity, a);   // a duplicate: clears the scan queued behind it
        // Sent right behind the duplicate, so CLEAR-SCANS drops it and gs1_lot never becomes B2.
        scan(activity, "]C1010950110153000310B2");
        await(activity, () -> BaseAction.getProcessedScans() > processed);
        awaitIdle(activity);
        // Only the duplicate was processed.
        assertEquals(processed + 1, BaseAction.getProcessedScans());
        assertEquals("A1", BaseAction.getVariable("gs1_lot"));
        // Clears the variable so the next wait sees a freshly set value.
        BaseAction.pushVariable("gs1_lot", null);
        scan(activity, a);   // new again after the reset
        assertEquals("A1", awaitVariable(activity, "gs1_lot"));
    }

    @Test
    public void ifWithAnUnknownOperatorIsReportedAndCountsAsFalse() throws Exception {
        MobileGrid activity = startWithProfiles(profile("M", "scan:hid=1",
                action("IF", "operator", "=~", "value", "X"),
                action("PARSE-BARCODE", "barcode_type", "gs1-128"),
                action("ELSE"),
                action("PARSE-BARCODE", "barcode_type", "none"),
                action("ENDIF")));
        ArrayList<ProfileInfo> loaded = new ArrayList<>();
        assertTrue(ProfileJSONHandler.loadProfiles(loaded, MobileGridApp.MGAP_FILENAME));
        // Builds the loaded profile's actions; action 0 is the IF.
        loaded.get(0).makeActions();
        BaseAction ifAction = loaded.get(0).getAction(0);
        assertFalse(ifAction.checkAction());
        assertEquals("IF: Unknown operator: =~", ifAction.getCheckActionErrorString());
        scan(activity, "X");
        // At run time the unknown operator counts as false, so the ELSE branch parses with type
        // "none".
        assertEquals("No (Unknown Barcode Type)", awaitVariable(activity, "barcode_parsed"));
    }
}
