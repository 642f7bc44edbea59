package com.garrobex.mobilegrid;

import android.content.Context;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The host's toast: Android makes a toast without text (filled in later); Robolectric's throws. */
@Implements(Toast.class)
public class ShadowNullTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // A null text is replaced by an empty one, so code that fills in the text later still gets
        // a toast.
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
