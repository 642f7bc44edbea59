package com.garrobex.serialdevicemanager.devicemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.garrobex.serialdevicemanager.settings.filtertablemanager.FilterMode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The data filter engine. It remembers the scans let through (and when), and tells whether a new
 * scan is filtered by the data filter settings: never post a duplicate, see a duplicate as new
 * after some seconds, allow only one scan length. The filter table (block/allow, whole value or
 * start) holds the rows the data filter screen keeps.
 */
public class DataFilterSingleton {
    /**
     * One instance per process, created on the first getInstance call.
     */
    private static DataFilterSingleton instance;
    private Context context;
    private final HashMap<String, Long> seen = new HashMap<String, Long>();
    private final ArrayList<Filter> table = new ArrayList<Filter>();

    static class Filter {
        final FilterMode mode;
        final String pattern;
        final boolean enabled;

        Filter(FilterMode mode, String pattern, boolean enabled) {
            this.mode = mode;
            this.pattern = pattern;
            this.enabled = enabled;
        }
    }

    private DataFilterSingleton(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DataFilterSingleton getInstance(Context context) {
        if (instance == null) instance = new DataFilterSingleton(context);
        // Refreshed to the application context on every call, so an Activity passed in is never
        // held.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Counts enabled rows of one mode. For example, two IGNORE rows and one ALLOW row give 2 for
     * IGNORE.
     */
    public long getFilterEnabledCount(FilterMode mode) {
        long count = 0;
        for (Filter f : table)
            if (f.enabled && f.mode == mode) count++;
        return count;
    }

    /** A row of the filter table, enabled (the data filter screen). */
    public synchronized void addFilter(FilterMode mode, String pattern) {
        // Rows are always added enabled, and duplicates are kept.
        table.add(new Filter(mode, pattern, true));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    boolean isNeverPostDuplicates() {
        return prefs().getBoolean("pref_data_filter_no_dup_post_db_sdm", false);
    }

    /** True when the scan is to be dropped; a scan let through is remembered. */
    synchronized boolean isScanFiltered(String scan) {
        SharedPreferences p = prefs();
        if (p.getBoolean("pref_tag_enable_filter_by_length", false)) {
            String allowedText = p.getString("pref_allow_length_equals", "0");
            // An empty text or 0 turns the length filter off. With 12, an 11-character scan is
            // dropped.
            int allowed = allowedText.isEmpty() ? 0 : Integer.parseInt(allowedText);
            // The length check runs before the duplicate check, so a scan dropped for its length
            // is not remembered.
            if (allowed != 0 && scan.length() != allowed) return true;
        }
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
        // window cannot go negative or jump.
        long now = SystemClock.elapsedRealtime();
        Long last = seen.get(scan);
        if (last != null) {
            // Never-post-duplicates wins over see-as-new. With both off, a duplicate passes.
            if (isNeverPostDuplicates()) return true;
            if (p.getBoolean("pref_data_filter_see_as_new_sdm", false)) {
                String secondsText = p.getString("pref_data_filter_see_as_new_value_sdm", "0");
                long seconds = secondsText.isEmpty() ? 0 : Long.parseLong(secondsText);
                // A dropped duplicate keeps its old time, so the window counts from the last scan
                // let through. With 5 seconds, a repeat after 3000 ms is dropped (3000 < 5000),
                // while one after 6000 ms passes.
                if (now - last < seconds * 1000) return true;
            }
        }
        // Each scan let through gets its time refreshed here.
        seen.put(scan, now);
        return false;
    }

    /** With the table on, a scan is dropped when a block row matches it, or allow rows exist and none matches. */
    synchronized boolean isScanFilteredByFilterTable(String scan) {
        // With the table switched off, nothing is filtered here. This check never remembers scans.
        if (!prefs().getBoolean("pref_tag_type_filters_enable_sdm", false)) return false;
        boolean allowRows = false, allowed = false;
        for (Filter f : table) {
            if (!f.enabled) continue;
            switch (f.mode) {
                // Block rows return at once, so a matching block row wins over any allow row.
                case IGNORE:
                    if (scan.equals(f.pattern)) return true;
                    break;
                case IGNORE_START_WITH:
                    if (scan.startsWith(f.pattern)) return true;
                    break;
                case ALLOW:
                    allowRows = true;
                    allowed |= scan.equals(f.pattern);
                    break;
                case ALLOW_START_WITH:
                    allowRows = true;
                    allowed |= scan.startsWith(f.pattern);
                    break;
            }
        }
        // With an ALLOW_START_WITH row "AB", "ABC" passes and "XC" is dropped. With no allow rows,
        // a scan that no block row matched passes.
        return allowRows && !allowed;
    }

    /**
     * A removed scan is seen as new on its next read. clear does this for every scan.
     */
    synchronized void remove(String scan) {
        seen.remove(scan);
    }

    synchronized void clear() {
        seen.clear();
    }
}
