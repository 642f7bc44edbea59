// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager;

import android.app.Fragment;

public class SettingsFragment extends Fragment {
    public static SettingsFragment newInstance(String address) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onAssignFingerprintClicked() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void clickPurchaseScanner() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void cloneIdIfSupported() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void clearRts() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setRts() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onLockTagRequested() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onSetRtsPulseClicked() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onWriteAfiClicked() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onWriteTagClicked() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onWriteNdefClicked() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onWriteDx1Clicked() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onWriteUserDataClicked() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void savePreferencesToDevice(boolean showResult) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onSetupScannerClicked(boolean force) {
        throw new UnsupportedOperationException("scaffold");
    }
}
