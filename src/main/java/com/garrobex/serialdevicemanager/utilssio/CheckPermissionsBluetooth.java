package com.garrobex.serialdevicemanager.utilssio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class CheckPermissionsBluetooth {
    /** BLUETOOTH_CONNECT is a runtime permission from Android 12 on; before that it is always held. */
    public static boolean hasBluetoothConnectPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        return context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }
}
