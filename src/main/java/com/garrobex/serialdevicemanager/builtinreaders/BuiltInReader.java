// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;

public abstract class BuiltInReader {
    protected int type;
    protected Context context;
    protected int power;
    protected int triggerScanKeyCode;
    protected boolean bReaderPresent;
    protected boolean bBuiltItReady;

    protected BuiltInReader(Context context) {
    }

    public static String builtInTypeToName(Context context, int type) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected void postScanData(int type, String data) {
        throw new UnsupportedOperationException("scaffold");
    }

    protected String formatEPCData(String data) {
        throw new UnsupportedOperationException("scaffold");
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

    protected abstract boolean isReaderPresent();

    protected abstract void initReader();

    protected abstract void releaseReaderResource();

    protected abstract void CModeCommand(boolean start);

    protected abstract void startTriggerScan();

    protected abstract void stopTriggerScan();

    protected abstract void startConstantTriggerScan();

    public abstract void setPower(int power);

    protected abstract int getPower();

    protected abstract boolean setRegion(String region);

    protected abstract void writeEPCTagData(byte[] epcData, byte[] password);
}
