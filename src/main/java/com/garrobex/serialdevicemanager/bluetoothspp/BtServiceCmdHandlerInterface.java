/*
 * One callback that takes an Android Message; DeviceHandler implements it to pass built-in reader
 * scans (what 312) on to the app.
 */
package com.garrobex.serialdevicemanager.bluetoothspp;

import android.os.Message;

public interface BtServiceCmdHandlerInterface {
    void BtCmdProcData(Message msg);
}
