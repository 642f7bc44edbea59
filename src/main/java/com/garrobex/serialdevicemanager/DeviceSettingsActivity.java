/*
 * Hosts a SettingsFragment for one device, whose address arrives as the "address" Intent extra.
 * Most public methods take a View, the signature used for android:onClick layout handlers, and
 * forward the click to the fragment found in R.id.content, so they depend on onCreate having
 * placed a SettingsFragment there. Both back and toolbar home save through
 * savePreferencesToDevice(true) before the screen closes. onCreate and onDestroy report the
 * screen's visibility through CallbacksSender.
 */
package com.garrobex.serialdevicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class DeviceSettingsActivity extends MainBroadcastActivity {

    /**
     * Null if the starting Intent had no "address" extra; passed unchanged to
     * SettingsFragment.newInstance.
     */
    String address = "";

    /**
     * The fragment is looked up on each call, and the cast throws if R.id.content holds anything
     * other than a SettingsFragment.
     */
    private void savePreference() {
        SdmHandler.gLogger.putt("DeviceSettingsActivity.savePreference\n");

        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.savePreferencesToDevice(true);
    }

    /**
     * Not cancelable by back or outside taps; OK only dismisses.
     */
    public void showMessageDialog(String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    public void assignFingerprint(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.onAssignFingerprintClicked();
    }

    void setupToolbar() {
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        tb.setCollapsible(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_sdm);
    }

    public void clickPurchaseScanner(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.clickPurchaseScanner();
    }

    public void clickSetupScanner(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.onSetupScannerClicked(false);
    }

    public void cloneID(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.cloneIdIfSupported();
    }

    /**
     * When embedded in a parent activity the result goes to the parent, since only the parent's
     * result is delivered.
     */
    void finishCancelled() {
        if (getParent() == null) {
            setResult(RESULT_CANCELED);
        } else {
            getParent().setResult(RESULT_CANCELED);
        }
        finish();
    }

    public void disableRtsClick(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.clearRts();
    }

    public void enableRtsClick(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.setRts();
    }

    public void lockClick(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.onLockTagRequested();
    }

    @Override
    public void onBackPressed() {
        SdmHandler.gLogger.putt("DeviceSettingsActivity.onBackPressed\n");

        // Saved before super.onBackPressed finishes the activity, while the fragment is still
        // attached.
        savePreference();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SdmHandler.gLogger.putt("DeviceSettingsActivity.onCreate\n");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_settings_activity_sdm);
        final Intent intent = getIntent();

        address = intent.getStringExtra("address");
        setupToolbar();
        // replace rather than add, so on recreation the restored fragment is swapped for a new one
        // built from the same address.
        getFragmentManager().beginTransaction()
                .replace(R.id.content, SettingsFragment.newInstance(address))
                .commit();

        // Paired with onShowActivity(3, 0) in onDestroy.
        CallbacksSender.getInstance().onShowActivity(3, 1);

        SdmHandler.gLogger.putt("DeviceSettingsActivity.onCreate [end]\n");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_settings_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        SdmHandler.gLogger.putt("DeviceSettingsActivity.onDestroy\n");

        CallbacksSender.getInstance().onShowActivity(3, 0);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home arrow is handled here; any other item returns false and is left to the
        // framework.
        if (id == android.R.id.home) {
            SdmHandler.gLogger.putt("DeviceSettingsActivity.onOptionsItemSelected\n");

            savePreference();
            // Calls finish directly rather than onBackPressed, so preferences are saved once.
            finish();
            return true;
        }
        return false;
    }

    public void pulseeRtsClick(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.onSetRtsPulseClicked();
    }

    public void writeAFI(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.onWriteAfiClicked();
    }

    public void writeEPC(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.onWriteTagClicked();
    }

    public void writeNDEF(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.onWriteNdefClicked();
    }

    public void writeNDXProtocol(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.onWriteDx1Clicked();
    }

    public void writeUD(View view) {
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        fragment.onWriteUserDataClicked();
    }

    /**
     * Sets the result with the address and reinit flag but does not finish; the caller must finish
     * for it to be delivered.
     */
    void returnResult(String address, boolean bReinit) {
        Intent intent = new Intent();
        intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(DeviceListActivity.EXTRA_REINIT, bReinit);
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
    }
}
