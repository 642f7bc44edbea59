package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.util.ArrayList;

/**
 * The readers built into this device model, started, by index: the order of the device manager's
 * built-in scanner list and of the settings keys ("builtin_type" + index, the reader power
 * "pref_buildin_reader_power" + index that BuildInReaderSettings saves).
 */
public class BuiltInReaderManager {
    private final ArrayList<BuiltInReader> readers = new ArrayList<BuiltInReader>();
    private final SharedPreferences prefs;
    // Held here: the preferences keep their listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener powerListener = (p, key) -> {
        for (int i = 0; i < readers.size(); i++)
            if (("pref_buildin_reader_power" + i).equals(key)) applyPower(i);
    };

    public BuiltInReaderManager(Context context) {
        ArrayList<BuiltInReader> models = new ArrayList<BuiltInReader>();
        // Build.MODEL picks the readers; any other model gets none.
        if (Build.MODEL.contains("Juno_T41")) {
            models.add(new T41Reader(context));
        } else if (Build.MODEL.contains("SG8108")) {
            models.add(new LFR1115TabletReader(context));
            models.add(new LFR1115BarcodeReader(context));
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (BuiltInReader reader : models) {
            reader.initReader();
            // An absent reader takes no index. For example, with the UHF reader absent on an
            // SG8108, the barcode reader becomes index 0.
            if (!reader.isReaderPresent()) {
                SdmHandler.gLogger.putt("BuiltInReaderManager: %s not present\n", reader.getName());
                continue;
            }
            // readers.size() before the add is the index the reader is about to get.
            prefs.edit().putInt("builtin_type" + readers.size(), reader.getType()).apply();
            readers.add(reader);
            // Applied at start too, not only on later changes.
            applyPower(readers.size() - 1);
        }
        prefs.registerOnSharedPreferenceChangeListener(powerListener);
    }

    /** The types of the readers, by index. */
    public int[] getTypes() {
        int[] types = new int[readers.size()];
        for (int i = 0; i < types.length; i++) types[i] = readers.get(i).getType();
        return types;
    }

    private BuiltInReader reader(int readerIndex) {
        // Out of range gives null, which the public calls turn into doing nothing or -1.
        return readerIndex >= 0 && readerIndex < readers.size() ? readers.get(readerIndex) : null;
    }

    /** A saved power goes to the reader; with none saved the reader keeps its own. */
    private void applyPower(int readerIndex) {
        if (prefs.contains("pref_buildin_reader_power" + readerIndex))
            readers.get(readerIndex).setPower(prefs.getInt("pref_buildin_reader_power" + readerIndex, 15));
    }

    /** The reader's power, or -1 with no such reader. */
    public int getPower(int readerIndex) {
        BuiltInReader reader = reader(readerIndex);
        return reader == null ? -1 : reader.getPower();
    }

    public void startTriggerScan(int readerIndex) {
        BuiltInReader reader = reader(readerIndex);
        if (reader != null) reader.startTriggerScan();
    }

    public void CModeCommand(int readerIndex, boolean start) {
        BuiltInReader reader = reader(readerIndex);
        if (reader != null) reader.CModeCommand(start);
    }

    public void writeTagData(int readerIndex, byte[] password, byte[] data) {
        BuiltInReader reader = reader(readerIndex);
        if (reader != null) reader.writeEPCTagData(data, password);
    }

    public void release() {
        // Unregistered first, so no power change reaches a released reader.
        prefs.unregisterOnSharedPreferenceChangeListener(powerListener);
        for (BuiltInReader reader : readers) reader.releaseReaderResource();
        // Cleared, so calls after release find no reader.
        readers.clear();
    }
}
