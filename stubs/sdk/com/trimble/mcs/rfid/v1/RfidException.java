// Stand-in for the Trimble RFID SDK (com.trimble.mcs.rfid), which no package registry serves: only the members this project calls;
// the stand-in's failures are reported with it.
package com.trimble.mcs.rfid.v1;

public class RfidException extends Exception {
    public RfidException(String message) {
        super(message);
    }
}
