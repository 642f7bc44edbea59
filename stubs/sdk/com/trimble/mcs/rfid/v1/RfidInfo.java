// Stand-in for the Trimble RFID SDK (com.trimble.mcs.rfid), which no package registry serves: only the members this project calls;
// reports the read-power range RfidManager accepts.
package com.trimble.mcs.rfid.v1;

public class RfidInfo {
    private final int powerMin;
    private final int powerMax;

    RfidInfo(int powerMin, int powerMax) {
        this.powerMin = powerMin;
        this.powerMax = powerMax;
    }

    public int getPowerMin() {
        return powerMin;
    }

    public int getPowerMax() {
        return powerMax;
    }
}
