// A GPS fix as a device reports it (scan data format 4); nothing in the tree sends one yet.
package com.garrobex.scanners.utils;

public class NMEA {
    /**
     * Holds no fields; it carries no position data.
     */
    public static class GPSPosition {
    }
}
