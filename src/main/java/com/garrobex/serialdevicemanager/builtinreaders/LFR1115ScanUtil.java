// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;

public class LFR1115ScanUtil {
    public LFR1115ScanUtil(Context context) {
    }

    public void init() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void close() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setScanMode(int mode) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void scan() {
        throw new UnsupportedOperationException("scaffold");
    }
}
