/*
 * Shows an int setting as a seek bar under the preference's usual title row. The stored int goes
 * into mCurrentValue when the preference starts, is placed on the bar in onBindView, and is
 * written back when the user drags. The bar's progress is the value minus mMinValue, so it runs
 * from 0 to mMaxValue - mMinValue.
 */
package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/** A reader's power in dB (0 to 30) on a seek bar under the title; the value is stored as an int. */
public class PowerSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    int mMinValue = 0;
    int mMaxValue = 30;
    int mCurrentValue;

    public PowerSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A default that is missing from the XML falls back to mMinValue.
        return a.getInt(index, mMinValue);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // On restore, the current value is the fallback when no int is stored; otherwise the
        // default from onGetDefaultValue is unboxed.
        mCurrentValue = restorePersistedValue ? getPersistedInt(mCurrentValue) : (Integer) defaultValue;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(parent));
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setId(android.R.id.progress);
        layout.addView(seekBar);
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(android.R.id.progress);
        // The listener is detached while the bar is set up, and onProgressChanged also ignores
        // changes not made by the user, so binding never stores a value.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(mMaxValue - mMinValue);
        seekBar.setProgress(mCurrentValue - mMinValue);
        seekBar.setEnabled(isEnabled());
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags that the change listener accepts are kept and stored; e.g. progress 12
        // with mMinValue 0 stores 12.
        if (!fromUser || !callChangeListener(progress + mMinValue)) return;
        mCurrentValue = progress + mMinValue;
        persistInt(mCurrentValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public int getCurrentProgress() {
        return mCurrentValue;
    }

    public void setmCurrentValue(int value) {
        mCurrentValue = value;
        // notifyChanged makes the view rebind, so the bar moves to the new value; the value is not
        // persisted here.
        notifyChanged();
    }
}
