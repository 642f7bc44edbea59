// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.utilssio;

import android.content.Context;
import android.net.Uri;

public class UtilsSDM {
    public static String detectDeviceID(Context context) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static Uri pathAlarmsFileToUri(Context context, String path) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static Uri saveas(Context context, int rawResId, String path) {
        throw new UnsupportedOperationException("scaffold");
    }
}
