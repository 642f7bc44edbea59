package com.garrobex.serialdevicemanager.devicemanager;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collect scans (scan modification settings): a device's scans of one window ("pref_collect_time"
 * seconds from its first scan) reach the callbacks as one scan, joined by the chosen separator
 * ("pref_separator_collect").
 */
public class CollectScanData {
    /**
     * Main looper, so each window's delivery runs on the main thread, whatever thread collected
     * the scans.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, ArrayList<String>> mScans = new HashMap<String, ArrayList<String>>();
    private final HashMap<String, int[]> mFormats = new HashMap<String, int[]>();

    /** Keeps the scan for its device's window; returns true: the caller hands it on no further. */
    public synchronized boolean CollectScans(String address, int dataFormat, int dataType, int byteCount, int strDataLength, Object data) {
        ArrayList<String> scans = mScans.get(address);
        if (scans == null) {
            mScans.put(address, scans = new ArrayList<String>());
            // Only the first scan of a window fixes the format, type, count and status that the
            // joined scan is handed on with.
            mFormats.put(address, new int[]{dataFormat, dataType, byteCount, strDataLength});
            int seconds = PreferenceManager.getDefaultSharedPreferences(SdmSingleton.getInstance().getContext()).getInt("pref_collect_time", 10);
            // The time is read when a window opens, so a changed setting counts from the next
            // window. Example: 10 gives a 10000 ms window.
            mHandler.postDelayed(() -> deliver(address), seconds * 1000L);
        }
        // Byte scans become text in the platform charset. Any other object goes through
        // String.valueOf, so null becomes "null".
        scans.add(data instanceof byte[] ? new String((byte[]) data) : String.valueOf(data));
        return true;
    }

    private void deliver(String address) {
        ArrayList<String> scans;
        int[] format;
        synchronized (this) {
            // Removing under the lock ends the window: a scan arriving after this opens a new one
            // with its own timer.
            scans = mScans.remove(address);
            format = mFormats.remove(address);
        }
        // The separator is read at delivery, not when the window opened.
        String joined = String.join(separator(), scans);
        // the joined scan goes on as the first scan of the window went (format, type, count, status)
        CallbacksSender.getInstance().onReceiveDataDirect(address, format[0], format[1], format[2], format[3], joined);
    }

    /** The separator named in the settings (the entries of separator_arr_sdm). */
    private String separator() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SdmSingleton.getInstance().getContext());
        switch (prefs.getString("pref_separator_collect", "Space")) {
            case "Comma": return ",";
            case "Semicolon": return ";";
            case "Tab": return "\t";
            case "New line": return "\n";
            default: return " ";
        }
    }
}
