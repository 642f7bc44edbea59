package com.garrobex.serialdevicemanager.utilssio;

import android.content.Context;
import android.provider.Settings;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilsSDM {
    /** The device's id: its Android ID in upper case. */
    public static String detectDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id.toUpperCase();
    }

    /** The sound file of that name in the Alarms folder, or null when there is none. */
    public static Uri pathAlarmsFileToUri(Context context, String path) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), path);
        return file.isFile() ? Uri.fromFile(file) : null;
    }

    /** Copies the raw sound into the Alarms folder under that name; null when it can't be written. */
    public static Uri saveas(Context context, int rawResId, String path) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
        File file = new File(dir, path);
        dir.mkdirs();
        try (InputStream in = context.getResources().openRawResource(rawResId); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            file.delete();
            return null;
        }
        return Uri.fromFile(file);
    }
}
