package com.garrobex.genuine;

/** Tells a scanner's kind from its Bluetooth name. */
public class ScannerTypeDetector {
    /**
     * A null name is never idChamp; the match is case-sensitive and on the start of the name only.
     */
    public static boolean isIdChamp(String deviceName) {
        return deviceName != null && deviceName.startsWith("idChamp");
    }
}
