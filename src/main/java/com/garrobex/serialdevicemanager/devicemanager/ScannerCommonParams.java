/*
 * Settings shared by all scanners; getScannerCommonSettings reloads the vibrate flag from
 * preferences.
 */
package com.garrobex.serialdevicemanager.devicemanager;

public class ScannerCommonParams {
    public boolean bVibrateOnScan;
}
