package com.garrobex.serialdevicemanager.devicemanager;

import com.garrobex.scanners.ScannerParams;

public class SioDevice {
    private static final String[] STATE_NAME =
            new String[]{"Disconnected", "Fail", "Connecting", "Connected", "Lost", "Disconnecting", "Trying..."};

    private final String address;
    private final String name;
    private final int type;
    private String bleName;
    private int state;
    private int lastBattLevel = -1;
    private final ScannerParams scannerParams = new ScannerParams();

    /** type: 2 for a BLE device. */
    public SioDevice(String address, String name, int type) {
        this.address = address;
        this.name = name;
        this.type = type;
    }

    /** The state's label (-1 to 6); -1 reads as "Disconnected", like 0. */
    public static String getStateString(int state) {
        return STATE_NAME[state == -1 ? 0 : state];
    }

    public String getDeviceAddr() {
        return address;
    }

    public String getDeviceName() {
        return name;
    }

    public String getBleName() {
        return bleName;
    }

    public int getDeviceType() {
        return type;
    }

    public int getDeviceState() {
        return state;
    }

    public void setDeviceState(int state) {
        this.state = state;
    }

    public int getLastBattLevel() {
        return lastBattLevel;
    }

    public void setLastBattLevel(int level) {
        lastBattLevel = level;
    }

    public ScannerParams getScannerParams() {
        return scannerParams;
    }
}
