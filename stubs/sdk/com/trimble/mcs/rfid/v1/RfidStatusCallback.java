// Stand-in for the Trimble RFID SDK (com.trimble.mcs.rfid), which no package registry serves: only the members this project calls;
// RfidManager.init calls it once the manager is ready.
package com.trimble.mcs.rfid.v1;

public interface RfidStatusCallback {
    void onAPIReady();
}
