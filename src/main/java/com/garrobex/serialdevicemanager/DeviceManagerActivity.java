// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager;

public class DeviceManagerActivity extends MainBroadcastActivity {
    public static DeviceManagerActivity instance;

    public static boolean isActive() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void showAutoDismissDialog(String message, int autoDismissTime) {
        throw new UnsupportedOperationException("scaffold");
    }
}
