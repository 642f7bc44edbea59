// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ListPreferenceShowValueInSummary extends ListPreference {
    public ListPreferenceShowValueInSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
