/*
 * Settings held for one built-in reader: its reader type and constant-read flag.
 */
package com.garrobex.serialdevicemanager.devicemanager;

public class BuiltInScannerSettings {
    public int builtin_type;
    public boolean constant_read_mode;
}
