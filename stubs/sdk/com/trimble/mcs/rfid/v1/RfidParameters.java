// Stand-in for the Trimble RFID SDK (com.trimble.mcs.rfid), which no package registry serves: only the members this project calls;
// holds the parameters RfidManager was given.
package com.trimble.mcs.rfid.v1;

public class RfidParameters {
    private int readPower;

    public int getReadPower() {
        return readPower;
    }

    public void setReadPower(int readPower) {
        this.readPower = readPower;
    }

    RfidParameters copy() {
        RfidParameters p = new RfidParameters();
        p.readPower = readPower;
        return p;
    }
}
