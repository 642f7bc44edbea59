// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager;

public class SioLLRP {
    public static SioLLRP getInstance() {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean isSearchingReader() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void clearLocationList() {
        throw new UnsupportedOperationException("scaffold");
    }
}
