/*
 * Builds one device's settings screen and carries out its actions. onCreate takes the device
 * address from the arguments, loads the preferences from XML, and fills the posting format and
 * constant read entries from the ScannerParams the device manager holds. A tapped action entry
 * goes to a handler on DeviceSettingsActivity, which calls the matching public method here. That
 * method sends a command line, asks for text first or opens another screen. The text returned by
 * the write-tag and DX1 screens comes back in onActivityResult and is sent as a command.
 */
package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garrobex.genuine.ScannerTypeDetector;
import com.garrobex.scanners.Constants;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.settings.NF4PacWizardActivity;
import com.garrobex.serialdevicemanager.settings.RS4ContactlessConfigSettingsActivitySDM;
import com.garrobex.serialdevicemanager.utilssio.ToastSdm;

/**
 * One device's settings (its ScannerParams: user data posting, constant read) and its actions. An
 * action entry goes through DeviceSettingsActivity's button handler, which calls back here. The
 * actions are text-line commands to the device (README).
 */
public class SettingsFragment extends android.preference.PreferenceFragment {
    /**
     * Request codes for the two screens whose returned text becomes a command; onActivityResult
     * tells them apart by these codes.
     */
    private static final int REQUEST_WRITE_TAG = 45;
    private static final int REQUEST_WRITE_DX1 = 58;
    /**
     * Result extra that carries the typed text; it is the same key SendCommandActivity sets.
     */
    private static final String EXTRA_BT_MESSAGE_DATA = "com.garrobex.serialdevicemanager.bt_message_data";
    String address;
    SdmHandler sdmHandler;
    ListPreferenceShowValueInSummary postingFormatPref;
    CheckBoxPreference constantReadPref;

    public static SettingsFragment newInstance(String address) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString("address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        address = getArguments().getString("address");
        sdmHandler = SdmSingleton.getInstance();
        addPreferencesFromResource(R.xml.device_settings_pref_sdm);
        postingFormatPref = (ListPreferenceShowValueInSummary) findPreference("pref_userdata_posting_format");
        // Entries and values are the same strings, so getValue returns the label itself, e.g.
        // "Hex", and that label goes straight into ScannerParams.
        postingFormatPref.setEntries(Constants.USER_DATA_POSTING_FORMAT_LIST);
        postingFormatPref.setEntryValues(Constants.USER_DATA_POSTING_FORMAT_LIST);
        constantReadPref = (CheckBoxPreference) findPreference("pref_rfid_constant_read");
        SioDevice device = getDevice();
        ScannerParams params = sdmHandler.getScannerSettings(address);
        // With no ScannerParams held for the address, the two entries are left as loaded.
        if (params != null) {
            postingFormatPref.setValue(params.userdata_posting_format);
            constantReadPref.setChecked(params.rfid_constant_read);
        }
        if (device != null) getActivity().setTitle(device.getDeviceName());
    }

    private SioDevice getDevice() {
        // Null for a null address; callers treat null as no known device.
        return address == null ? null : sdmHandler.getKnownDeviceList().get(address);
    }

    private boolean isConnected() {
        SioDevice device = getDevice();
        return device != null && device.getDeviceState() == 3;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        // The host must be a DeviceSettingsActivity, because the action entries call its handlers.
        DeviceSettingsActivity activity = (DeviceSettingsActivity) getActivity();
        // A preference without a key maps to "", so the string switch does not throw on null and
        // falls to the default branch.
        switch (preference.getKey() == null ? "" : preference.getKey()) {
            case "pref_setup_scanner": activity.clickSetupScanner(null); break;
            case "pref_assign_fingerprint": activity.assignFingerprint(null); break;
            case "pref_write_afi": activity.writeAFI(null); break;
            case "pref_write_tag": activity.writeEPC(null); break;
            case "pref_write_ndef": activity.writeNDEF(null); break;
            case "pref_write_dx1": activity.writeNDXProtocol(null); break;
            case "pref_write_user_data": activity.writeUD(null); break;
            case "pref_rts_on": activity.enableRtsClick(null); break;
            case "pref_rts_off": activity.disableRtsClick(null); break;
            case "pref_rts_pulse": activity.pulseeRtsClick(null); break;
            case "pref_lock_tag": activity.lockClick(null); break;
            case "pref_clone_id": activity.cloneID(null); break;
            case "pref_purchase_scanner": activity.clickPurchaseScanner(null); break;
            case "pref_pac_wizard": startActivity(deviceIntent(NF4PacWizardActivity.class)); break;
            case "pref_rs4_config":
                startActivity(new Intent(activity, RS4ContactlessConfigSettingsActivitySDM.class).putExtra("address", address));
                break;
            // Entries not listed here keep the framework's default click handling.
            default: return super.onPreferenceTreeClick(screen, preference);
        }
        // True marks the click as handled.
        return true;
    }

    private Intent deviceIntent(Class<?> cls) {
        SioDevice device = getDevice();
        // The address is always added; the name and type are added only when the device is known.
        Intent intent = new Intent(getActivity(), cls).putExtra("connected_device_address", address);
        if (device != null)
            intent.putExtra("connected_device_name", device.getDeviceName()).putExtra("connected_device_type", device.getDeviceType());
        return intent;
    }

    /** Sends one command line; the outcome is shown as a toast. */
    private void sendCommand(String what, String command) {
        // Each command ends with CR LF; e.g. "RTS ON" goes out as the bytes of "RTS ON\r\n",
        // encoded with the platform's default charset.
        int result = sdmHandler.sendCommand(address, (command + "\r\n").getBytes());
        ToastSdm.toastInfo(getActivity(), result == SdmError.SDM_OK ? what + ": sent" : what + ": " + SdmError.getErrorString(result), Toast.LENGTH_SHORT);
    }

