package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.util.AttributeSet;

/** A time on a seek bar between a minimum and a maximum; the summary shows the value and its unit. */
public class TimingSeekBar3Preference extends PowerSeekBarPreference {
    String mUnitValue = "";

    public TimingSeekBar3Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmMinValue(int value) {
        mMinValue = value;
    }

    public void setmMaxValue(int value) {
        mMaxValue = value;
    }

    public void setmUnitValue(String unit) {
        mUnitValue = unit;
        // The summary is rebuilt at once, so it shows the new unit without waiting for the bar to
        // move.
        setSummary(mCurrentValue + " " + unit);
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // Replaces any summary the base call set. For example, value 250 with unit "ms" shows "250
        // ms". With no unit set, the summary ends in a space.
        setSummary(mCurrentValue + " " + mUnitValue);
    }
}
