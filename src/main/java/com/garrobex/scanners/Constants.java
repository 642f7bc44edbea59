package com.garrobex.scanners;

/**
 * ScannerParams starts at entry 0; the settings list shows these labels as values.
 */
public class Constants {
    /** How a scanner posts the user data it reads; entry 0 is off. */
    public static String[] USER_DATA_POSTING_FORMAT_LIST = {"Off", "Hex", "ASCII"};
}
