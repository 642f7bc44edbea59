// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.utilssio;

import android.content.Context;

public class CheckPermissionsBluetooth {
    public static boolean hasBluetoothConnectPermissions(Context context) {
        throw new UnsupportedOperationException("scaffold");
    }
}
