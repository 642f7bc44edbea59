package com.garrobex.serialdevicemanager.devicemanager;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The device list export: the known devices (address, name, type; one a line) in devices.zip of
 * the app's external files folder, rewritten each time the list changes. Nothing in the tree
 * names a key, so the entry is stored as it is.
 */
public class DevDbEncrypt {
    public void updateExternalDbDevZip() {
        SdmHandler sdm = SdmSingleton.getInstance();
        Context context = sdm.getContext();
        // Nothing is written until init has set the context.
        if (context == null) return;
        StringBuilder list = new StringBuilder();
        for (SioDevice device : sdm.getKnownDeviceList())
            list.append(device.getDeviceAddr()).append('\t').append(device.getDeviceName()).append('\t').append(device.getDeviceType()).append('\n');
        File zip = new File(context.getExternalFilesDir(null), "devices.zip");
        // The file is replaced whole on each call. A failure is only logged, and nothing is thrown
        // to the caller.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("devices.txt"));
            out.write(list.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        } catch (Exception e) {
            SdmHandler.gLogger.putt("DevDbEncrypt.updateExternalDbDevZip: %s\n", e.toString());
        }
    }
}
