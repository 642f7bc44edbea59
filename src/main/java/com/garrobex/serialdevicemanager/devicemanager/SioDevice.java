// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.devicemanager;

import com.garrobex.scanners.ScannerParams;

public class SioDevice {
    public static String getStateString(int state) {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getDeviceAddr() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getDeviceName() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getBleName() {
        throw new UnsupportedOperationException("scaffold");
    }

    public int getDeviceType() {
        throw new UnsupportedOperationException("scaffold");
    }

    public int getDeviceState() {
        throw new UnsupportedOperationException("scaffold");
    }

    public int getLastBattLevel() {
        throw new UnsupportedOperationException("scaffold");
    }

    public ScannerParams getScannerParams() {
        throw new UnsupportedOperationException("scaffold");
    }
}
