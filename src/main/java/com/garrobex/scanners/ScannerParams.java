package com.garrobex.scanners;

/** A scanner's settings kept by the device manager. */
public class ScannerParams {
    /**
     * Starts as "Off", the first posting format.
     */
    public String userdata_posting_format = Constants.USER_DATA_POSTING_FORMAT_LIST[0];
    public boolean rfid_constant_read;
}
