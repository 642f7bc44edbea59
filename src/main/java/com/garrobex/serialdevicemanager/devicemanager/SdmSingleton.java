// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.devicemanager;

public class SdmSingleton {
    public static SdmHandler getInstance() {
        throw new UnsupportedOperationException("scaffold");
    }
}
