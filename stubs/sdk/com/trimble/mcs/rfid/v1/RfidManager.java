// Stand-in for the Trimble RFID SDK (com.trimble.mcs.rfid), which no package registry serves: only the members this project calls;
// no radio behind it: it keeps the state it is given (init, parameters, scanning) and announces scan
// start/stop with the SDK's broadcasts; the tags in its field are the ones its caller puts there
// (setTagsInField), each reported with the SDK's tag broadcast while a scan runs.
package com.trimble.mcs.rfid.v1;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

public class RfidManager {
    // The project keeps built-in reader power within 0..30 (BuildInReaderSettingsFragment), so that
    // is the range this stand-in accepts.
    private static final int POWER_MIN = 0;
    private static final int POWER_MAX = 30;

    private static Context context;
    private static boolean initialized;
    private static boolean scanning;
    private static RfidParameters parameters = new RfidParameters();
    private static final ArrayList<String> tagsInField = new ArrayList<>();

    private RfidManager() {
    }

    public static synchronized void init(Context ctx, int mode, RfidStatusCallback callback) throws RfidException {
        if (ctx == null)
            throw new RfidException("no context");
        context = ctx;
        initialized = true;
        scanning = false;
        if (callback != null)
            callback.onAPIReady();
    }

    public static synchronized void deinit() throws RfidException {
        checkInitialized();
        if (scanning)
            stopScan();
        initialized = false;
        context = null;
    }

    public static synchronized void startScan() throws RfidException {
        checkInitialized();
        if (scanning)
            throw new RfidException("scan already running");
        scanning = true;
        context.sendBroadcast(new Intent("com.sdgsystems.android.rfid.RFID_START_SCAN_NOTIFICATION"));
        for (String fieldId : tagsInField)
            reportTag(fieldId);
    }

    // The tags now in the reader's field, as their hex tag data; a running scan reports them at once.
    public static synchronized void setTagsInField(String... fieldIds) {
        tagsInField.clear();
        tagsInField.addAll(Arrays.asList(fieldIds));
        if (scanning)
            for (String fieldId : tagsInField)
                reportTag(fieldId);
    }

    private static void reportTag(String fieldId) {
        context.sendBroadcast(new Intent("com.sdgsystems.android.rfid.RFID_TAG_SCANNED")
                .putExtra("com.sdgsystems.android.rfid.FIELD_ID", fieldId));
    }

    public static synchronized void stopScan() throws RfidException {
        checkInitialized();
        if (scanning) {
            scanning = false;
            context.sendBroadcast(new Intent("com.sdgsystems.android.rfid.RFID_STOP_SCAN_NOTIFICATION"));
        }
    }

    public static synchronized RfidParameters getParameters() throws RfidException {
        checkInitialized();
        return parameters.copy();
    }

    public static synchronized void setParameters(RfidParameters params) throws RfidException {
        checkInitialized();
        if (params == null)
            throw new RfidException("no parameters");
        int power = params.getReadPower();
        if (power < POWER_MIN || power > POWER_MAX)
            throw new RfidException("read power out of range: " + power);
        parameters = params.copy();
    }

    public static synchronized RfidInfo getInfo() throws RfidException {
        checkInitialized();
        return new RfidInfo(POWER_MIN, POWER_MAX);
    }

    private static void checkInitialized() throws RfidException {
        if (!initialized)
            throw new RfidException("RfidManager is not initialized");
    }
}
