package com.garrobex.serialdevicemanager.utilssio;

import android.content.Context;
import android.widget.Toast;

/** The device manager's info toasts; nothing is shown without a context. */
public class ToastSdm {
    public static void toastInfo(Context context, String message, int duration) {
        if (context != null) Toast.makeText(context, message, duration).show();
    }

    public static void toastInfo(Context context, int resId, int duration) {
        if (context != null) Toast.makeText(context, resId, duration).show();
    }
}
