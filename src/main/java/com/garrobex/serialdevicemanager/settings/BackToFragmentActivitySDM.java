package com.garrobex.serialdevicemanager.settings;

import com.garrobex.serialdevicemanager.MainBroadcastActivity;

/** A settings host whose back goes to the fragment shown, once it has set itself as the listener. */
public abstract class BackToFragmentActivitySDM extends MainBroadcastActivity {
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private OnBackPressedListener onBackPressedListener;

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) onBackPressedListener.onBackPressed();
        else super.onBackPressed();
    }
}
