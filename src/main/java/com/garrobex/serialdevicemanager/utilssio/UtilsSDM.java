// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.utilssio;

import android.content.Context;
import android.provider.Settings;
import android.net.Uri;

public class UtilsSDM {
    /** The device's id: its Android ID in upper case. */
    public static String detectDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id.toUpperCase();
    }

    public static Uri pathAlarmsFileToUri(Context context, String path) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static Uri saveas(Context context, int rawResId, String path) {
        throw new UnsupportedOperationException("scaffold");
    }
}
