// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.utilssio;

import android.content.Context;

public class ToastSdm {
    public static void toastInfo(Context context, String message, int duration) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static void toastInfo(Context context, int resId, int duration) {
        throw new UnsupportedOperationException("scaffold");
    }
}
