// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class TimingSeekBar3Preference extends Preference {
    public TimingSeekBar3Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentProgress() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setmMinValue(int value) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setmMaxValue(int value) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setmCurrentValue(int value) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setmUnitValue(String unit) {
        throw new UnsupportedOperationException("scaffold");
    }
}
