// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class PowerSeekBarPreference extends Preference {
    public PowerSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentProgress() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setmCurrentValue(int value) {
        throw new UnsupportedOperationException("scaffold");
    }
}