    private interface TextListener {
        void onText(String text);
    }

    /**
     * The listener runs only on OK, with the text as typed, which may be empty; cancel does
     * nothing.
     */
    private void askText(String title, final TextListener listener) {
        final EditText edit = new EditText(getActivity());
        edit.setSingleLine(true);
        new AlertDialog.Builder(getActivity()).setTitle(title).setView(edit)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onText(edit.getText().toString()))
                .show();
    }

    public void onAssignFingerprintClicked() {
        sendCommand("Assign fingerprint", "FINGERPRINT");
    }

    /** A purchase request only: nothing is granted here. */
    public void clickPurchaseScanner() {
        CallbacksSender.getInstance().purchaseRequest("smkp_purchase_scanner");
    }

    public void cloneIdIfSupported() {
        SioDevice device = getDevice();
        // Clone goes only to a known device whose name ScannerTypeDetector accepts as idChamp; any
        // other device gets a toast and no command.
        if (device != null && ScannerTypeDetector.isIdChamp(device.getDeviceName())) sendCommand("Clone ID", "CLONE");
        else ToastSdm.toastInfo(getActivity(), "Clone ID is not supported by this device", Toast.LENGTH_SHORT);
    }

    public void clearRts() {
        sendCommand("RTS", "RTS OFF");
    }

    public void setRts() {
        sendCommand("RTS", "RTS ON");
    }

    public void onLockTagRequested() {
        // Only OK sends LOCK; cancel closes the dialog and nothing is sent.
        new AlertDialog.Builder(getActivity()).setMessage("Lock the tag? It can't be written again.")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> sendCommand("Lock tag", "LOCK"))
                .show();
    }

    public void onSetRtsPulseClicked() {
        sendCommand("RTS", "RTS PULSE");
    }

    public void onWriteAfiClicked() {
        // Started without a request code, so its outcome is not handled here.
        startActivity(deviceIntent(WriteAfiActivity.class));
    }

    public void onWriteTagClicked() {
        startActivityForResult(deviceIntent(WriteTagActivity.class), REQUEST_WRITE_TAG);
    }

    public void onWriteNdefClicked() {
        // The text is sent after "NDEF " as one line, e.g. "NDEF hello".
        askText("NDEF text", text -> sendCommand("Write NDEF", "NDEF " + text));
    }

    public void onWriteDx1Clicked() {
        startActivityForResult(deviceIntent(WriteForDX1FDXHDXActivity.class), REQUEST_WRITE_DX1);
    }

    public void onWriteUserDataClicked() {
        askText("User data", text -> {
            // User data goes through the device manager's writeUserData instead of a command line;
            // its outcome is shown as a toast.
            int result = sdmHandler.writeUserData(address, 0, null, text);
            ToastSdm.toastInfo(getActivity(), result == SdmError.SDM_OK ? "Write user data: sent" : SdmError.getErrorString(result), Toast.LENGTH_SHORT);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs RESULT_OK and a non-null text extra; otherwise nothing is sent.
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_BT_MESSAGE_DATA) == null) return;
        String message = data.getStringExtra(EXTRA_BT_MESSAGE_DATA);
        // e.g. text ABC from the write-tag screen is sent as "EPC ABC"; any other request code is
        // ignored.
        if (requestCode == REQUEST_WRITE_TAG) sendCommand("Write EPC", "EPC " + message);
        else if (requestCode == REQUEST_WRITE_DX1) sendCommand("Write FDX/HDX", "DX1 " + message);
    }

    /**
     * The screen's values become the device's ScannerParams; a connected device is sent its
     * constant read mode. showResult: a toast tells the outcome.
     */
    public void savePreferencesToDevice(boolean showResult) {
        // An unknown device is not saved, and no toast is shown even when showResult is true.
        if (getDevice() == null) return;
        ScannerParams params = new ScannerParams();
        // A new ScannerParams holds only the two values from the screen before it goes to
        // setScannerSettings.
        params.userdata_posting_format = postingFormatPref.getValue();
        params.rfid_constant_read = constantReadPref.isChecked();
        sdmHandler.setScannerSettings(address, params);
        // A device that is not connected gets nothing sent and counts as success, so the toast
        // then says the settings were saved.
        int result = isConnected() ? sdmHandler.sendConstReadMode(address, params.rfid_constant_read) : SdmError.SDM_OK;
        if (showResult)
            ToastSdm.toastInfo(getActivity(), result == SdmError.SDM_OK ? "Settings saved" : SdmError.getErrorString(result), Toast.LENGTH_SHORT);
    }

    /** Sends the screen's settings to the device, reported as a scanner setup. force: even when it isn't connected. */
    public void onSetupScannerClicked(boolean force) {
        SioDevice device = getDevice();
        // Without force, a device that is not connected is refused; with force, only an unknown
        // device is refused. Both cases get the same toast.
        if (device == null || (!force && !isConnected())) {
            ToastSdm.toastInfo(getActivity(), "No device connected", Toast.LENGTH_SHORT);
            return;
        }
        // Start and done are reported around the save in this order, whatever the save's result.
        CallbacksSender.getInstance().onScannerSetupStart(device.getDeviceName(), address);
        savePreferencesToDevice(true);
        CallbacksSender.getInstance().onScannerSetupDone(device.getDeviceName(), address);
    }
}
