/*
 * Makes a list preference show the chosen entry's label as its summary each time its value is set,
 * whether by the user or by code.
 */
package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/** A list preference whose summary shows the entry chosen. */
public class ListPreferenceShowValueInSummary extends ListPreference {
    public ListPreferenceShowValueInSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        setSummary(getEntry());
    }
}
