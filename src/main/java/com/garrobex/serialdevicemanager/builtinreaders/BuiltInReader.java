package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;

import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;

/**
 * A reader built into the device (type: 2 T41, 11 LFR1115 UHF, 12 LFR1115 barcode). The manager
 * starts it (initReader), keeps it if isReaderPresent, and drives it through the hooks below; the
 * reader hands its scans on with postScanData.
 */
public abstract class BuiltInReader {
    protected int type;
    protected Context context;
    protected int power;
    protected int triggerScanKeyCode;
    protected boolean bReaderPresent;
    protected boolean bBuiltItReady;

    protected BuiltInReader(Context context) {
        this.context = context;
    }

    /** The reader's name as the app's trigger types spell it. */
    public static String builtInTypeToName(Context context, int type) {
        switch (type) {
            case 2: return "Built-in T41";
            case 11: return "idChamp® MT8-A UHF";
            case 12: return "idChamp® MT8-A Barcode";
            default: return "Built-in";
        }
    }

    /** A scan of this reader to the app, as built-in reader data of its type. */
    protected void postScanData(int type, String data) {
        CallbacksSender.getInstance().onBuiltInReaderData(type, data);
    }

    /** EPC data as read (hex) is posted as it is. */
    protected String formatEPCData(String data) {
        return data;
    }

    protected abstract int getType();

    protected abstract String getName();

    protected abstract void checkBatteryLevel();

    protected abstract String getFirmwareVersion();

    protected abstract String getRegion();

    protected abstract String getTemperature();

    protected abstract int getTriggerScanKeyCode();

    protected abstract void setWakeUp(boolean wakeUp);

    protected abstract void setTriggerScanKeyCode(int keyCode);

    protected abstract void setConstantRead(boolean on);

    /**
     * Read by the manager right after initReader; false drops the reader.
     */
    protected abstract boolean isReaderPresent();

    /**
     * Called once by the manager, before isReaderPresent.
     */
    protected abstract void initReader();

    protected abstract void releaseReaderResource();

    protected abstract void CModeCommand(boolean start);

    protected abstract void startTriggerScan();

    protected abstract void stopTriggerScan();

    protected abstract void startConstantTriggerScan();

    /**
     * Public: the manager calls it with the saved power at start and on every change of that
     * preference.
     */
    public abstract void setPower(int power);

    protected abstract int getPower();

    protected abstract boolean setRegion(String region);

    protected abstract void writeEPCTagData(byte[] epcData, byte[] password);
}
