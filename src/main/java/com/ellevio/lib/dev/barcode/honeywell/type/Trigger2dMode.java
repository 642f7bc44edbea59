/*
 * Maps each trigger mode to an int code and a display label, and toString returns the label rather
 * than the constant name.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum Trigger2dMode {
    Manual(0, "Manual/Serial"),
    LowPower(2, "Manual/Low Power"),
    PresentationMode(3, "Presentaion Mode"),
    ScanStarnd(4, "Scan Stand Mode"),
    HostNotify(5, "Host Notify"),
    SnapAndShip(6, "Snap and Ship");

    //== Fields
    private int code;
    private String label;

    //== Ctors
    private Trigger2dMode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
