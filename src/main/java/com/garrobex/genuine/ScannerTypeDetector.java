// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.genuine;

public class ScannerTypeDetector {
    public static boolean isIdChamp(String deviceName) {
        throw new UnsupportedOperationException("scaffold");
    }
}
