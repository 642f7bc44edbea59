// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.pacsprofiles;

import java.util.HashMap;

public class BaseFormat {
    public BaseFormat(int bitType, HashMap<String, String> values) {
    }

    public int getBitType() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setBitCount(int bitCount) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setStartBit(int startBit) {
        throw new UnsupportedOperationException("scaffold");
    }
}
