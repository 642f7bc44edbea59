// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.scanners.utils;

public class NMEA {
    public static class GPSPosition {
    }
}
