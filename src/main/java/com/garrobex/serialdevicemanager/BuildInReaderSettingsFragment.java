/*
 * Shows and edits the settings of one built-in reader, chosen by the readerIndex of the host
 * BuildInReaderSettingsActivity. onCreate loads the preference XML and reads stored values under
 * keys suffixed with that index. It takes the live power from BuiltInReaderManager and removes
 * whole categories or single entries depending on the stored reader type. Writing an EPC starts
 * WriteTagActivity; its hex result is kept in static tagData, waitingForTag is raised, a trigger
 * scan starts and a spinner is shown. Static senders post messages to one static Handler, which
 * forwards them to the fragment held in the static instance field, so callers need no fragment
 * reference.
 */
package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.serialdevicemanager.builtinreaders.BuiltInReaderManager;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.utilssio.DataConverter;
import com.garrobex.serialdevicemanager.utilssio.ToastSdm;

public class BuildInReaderSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the latest created fragment so the static handler can reach it. It is set in onCreate
     * and cleared in onDestroy, so background callbacks go only to the newest live screen.
     */
    static private BuildInReaderSettingsFragment instance = null;
    /**
     * Key of the battery-notify check box; onSharedPreferenceChanged compares changed keys against
     * it to enable or disable the value list.
     */
    static public String batteryLevelNotifyKey = "pref_buildin_a9_battery_level_notify";
    static public String batteryLevelNotifyValueListKey = "pref_buildin_a9_battery_level_notify_value_list";
    /**
     * Raised in onActivityResult just before the trigger scan starts; lowered when the spinner is
     * cancelled, by PROGRESS_TYPE_HIDE and in onDestroy.
     */
    static public boolean waitingForTag = false;
    /**
     * Bytes decoded from the EPC hex string returned by the write-tag screen; nothing in this
     * class clears it.
     */
    static public byte[] tagData = null;

    /**
     * Message codes handled by the static handler; each is sent by exactly one static method
     * below.
     */
    private static final int MSG_RESULT_WRITE_TAG = 1;
    private static final int MSG_RESULT_TAG_ARRIVED = 3;
    private static final int MSG_SHOW_ALERT = 4;
    private static final int MSG_CLOSE_PROGRESS = 5;

    /**
     * Types accepted by showProgress; any other value falls through the switch and does nothing.
     */
    private static final int PROGRESS_TYPE_SHOW = 0;
    private static final int PROGRESS_TYPE_WAITING_TAG = 2;
    private static final int PROGRESS_TYPE_HIDE = 3;

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which screen
     * returned.
     */
    private static final int REQUEST_SCREEN_LOCK_SETTINGS = 1;
    private static final int REQUEST_WRITE_TAG = 45;
    private static final int REQUEST_SEND_COMMAND = 46;
    private static final int REQUEST_WRITE_DX1 = 58;

    /**
     * Extra read from the result Intent of both the write-tag and the send-command screens.
     */
    private static final String EXTRA_BT_MESSAGE_DATA = "com.garrobex.serialdevicemanager.bt_message_data";


    /**
     * Static so the static senders can post to it without a fragment reference; every case
     * dereferences instance, so messages that arrive while no fragment is alive are only logged.
     */
    private static final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (instance != null) {
                switch (msg.what) {
                    case MSG_RESULT_WRITE_TAG:
                        // Key written by sendWriteResult.
                        boolean bRes = msg.getData().getBoolean("result");
                        LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment.Handler.[MSG_RESULT_WRITE_TAG] Result:%b\n", bRes);

                        // 3 is PROGRESS_TYPE_HIDE: it clears waitingForTag and dismisses the
                        // spinner before the outcome toast appears.
                        instance.showProgress(3, "", "");
                        instance.showToast((bRes ? "Success" : "Failed"));
                        break;

                    case MSG_RESULT_TAG_ARRIVED:

                        String tagEpc = msg.getData().getString("tag_epc");
                        LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment.Handler.[MSG_RESULT_TAG_ARRIVED] EPC= %s\n", tagEpc );
                        // If the waiting spinner is still showing, only its message changes, to
                        // the please-wait text, and its title stays as it was; the EPC text is
                        // shown only as the title of a newly created dialog.
                        instance.showProgress(PROGRESS_TYPE_WAITING_TAG, "Trying to write EPC to tag: " + tagEpc, instance.getString(R.string.please_wait));

                        break;

                    case MSG_CLOSE_PROGRESS:
                        LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment.Handler.[MSG_CLOSE_PROGRESS]\n" );

                        // Same hide path as after a write result, without a toast.
                        instance.showProgress(3, "", "");
                        break;

                    case MSG_SHOW_ALERT:
                        String msgAlert = msg.getData().getString("msg");

                        instance.showAlert(msgAlert );
                        break;

                }
            } else {
                LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment.m_instance NULL\n");

            }
        }  // Handler Message

    };  //  Handler

    /**
     * Copied from the host activity in onCreate; indexKey is its string form, appended to every
     * stored key so each reader has its own values, e.g. index 2 gives
     * "pref_buildin_reader_power2".
     */
    int readerIndex;
    /**
     * Single dialog reused by showProgress and dismissed in onDestroy.
     */
    ProgressDialog progressDialog;

    PowerSeekBarPreference powerPreference;
    CheckBoxPreference constantReadModePreference;
    CheckBoxPreference rawModePreference;
    ListPreferenceShowValueInSummary regionPreference;
    Preference temperaturePreference;
    Preference firmwarePreference;
    ListPreferenceShowValueInSummary triggerScanKeyPreference;
    CheckBoxPreference triggerWakeUpPreference;
    Preference writeEpcPreference;
    Preference sendCommandPreference;
    private CheckBoxPreference batteryLevelNotifyPreference;
    private ListPreferenceShowValueInSummary batteryLevelNotifyValuePreference;

    SdmHandler sdmHandler;
    BuiltInReaderManager builtInReaderManager;

    /**
     * Loaded from "builtin_type" plus the index; onCreate uses it to pick which categories stay.
     */
    int readerType = 0;
    String indexKey = "0";
    /**
     * Valid range is 0 to 30; 15 is the default when nothing is stored or the value read is out of
     * range.
     */
    int readerPower = 15;

    /**
     * Explicit component in this app's package; its result is handled by the REQUEST_SEND_COMMAND
     * branch of onActivityResult.
     */
    private void launchSendCommand() {
        Intent tagIntent = new Intent(Intent.ACTION_VIEW);
        tagIntent.setComponent(new ComponentName(getActivity().getPackageName(), "com.garrobex.serialdevicemanager.SendCommandActivity"));
        startActivityForResult(tagIntent, REQUEST_SEND_COMMAND);
    }

    private void launchWriteForDx1() {
        Intent tagIntent = new Intent(Intent.ACTION_VIEW);
        tagIntent.setComponent(new ComponentName(getActivity().getPackageName(), "com.garrobex.serialdevicemanager.WriteForDX1FDXHDXActivity"));
        startActivityForResult(tagIntent, REQUEST_WRITE_DX1);
    }

    /**
     * Result handled by the REQUEST_WRITE_TAG branch, which starts the scan for a target tag.
     */
    private void launchWriteTag() {
        Intent tagIntent = new Intent(Intent.ACTION_VIEW);
        tagIntent.setComponent(new ComponentName(getActivity().getPackageName(), "com.garrobex.serialdevicemanager.WriteTagActivity"));
        startActivityForResult(tagIntent, REQUEST_WRITE_TAG);
    }

    public void writeForDx1() {
        launchWriteForDx1();
    }

    /**
     * Not cancelable, so the user must pick a button. "Go to Settings" opens the system password
     * screen for a result, after which onActivityResult checks the box only if no secure lock is
     * left; "Cancel" unchecks the box.
     */
    public void showScreenLockDialog(String strErrorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(strErrorMessage);
        builder.setCancelable(false);
        builder.setPositiveButton("Go to Settings", (dialog, which) -> {
            Intent toSecuritySettings = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            startActivityForResult(toSecuritySettings, REQUEST_SCREEN_LOCK_SETTINGS);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> triggerWakeUpPreference.setChecked(false));
        builder.show();
    }

    /**
     * Copies power and region from the widgets into the indexed keys; the constant-read-mode flag
     * is only logged, not stored here.
     */
    public void savePreferences(){
        SharedPreferences.Editor settings =  PreferenceManager
            .getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();

        readerPower = powerPreference.getCurrentProgress();

        //  Protect from invalid values...
        if( readerPower < 0 || readerPower > 30 )  readerPower = 30;
        settings.putInt("pref_buildin_reader_power"+ indexKey, readerPower  );
        settings.putString("pref_buildin_region"+ indexKey, regionPreference.getValue() );
        SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.savePreferences[%d] ReaderType=%d  constant_read_mode=%B \n", readerIndex, readerType,  constantReadModePreference.isChecked());
        // commit writes synchronously on the calling thread.
        settings.commit();



    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; the real keyguard state decides, and if a secure lock remains the
        // box stays unchecked as the change listener left it.
        if (requestCode == REQUEST_SCREEN_LOCK_SETTINGS) {
            SdmHandler.gLogger.putt("BuildInReaderSettingsFragment REQUEST_SCREEN_LOCK_SETTINGS\n");
            if (isScreenLockNone(getActivity()))
                triggerWakeUpPreference.setChecked(true);
        } else if (requestCode == REQUEST_WRITE_TAG) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String tagIdToWrite = data.getStringExtra(EXTRA_BT_MESSAGE_DATA);
                    BuiltInReaderManager manager = sdmHandler.getBuildInReaderManager();
                    SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onActivityResult.  TagID = %s\n", tagIdToWrite);
                    // A null or empty string shows the "no EPC" toast and starts no scan.
                    if( tagIdToWrite != null && tagIdToWrite.length() > 0 ) {

                        tagData = DataConverter.hexStringToByteArray(tagIdToWrite);

                        if (manager != null) {
                            SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onActivityResult.  manager != null\n");
                            // Set before the scan starts; if the manager is null, no flag, scan or
                            // spinner follows and no message is shown.
                            waitingForTag = true;
                            manager.startTriggerScan(1);
                            // PROGRESS_TYPE_SHOW replaces any visible spinner; cancelling it
                            // lowers waitingForTag.
                            showProgress(0, getString(R.string.write_epc_options_sdm), getString(R.string.waiting_for_tag_sdm));
                        }
                    }else {
                        ToastSdm.toastInfo(getActivity().getApplicationContext(), getResources().getString(R.string.no_epc_defined_sdm), Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastSdm.toastInfo(getActivity().getApplicationContext(), getResources().getString(R.string.no_epc_defined_sdm), Toast.LENGTH_SHORT);
                }

            }
        } else if (requestCode == REQUEST_SEND_COMMAND) {
            if (resultCode == Activity.RESULT_OK) {
                if( data != null )
                {
                    // Here the string is sent as the bytes of getBytes() in the platform charset,
                    // not hex-decoded as in the write-tag branch, and no spinner is shown.
                    String tagIdToWrite = data.getStringExtra(EXTRA_BT_MESSAGE_DATA);
                    BuiltInReaderManager manager = sdmHandler.getBuildInReaderManager();
                    SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onActivityResult.  TagID = %s\n",  tagIdToWrite);

                    if( tagIdToWrite != null && tagIdToWrite.length() > 0 ) {
                        if (manager != null) {
                            SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.writeTagData: %s\n", tagIdToWrite);
                            manager.writeTagData(readerIndex, null, tagIdToWrite.getBytes());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SdmHandler.gLogger != null)
            SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onCreate\n");

        // The cast requires the fragment to be hosted by BuildInReaderSettingsActivity; any other
        // host throws ClassCastException.
        readerIndex = ((BuildInReaderSettingsActivity) getActivity()).readerIndex;
        indexKey = String.valueOf(readerIndex);

        // Must run before the findPreference calls below, which return null until the XML is
        // loaded.
        addPreferencesFromResource(R.xml.build_in_pref_sdm);
        // The newest fragment replaces any earlier one, so handler messages reach only it.
        instance = this;

        sdmHandler = SdmSingleton.getInstance();
        builtInReaderManager = sdmHandler.getBuildInReaderManager();

        SharedPreferences settings =
                    PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        readerType = settings.getInt("builtin_type"+ indexKey, 0);

        readerPower = settings.getInt("pref_buildin_reader_power"+ indexKey, 15 );


        SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onCreate.iReader_power=%d. strIndex=%s\n", readerPower , indexKey );


        //  Update power data with real values from the reader manager
        readerPower = builtInReaderManager.getPower(readerIndex);

        // readerPower now holds the manager's live value; the stored one read above only reaches
        // the preceding log line.
        SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onCreate.iReader_power=%d ScannerIndex=%d\n", readerPower , readerIndex );


        // Only used in logging.
        boolean constantReadModeChecked = settings.getBoolean("pref_buildin_constant_read_mode"+ indexKey, false);

        // Region, temperature and firmware are pushed into the widgets only for reader type 6.
        String strRegion = settings.getString("pref_buildin_region" + indexKey, "");
        String strTemperature = settings.getString("pref_buildin_temperature" + indexKey, "");
        String strFirmware = settings.getString("pref_buildin_firmware" + indexKey, "");
        // Defaults to "UNKNOWN" and is only logged.
        String strTriggerScanKey = settings.getString("pref_trigger_scan_key_sdm" + indexKey, "UNKNOWN");


        // Widgets are looked up by their unsuffixed XML keys, under which the framework persists
        // them; savePreferences copies power and region into the indexed keys.
        powerPreference = (PowerSeekBarPreference) findPreference("pref_buildin_reader_power");

        constantReadModePreference = (CheckBoxPreference) findPreference("pref_buildin_constant_read_mode");

        rawModePreference = (CheckBoxPreference) findPreference("pref_raw_mode_builtin");

        
        regionPreference = (ListPreferenceShowValueInSummary) findPreference("pref_region_sdm");
        
        temperaturePreference = findPreference("pref_buildin_temperature_sdm");
        
        firmwarePreference = findPreference("pref_buildin_firmware_sdm");
        
        triggerScanKeyPreference = (ListPreferenceShowValueInSummary) findPreference("pref_trigger_scan_key_sdm");
        
        triggerWakeUpPreference = (CheckBoxPreference) findPreference("pref_buildin_trigger_wake_up_mode");
        
        writeEpcPreference  = findPreference("pref_write_epc");
        sendCommandPreference = findPreference("pref_send_command");

        // A9 battery preferences
        batteryLevelNotifyPreference = (CheckBoxPreference) findPreference(batteryLevelNotifyKey);
        batteryLevelNotifyValuePreference = (ListPreferenceShowValueInSummary) findPreference(batteryLevelNotifyValueListKey);


        // The change is accepted unless a secure lock is set. Then the box stays unchecked and
        // the user is sent to system settings.
        triggerWakeUpPreference.setOnPreferenceChangeListener((preference, newValue) -> {

            // Values that are not Boolean are accepted unchanged.
            if (newValue instanceof  Boolean) {

                boolean isTriggerWakeupChecked = (Boolean) newValue;

                //  Wake up mode may only be enabled while the screen lock is set to none
                if (isTriggerWakeupChecked && isScreenLockNone(getActivity()) ) {

                }else
                if ( (isTriggerWakeupChecked && !isScreenLockNone(getActivity())) )
                {
                    // The box is unchecked explicitly and false rejects the change, so the stored
                    // value stays false until onActivityResult finds no secure lock.
                    triggerWakeUpPreference.setChecked(false);
                    showScreenLockDialog("To use this feature, Android \"Screen lock\" setting must first be set to \"none\".");
                    return false;

                }

            }

            // Reached when unchecking, or when checking with no secure lock.
            return true;
        });

        
        // Root screen from which the categories below are removed.
        PreferenceGroup prefGroup=(PreferenceScreen)findPreference("builtin_settings");


        if (SdmHandler.gLogger != null) {
            SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onCreate[%d] ReaderType=%d  constant_read_mode=%B strTriggerScanKey=%s\n", readerIndex , readerType,  constantReadModeChecked,  strTriggerScanKey);

        }else {
            SdmHandler.gLogger = LoggerSinglton.getInstance();
        }

        PreferenceCategory cat1 = (PreferenceCategory) findPreference("power_cat");
        PreferenceCategory cat2orig = (PreferenceCategory) findPreference("a9_uhf_cat");

        // Power category; removed for types 5 and 18. Traced through all branches, type 5 also
        // loses the post-format, A9 and write-EPC entries and every RS-232 and common item,
        // leaving the wake-up category.
        if( readerType == 5 ) {
            prefGroup.removePreference(cat1);
        }

        // Only types 5 and 6 keep the wake-up category.
        if( readerType != 6 && readerType != 5 ){ //  No wake up option for other reader types
            PreferenceCategory cat3 = (PreferenceCategory) findPreference("a9_uhf_cat_wakeup");
            prefGroup.removePreference(cat3);
        }
        //  Remove unnecessabre prefs
        if( readerType == 14 || readerType == 9 )
        {
            prefGroup.removePreference(cat2orig);
            prefGroup.removePreference(writeEpcPreference);
            PreferenceCategory cat2 = (PreferenceCategory) findPreference("built_in_post_format_cat");
            CheckBoxPreference pr = (CheckBoxPreference) findPreference("include_id_to_scan_data");
            cat2.removePreference(pr);
        }
        else if( readerType ==  2) {
            PreferenceCategory cat2 = (PreferenceCategory) findPreference("built_in_post_format_cat");
            CheckBoxPreference pr = (CheckBoxPreference) findPreference("include_id_to_scan_data");
            cat2.removePreference(pr);
            pr = (CheckBoxPreference) findPreference("drop_0_from_scan_data");
            cat2.removePreference(pr);
            pr = (CheckBoxPreference) findPreference("is_post_certain_epc_length");
            cat2.removePreference(pr);

            EditTextPreference sc_pr = (EditTextPreference) findPreference("pref_epc_data_length");
            cat2.removePreference(sc_pr);

        }  else  {
            // Type 6 keeps the post-format category, the A9 category without the trigger-key list,
            // and write-EPC.
            if (readerType != 6) { //  Only reader type 6 keeps the write EPC pref
                prefGroup.removePreference((PreferenceCategory) findPreference("built_in_post_format_cat"));
                prefGroup.removePreference(cat2orig);
                prefGroup.removePreference(writeEpcPreference);
            } else {
                if (regionPreference != null) {
                    regionPreference.setValue(strRegion);
                }
                if (temperaturePreference != null) {
                    temperaturePreference.setSummary(strTemperature);
                }
                if (firmwarePreference != null) {
                    firmwarePreference.setSummary(strFirmware);
                }
                cat2orig.removePreference(triggerScanKeyPreference);
                // The value list stays greyed out while notify is unchecked;
                // onSharedPreferenceChanged toggles it later.
                if (!batteryLevelNotifyPreference.isChecked()) {
                    batteryLevelNotifyValuePreference.setEnabled(false);
                }
            }
        }

        PreferenceCategory cat4 = (PreferenceCategory) findPreference("common_cat");
        // Only type 18 keeps RS-232, send command, post flags and the common category with raw
        // mode, and it loses the power category instead.
        if( readerType != 18 ) {
            PreferenceCategory cat3 = (PreferenceCategory) findPreference("rs232_settings_cat");
            prefGroup.removePreference(cat3);
            prefGroup.removePreference(sendCommandPreference);
            cat3 = (PreferenceCategory) findPreference("post_flags_cat_builtin");
            prefGroup.removePreference(cat3);

            cat4.removePreference(rawModePreference);

            prefGroup.removePreference(cat4);
        } else {
            prefGroup.removePreference(cat1);
        }

        //  Update preferences with real values
        if( readerPower < 0 || readerPower > 30 )
            readerPower = 15;

        // Out-of-range live power is shown as 15, e.g. 31 becomes 15; the summary is then built
        // from getCurrentProgress.
        powerPreference.setmCurrentValue(readerPower);
        updatePowerSummary(powerPreference);

    }

	@Override
    public void onDestroy() {
    	// Stops a pending write wait from outliving the screen; instance is cleared only if it
    	// still points here, so an older fragment destroyed after a newer one was created cannot
    	// null out the newer one.
    	waitingForTag = false;
        if( instance == this ) {
            instance = null;
        }
        if( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        // Registered in onResume and removed in onStop, so summaries update only between those two
        // calls.
        SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onResume()\n");

        super.onResume();
        // Set up a listener whenever a key changes
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys not on this screen, such as the indexed keys from savePreferences, give null; both
        // helpers use instanceof, which is false for null, so nothing happens.
        Preference preference = findPreference(key);

        // Update the summary
        updateListSummary(preference);
        updatePowerSummary(preference);

        //Disable Battery Level if needed.
        if(key.equals(batteryLevelNotifyKey))
        {
            // A missing key counts as true, enabling the value list.
            batteryLevelNotifyValuePreference.setEnabled(sharedPreferences.getBoolean(batteryLevelNotifyKey, true));
        }
    }

    @Override
    public void onStop() {
        SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onStop()\n");

        super.onStop();
        // Unregister the listener whenever a key changes
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Shows the chosen entry's label, not its stored value.
     */
    private void updateListSummary(Preference preference) {
        if (preference instanceof  ListPreferenceShowValueInSummary) {
            ListPreferenceShowValueInSummary listpref = (ListPreferenceShowValueInSummary) preference;
            preference.setSummary(listpref.getEntry());
        }
    }

    /**
     * The text travels under "msg" and is shown by showAlert when the handler processes it, if a
     * fragment is alive.
     */
    public static void showConfirmationDialog(String msg){
        if( handler != null ) {
            Message msgSpecial = handler.obtainMessage(MSG_SHOW_ALERT);
            Bundle data = new Bundle();
            data.putString("msg",msg);

            msgSpecial.setData(data);
            msgSpecial.sendToTarget();
        }else {
            LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment showConformationDialog.handler is null\n");
        }
    }

    private void showToast(String msg) {
        ToastSdm.toastInfo(getActivity().getApplicationContext(), String.format("%s", msg), Toast.LENGTH_SHORT);
    }

    public void writeTag() {
        launchWriteTag();
    }

    /**
     * A null click listener on OK only dismisses the dialog.
     */
    private void showAlert(String message) {
        if (getActivity() != null) {
            LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment showAlert\n");
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
            dlgAlert.setMessage(message);
            dlgAlert.setPositiveButton(android.R.string.ok, null);
            dlgAlert.show();
        }else{
            LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment showAlert activity NULL!!!\n");
        }
    }

    public static void closeProgress( ) {
        if( handler != null ) {
            Message msgSpecial = handler.obtainMessage(MSG_CLOSE_PROGRESS);
            msgSpecial.sendToTarget();
        }else {
            LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment closeProgress.handler is null\n");
        }

    }

    /**
     * After the type check the summary always goes on powerPreference, whichever power preference
     * was passed in.
     */
    private void updatePowerSummary(Preference preference){

        if (preference instanceof PowerSeekBarPreference ) {
            int power = ((PowerSeekBarPreference) preference).getCurrentProgress();
            powerPreference.setSummary(String.format(getString(R.string.current_value_is__db_sdm), power));
        }
    }
    /**
     * isDeviceSecure is true when a PIN, pattern or password is set or the SIM is locked, so this
     * returns true for "none" or swipe.
     */
    private boolean isScreenLockNone(Context context){
        KeyguardManager keyguardManager=(KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        return  ! (keyguardManager.isDeviceSecure() );

    }

    public void sendCommand() {
        launchSendCommand();
    }

    /**
     * Both creating branches attach a cancel listener, so backing out of the spinner stops the
     * wait for a tag.
     */
    private void showProgress(int type, String title, String message) {
        switch (type) {
            case PROGRESS_TYPE_SHOW:
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setOnCancelListener(dialog -> {
                    SdmHandler.gLogger.putt("wait tag canceled\n" );
                    waitingForTag = false;
                });
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                progressDialog.show();
                break;

            case PROGRESS_TYPE_WAITING_TAG:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(message);
                }else {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setOnCancelListener(dialog -> {
                        SdmHandler.gLogger.putt("wait tag canceled\n" );
                        waitingForTag = false;
                    });
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                    progressDialog.show();
                }
                break;
            // The flag is cleared even when no dialog is showing.
            case PROGRESS_TYPE_HIDE:
                waitingForTag = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Picked up by the MSG_RESULT_WRITE_TAG case, which hides the spinner and toasts "Success" or
     * "Failed".
     */
    public static void sendWriteResult(boolean bRes) {
        if( handler != null ) {
            Message msgSpecial = handler.obtainMessage(MSG_RESULT_WRITE_TAG);
            Bundle data = new Bundle();
            data.putBoolean("result", bRes);

            msgSpecial.setData(data);
            msgSpecial.sendToTarget();
        }else {
            LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment sendResultWriteTag.handler is null\n");
        }
    }

    /**
     * Picked up by MSG_RESULT_TAG_ARRIVED, which updates or recreates the waiting spinner.
     */
    public static void sendTagDetected(String tagEpc ) {
        if( handler != null ) {
            Message msgSpecial = handler.obtainMessage(MSG_RESULT_TAG_ARRIVED);
            Bundle data = new Bundle();
            data.putString("tag_epc", tagEpc);

            msgSpecial.setData(data);
            msgSpecial.sendToTarget();
        }else {
            LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment sendResultTagDetected.handler is null\n");
        }

    }

}
