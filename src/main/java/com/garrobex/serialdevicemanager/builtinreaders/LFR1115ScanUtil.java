package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;
import android.content.Intent;

/**
 * The LFR1115 tablet's barcode engine, run by the device's scan service through broadcasts: open
 * (init), pause (close), scan mode, one scan. The service answers a scan with the "com.rfid.SCAN"
 * broadcast (byte[] extra "data") that LFR1115BarcodeReader listens for.
 */
public class LFR1115ScanUtil {
    /**
     * Actions the device's scan service listens for; the strings must match it exactly.
     */
    static final String ACTION_INIT = "com.rfid.SCAN_INIT";
    static final String ACTION_CLOSE = "com.rfid.CLOSE_SCAN";
    static final String ACTION_SET_MODE = "com.rfid.SET_SCAN_MODE";
    static final String ACTION_SCAN = "com.rfid.SCAN_CMD";

    private final Context context;

    public LFR1115ScanUtil(Context context) {
        this.context = context;
    }

    public void init() {
        // Sent with no package set, so any receiver of the action gets it.
        context.sendBroadcast(new Intent(ACTION_INIT));
    }

    public void close() {
        context.sendBroadcast(new Intent(ACTION_CLOSE));
    }

    public void setScanMode(int mode) {
        context.sendBroadcast(new Intent(ACTION_SET_MODE).putExtra("mode", mode));
    }

    public void scan() {
        // No result here; the scan arrives later as the "com.rfid.SCAN" broadcast.
        context.sendBroadcast(new Intent(ACTION_SCAN));
    }
}
