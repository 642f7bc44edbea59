// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.devicemanager;

public class CollectScanData {
    public boolean CollectScans(String address, int dataFormat, int dataType, int byteCount, int strDataLength, Object data) {
        throw new UnsupportedOperationException("scaffold");
    }
}
