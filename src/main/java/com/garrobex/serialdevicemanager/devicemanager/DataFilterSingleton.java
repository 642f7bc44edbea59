// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.devicemanager;

import android.content.Context;

import com.garrobex.serialdevicemanager.settings.filtertablemanager.FilterMode;

public class DataFilterSingleton {
    public static DataFilterSingleton getInstance(Context context) {
        throw new UnsupportedOperationException("scaffold");
    }

    public long getFilterEnabledCount(FilterMode mode) {
        throw new UnsupportedOperationException("scaffold");
    }
}
