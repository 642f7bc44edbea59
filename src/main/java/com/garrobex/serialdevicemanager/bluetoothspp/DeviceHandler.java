// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.bluetoothspp;

import com.garrobex.sioutils.RS4ContactlessConfig;

public class DeviceHandler {
    public void writeAFI(String address, byte afi) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onBatteryLevel(String address, int level) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void startRS4ContactlessConfig(String address, RS4ContactlessConfig config) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void startRS4ContactlessConfigReading(String address) {
        throw new UnsupportedOperationException("scaffold");
    }
}
