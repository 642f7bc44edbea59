/*
 * Builds the main settings screen from a preference XML and wires each entry either to a
 * sub-screen launch or to a guarded switch. It keeps its own copies of several feature flags from
 * default shared preferences. loadPreferences fills these fields before the switches are
 * initialised. Switch listeners and onActivityResult then change the fields, and savePreferences
 * writes them back after each conflict check and again in onDestroy. When a sub-screen returns,
 * onActivityResult switches off conflicting features among descriptions, action profiles (MGAP)
 * and attendee check-in, keeps the one just configured and shows an alert. doBack hands the
 * rebuild and reload flags gathered from sub-screens back to the calling activity.
 */
package com.garrobex.mobilegrid.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrobex.mobilegrid.GridSetupActivity;
import com.garrobex.mobilegrid.MgapManagerActivity;
import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.MobileGridApp;
import com.garrobex.mobilegrid.ProfileInfo;
import com.garrobex.mobilegrid.ProfileJSONHandler;
import com.garrobex.mobilegrid.R;
import com.garrobex.mobilegrid.SQLiteHelper;
import com.garrobex.mobilegrid.SetOihOptionsActivity;
import com.garrobex.mobilegrid.SetTicketOptionsActivity;
import com.garrobex.mobilegrid.SplashLogoOptionsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also acts as the activity's back-press listener, so leaving by back goes through doBack and
 * returns the accumulated flags.
 */
public class MainPreferenceFragment extends PreferenceFragmentCompat implements MainPreferenceActivity.OnBackPressedListener
{

    /**
     * Switches kept as fields because onActivityResult and CheckTriggerOrProfile flip them after
     * sub-screens return.
     */
    SwitchPreference    myPrefEnableMGAP;
    SwitchPreference    myPrefDescription;
    SwitchPreference    myPrefAttendeeCheckInSwitch;
    SwitchPreference    myPrefSplashLogo;
    SwitchPreference    myPrefActionbarEnable;
    Preference          myPrefAttendeeCheckInSettings;

    /**
     * Navigation modes read from a string array. Entry 0 is the normal mode, and entries 1 to 3
     * open a sub-screen directly.
     */
    String[] settingsOpenMode;


    /**
     * Nothing in this class changes this value, so savePreferences always writes it as true.
     */
    private Boolean packet_mode_on           = true;
    private Boolean audit_or_add_enabled     = false;
    private Boolean desc_enabled             = false;
    private Boolean ticket_enabled           = false;
    private Boolean use_mgap                 = false;
    private Boolean splash_logo              = false;

    /**
     * Read with the default "Unknown" and written back unchanged, so a missing key becomes
     * "Unknown" after the first save.
     */
    private String btsn              = "";


    /**
     * Taken from the launching intent and passed on to the Bluesnap settings screen.
     */
    private String strConnectedDevice = null;
    /**
     * These three flags are set from sub-screen results and reported to the caller by doBack.
     */
    private boolean m_bNeedUpdateGrid             = false;
    private boolean m_bNeedRebuildDB              = false;
    private boolean m_bNeedReloadProfiles         = false;


    /**
     * Attendee database file name. savePreferences never writes it, so only the attendee settings
     * screen changes the stored value.
     */
    private String strTicketDBFile;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Any exit that does not go through doBack or the Quit dialog reports RESULT_CANCELED to
        // the caller.
        getActivity().setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        addPreferencesFromResource(R.xml.preferences_main);

        // Runs before the switches below are initialised, because their checked state comes from
        // the fields it fills.
        loadPreferences();
        Intent intent = getActivity().getIntent();
        strConnectedDevice = intent.getStringExtra("com.garrobex.mobilegrid.connecteddevice");
        String openMode = intent.getStringExtra("settings_open_mode");

        Preference        myPrefNFC  = findPreference( "btn_nfc");
        // The NFC entry can only be opened when the device reports NFC hardware.
        myPrefNFC.setEnabled(MobileGrid.bNFCPresent);
        myPrefNFC.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                doOpenNFCSettings();
                return true;
            }
        });

        Preference        myPrefCloudInHand = findPreference("btn_cloud_account");
        myPrefCloudInHand.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                doOpenCIHSettings();
                return true;
            }
        });

        Preference        myPrefGrid = findPreference( "btn_grid_settings");
        myPrefGrid.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                doOpenGridSettings();
                return true;
            }
        });
        Preference        myPrefTrigger = findPreference( "btn_trigger_settings");
        myPrefTrigger.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                doOpenTriggerSetiings();
                return true;
            }
        });

        Preference        myPrefBluesnap = findPreference( "btn_bluesnap");
        myPrefBluesnap.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                doOpenBluesnapSettings();
                return true;
            }
        });

        Preference         myPrefBLE_Advertise = findPreference("btn_ble_advertise");
        myPrefBLE_Advertise.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                doOpenBLEAdvertise();
                return true;
            }
        });


        myPrefEnableMGAP = findPreference("use_mgap");
        myPrefEnableMGAP.setChecked(use_mgap);
        // Turning MGAP on is accepted only when isCanUseMGAP passes. That check may also offer to
        // open the MGAP manager. Turning it off is always accepted.
        myPrefEnableMGAP.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Boolean newPref = (Boolean) o;
                if( newPref ) {
                    if (!isCanUseMGAP()) {
                        // The switch is forced off explicitly, and false is returned so the
                        // framework does not apply the new value itself.
                        myPrefEnableMGAP.setChecked(false);
                        return false;
                    }
                }
                use_mgap = newPref;

                return true;
            }
        });
        Preference         myPrefMGAPSettings = findPreference("btn_action_profiles_settings");
        myPrefMGAPSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                doOpenMGAPSettings();
                return true;
            }
        });
        myPrefDescription = findPreference("btn_OIHOptions");
        // The switch shows on when either descriptions or audit/add mode is stored as on.
        myPrefDescription.setChecked( desc_enabled || audit_or_add_enabled);
        if( audit_or_add_enabled )
            myPrefDescription.setTitle("Descriptions: audit or add mode");
        else
            myPrefDescription.setTitle("Descriptions");
        myPrefDescription.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean newPref = (Boolean) o;
                // Opens the options screen when turning off a mode that is on, or turning on while
                // both modes are off. The result then reloads the flags and resets the switch at
                // the REQUEST_SET_OIH_OPTIONS case.
                if( (!newPref && desc_enabled)|| (!newPref && audit_or_add_enabled) ||
                        (newPref && !desc_enabled && !audit_or_add_enabled) ){
                    Intent intent = new Intent(getActivity(), SetOihOptionsActivity.class);
                    startActivityForResult(intent, MobileGrid.REQUEST_SET_OIH_OPTIONS);  // REQUEST_SET_OIH_OPTIONS
                }
                // Always returns true, so the switch shows the requested value until the options
                // screen returns.
                return true;
            }
        });


        myPrefAttendeeCheckInSwitch = findPreference("ticket_enable");
        myPrefAttendeeCheckInSwitch.setChecked(ticket_enabled);
        // Enabling needs a usable attendee database, checked by isCanEnableAttendeeMode.
        myPrefAttendeeCheckInSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean newPref = (Boolean) o;
                if( newPref) {
                    if( isCanEnableAttendeeMode(strTicketDBFile) ) {
                        ticket_enabled = newPref;
                        return true;
                    }
                }
                // Both turning off and a failed database check end here. The field and switch are
                // forced off, and false stops the framework from applying the value a second time.
                ticket_enabled = false;
                myPrefAttendeeCheckInSwitch.setChecked(false);
                return false;
            }
        });
        myPrefAttendeeCheckInSettings = findPreference("btn_attendee_settings");
        myPrefAttendeeCheckInSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Its result is handled at REQUEST_SET_TICKET_OPTIONS, which reloads the flags and
                // resolves conflicts.
                Intent intent = new Intent(getActivity(), SetTicketOptionsActivity.class);
                startActivityForResult(intent, MobileGrid.REQUEST_SET_TICKET_OPTIONS);  // REQUEST_SET_TICKET_OPTIONS
                return true;
            }
        });


        myPrefSplashLogo = findPreference("btn_splash_logo");
        myPrefSplashLogo.setChecked(splash_logo);
        myPrefSplashLogo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean newPref = (Boolean) o;
                // Only registration level 2 may enable the splash logo. For anything else, the
                // value is forced off and the listener returns false, so the switch stays off.
                if( MobileGrid.m_MobileGrid.isRegistered() == 2 ){
                    splash_logo = newPref;
                    if( splash_logo ){
                        // Each successful switch-on opens the splash logo options screen.
                        // Switching off just clears the field.
                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashLogoOptionsActivity.class);
                        startActivity(intent);
                    }
                }else{
                    splash_logo = false;
                    myPrefSplashLogo.setChecked(false);
                    Toast toast = Toast.makeText(getActivity(),
                            "This feature is only available for Grid-In-Hand(tm) Mobile Grid Power " +
                                    "Upgrade license, Please contact your supplier to enable this feature.", Toast.LENGTH_LONG);
                    toast.show();
                    return false;
                }
                return true;
            }
        });

        SwitchPreference myPrefService = findPreference( "run_as_service" );
        myPrefService.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean newPref = (Boolean) o;
                // The restart prompt appears only when the option is turned on. Turning it off is
                // stored with no prompt.
                if( newPref )
                    askToQuit("Run As Service change will only occur after Cloud-In-Hand Mobile Grid restart. Quit now and restart?");
                return true;
            }
        });

        SwitchPreference myPrefKeepScreen  = findPreference( "keep_screen" );;
        myPrefKeepScreen.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean newPref = (Boolean) o;
                if( newPref )
                    askToQuit("Keep Screen Awake change will only occur after Cloud-In-Hand Mobile Grid restart. Quit now and restart?");

                return true;
            }
        });

        myPrefActionbarEnable = findPreference( "actionbar_enable");
        // Must run after myPrefActionbarEnable is looked up, because it may disable that switch.
        disableHideActionBar();

        Preference myPrefLogging = findPreference( "pref_logging_btn");
        myPrefLogging.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), LoggingPreferenceActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // A missing "settings_open_mode" extra matches none of the entries, so nothing opens
        // automatically.
        settingsOpenMode = getResources().getStringArray(R.array.navigation_settings);
        // Modes other than entry 0 open a sub-screen at once. When that sub-screen returns, the
        // end of onActivityResult closes this screen.
        if( !settingsOpenMode[0].equals(openMode) ){
            if( settingsOpenMode[1].equals(openMode) ){
                doOpenCIHSettings();
            }
            else if( settingsOpenMode[2].equals(openMode) ){
                doOpenGridSettings();
            }
            else if( settingsOpenMode[3].equals(openMode) ){
                doOpenTriggerSetiings();
            }
        }
        showDeviceId();

    }


    private void showDeviceId(){
        Preference pref = findPreference("serial_number");
        // Shows the device id in upper case as the summary of the serial number entry.
        pref.setSummary(MobileGrid.getDeviceID().toUpperCase());
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        MainPreferenceActivity activity = (MainPreferenceActivity) getActivity();
        // Registers this fragment so the activity's back handling calls doBack.
        activity.setOnBackPressedListener(this);
    }

    private void updateSummary( Preference pref, String summary ){
        pref.setSummary( summary );
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes are compared with these local numbers. A sub-screen's result is handled
        // only if the MobileGrid constant used to start it has the same value.
        super.onActivityResult(requestCode, resultCode, data);
        final int REQUEST_CLOUD_ACCOUNT 		= 8;
        final int REQUEST_SET_OIH_OPTIONS 		= 9;
        final int REQUEST_GRID_SETTINGS 		= 11;

        final int REQUEST_MGAP_SETTINGS 		= 19;

        final int REQUEST_TRIGGER 				= 32;
        final int REQUEST_SET_TICKET_OPTIONS 		= 26;

        switch( requestCode ){
            case REQUEST_TRIGGER:
                // Passing 0 means a conflicting hotkey turns MGAP off instead of resetting the
                // hotkey.
                CheckTriggerOrProfile(0);
                break;
            case REQUEST_CLOUD_ACCOUNT:
                break;
            case REQUEST_GRID_SETTINGS:
                if (data != null) {
                    // Combined with OR, so a later result with false never clears an earlier true.
                    m_bNeedUpdateGrid |= data.getBooleanExtra("update_grid", false);
                    m_bNeedRebuildDB  |= data.getBooleanExtra("rebuild_db", false);
                }
                break;
            case REQUEST_SET_OIH_OPTIONS:
                MobileGrid.gLogger.putt("MainPreferenceFragment REQUEST_SET_OIH_OPTIONS\n");
                // Reloads the fields from shared preferences before the conflict checks, so the
                // checks use stored values rather than switch state.
                loadPreferences();
                if( data != null ) {
                    MobileGrid.gLogger.putt("MainPreferenceFragment REQUEST_SET_OIH_OPTIONS data != null\n");
                    m_bNeedUpdateGrid |= data.getBooleanExtra("update_grid", false);
                    m_bNeedRebuildDB |= data.getBooleanExtra("rebuild_db", false);

                    MobileGrid.gLogger.putt("MainPreferenceFragment REQUEST_SET_OIH_OPTIONS m_bNeedUpdateGrid = %b, m_bNeedRebuildDB = %b\n",
                            m_bNeedUpdateGrid, m_bNeedRebuildDB);
                }

                // The switch follows the reloaded flags, which may differ from what the user
                // toggled.
                myPrefDescription.setChecked( desc_enabled || audit_or_add_enabled );
                // Descriptions win here. If both MGAP and attendee check-in are also on, both are
                // cleared; otherwise only whichever one is on is cleared. For example, desc on,
                // MGAP on and ticket off takes the second branch and turns MGAP off.
                if( (desc_enabled || audit_or_add_enabled) && use_mgap && ticket_enabled) {
                    use_mgap = false;
                    ticket_enabled = false;
                    myPrefEnableMGAP.setChecked(use_mgap);
                    myPrefAttendeeCheckInSwitch.setChecked(ticket_enabled);
                    showAlert("Action profiles and Attendee Check-In are disabled");
                    MobileGrid.gLogger.putt("MainPreferenceFragment REQUEST_SET_OIH_OPTIONS Action profiles and Attendee Check-In are disabled\n");
                }
                else if( (desc_enabled || audit_or_add_enabled) && use_mgap ) {
                    use_mgap = false;
                    myPrefEnableMGAP.setChecked(use_mgap);
                    showAlert("Actions profiles disabled");
                    MobileGrid.gLogger.putt("MainPreferenceFragment REQUEST_SET_OIH_OPTIONS Actions profiles disabled\n");
                }else if( (desc_enabled || audit_or_add_enabled) && ticket_enabled){
                    ticket_enabled = false;
                    myPrefAttendeeCheckInSwitch.setChecked(ticket_enabled);
                    showAlert("Attendee feature has been disabled.");
                    MobileGrid.gLogger.putt("MainPreferenceFragment REQUEST_SET_OIH_OPTIONS Attendee feature has been disabled.\n");
                }
                if( audit_or_add_enabled )
                    myPrefDescription.setTitle("Descriptions: audit or add mode");
                else
                    myPrefDescription.setTitle("Descriptions");
                // Persists the cleared flags, so the conflict resolution survives even without
                // onDestroy.
                savePreferences();
                break;
            case REQUEST_MGAP_SETTINGS:
                if( data != null ){
                    // Assigned rather than OR-ed, so the latest MGAP manager result decides this
                    // flag.
                    m_bNeedReloadProfiles = data.getBooleanExtra("reload_profiles", false);
                    loadPreferences();
                    myPrefEnableMGAP.setChecked(use_mgap);
                    // MGAP wins here. The branches are checked in order: audit/add mode comes
                    // before plain descriptions, and each later branch runs only when the earlier
                    // ones did not match.
                    if( use_mgap && (desc_enabled || audit_or_add_enabled) && ticket_enabled){
                         desc_enabled = false;
                         ticket_enabled = false;
                         audit_or_add_enabled = false;
                         myPrefDescription.setChecked( desc_enabled);
                         myPrefAttendeeCheckInSwitch.setChecked(ticket_enabled);
                         showAlert("Descriptions and Attendee Check-In are disabled.");
                    }
                    else if( use_mgap && audit_or_add_enabled ){
                        audit_or_add_enabled = false;
                        myPrefDescription.setChecked( desc_enabled);
                        showAlert("Audit or Add mode is disabled.");
                    }
                    else if( use_mgap && desc_enabled){
                        desc_enabled = false;
                        myPrefDescription.setChecked( desc_enabled);
                        showAlert("Descriptions is disabled.");
                    }
                    else if( use_mgap && ticket_enabled){
                        ticket_enabled = false;
                        myPrefAttendeeCheckInSwitch.setChecked(ticket_enabled);
                        showAlert("Attendee feature has been disabled.");
                    }

                    // Passing 1 means a hotkey that clashes with an assigned profile is reset and
                    // MGAP stays on.
                    CheckTriggerOrProfile(1);
                    savePreferences();

                }else
                    MobileGrid.gLogger.putt("data from MGAP MANAGER is null\n");
                break;
            case REQUEST_SET_TICKET_OPTIONS:
                loadPreferences();
                myPrefAttendeeCheckInSwitch.setChecked(ticket_enabled);
                if( data != null ) {
                    // The ticket options result's update_grid extra is OR-ed into the rebuild
                    // flag.
                    m_bNeedRebuildDB |= data.getBooleanExtra("update_grid", false);
                }
                myPrefAttendeeCheckInSwitch.setChecked(ticket_enabled);
                // Attendee check-in wins here. Action profiles and plain descriptions are switched
                // off in the same ordered-branch way as above.
                if( ticket_enabled && desc_enabled && use_mgap ){
                    use_mgap = false;
                    desc_enabled = false;
                    myPrefEnableMGAP.setChecked(use_mgap);
                    myPrefDescription.setChecked(desc_enabled);
                    showAlert("Action profiles and Descriptions are disabled");
                }
                else if( ticket_enabled && use_mgap ){
                    use_mgap = false;
                    myPrefEnableMGAP.setChecked(use_mgap);
                    showAlert("Action profiles disabled");
                }
                else if( ticket_enabled && desc_enabled ){
                    desc_enabled = false;
                    myPrefDescription.setChecked(desc_enabled);
                    showAlert("Descriptions disabled");
                }
                savePreferences();
                break;
            default:
                break;

        }

        // Only the normal open mode keeps this screen open after a sub-screen returns. Any other
        // mode, including a missing extra, finishes through doBack.
        String openMode = getActivity().getIntent().getStringExtra("settings_open_mode");
        if( settingsOpenMode[0].equals( openMode ) ){
            MobileGrid.gLogger.putt("MainPreferenceFragment.onActivity()data from MGAP MANAGER is null\n");
        }
        else
            doBack();
    }

    /**
     * Simple informational dialog whose Done button only dismisses it.
     */
    private void showAlert( String message ){
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getActivity());
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(message);
        alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }


    /**
     * Its result arrives at REQUEST_CLOUD_ACCOUNT, which does nothing else but the open-mode check
     * at the end.
     */
    void doOpenCIHSettings(){
        Intent intent = new Intent( getActivity(), CloudPreferenceActivity.class);
        startActivityForResult(intent, MobileGrid.REQUEST_SETTING_CLOUD);  // REQUEST_CLOUD_ACCOUNT
    }

    void doOpenGridSettings(){
        Intent intent = new Intent( getActivity(), GridSetupActivity.class);
        // The grid setup result may set the update_grid and rebuild_db flags.
        startActivityForResult(intent, MobileGrid.REQUEST_SETTING_GRID);  // REQUEST_GRID_SETTINGS
    }
    void doOpenTriggerSetiings(){
        Intent intent = new Intent( getActivity(), TriggerSettingActivity.class);
        // The trigger result runs CheckTriggerOrProfile(0).
        startActivityForResult(intent, MobileGrid.REQUEST_SETTING_TRIGGER);  // REQUEST_TRIGGER
    }

    void doOpenNFCSettings(){
        Intent intent = new Intent( getActivity(), NFCPreferenceActivity.class);
        startActivity(intent);
    }

    void doOpenBluesnapSettings(){
        Intent intent = new Intent( getActivity(), BluesnapPreferenceActivity.class );
        intent.putExtra( "com.garrobex.mobilegrid.connecteddevice", strConnectedDevice);
        startActivity( intent );
    }

    void doOpenMGAPSettings(){
        Intent intent = new Intent( getActivity(), MgapManagerActivity.class);
        // The result is handled at REQUEST_MGAP_SETTINGS, which reloads profiles and flags and
        // resolves conflicts.
        startActivityForResult(intent, MobileGrid.REQUEST_MGAP_MANAGER);  // REQUEST_MGAP_SETTINGS
    }

    void doOpenBLEAdvertise(){
        Intent intent = new Intent(getActivity(), BLEAdvertisePreferenceActivity.class);
        startActivity( intent );
    }


    /**
     * Loads the MGAP profiles from file and accepts only when at least one profile has a non-zero
     * event id and every multi-grid profile has one. Each failure offers to open the MGAP manager.
     */
    boolean isCanUseMGAP(){
        ArrayList<ProfileInfo> profileList = new ArrayList<ProfileInfo>();
        ProfileJSONHandler.loadProfiles(profileList, MobileGridApp.MGAP_FILENAME);
        int firstIndex = getFirstAssignedProfile(profileList);
        if( firstIndex == -1 ){
            askToOpenProfileSettings("Do you want to select an MGAP to enable?");
            return false;
        }
        if( !checkMultiGridAssignement(profileList ) ){
            askToOpenProfileSettings("Please go to action profiles and assign ALL multi-grid profiles.\nDo you want to open MGAP settings" );
            return false;
        }

        return true;
    }
    /**
     * Yes opens the MGAP manager, whose result may then turn MGAP on through
     * REQUEST_MGAP_SETTINGS. No only dismisses the dialog.
     */
    private void askToOpenProfileSettings( String message ){
        MobileGrid.gLogger.putt("askToOpenProfileSettings\n");
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getActivity());

        alert.setMessage(message);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                doOpenMGAPSettings();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }
    /**
     * Returns the index of the first profile with a non-zero event id, or -1 when there is none or
     * the list is empty. For example, event ids [0, 0, 5] give 2.
     */
    private int getFirstAssignedProfile( ArrayList<ProfileInfo> profileList ){
        int firstId = -1;
        int size = profileList.size();
        for( int i = 0; i < size; ++i ){
            if( profileList.get(i).getEventId() != 0 ){
                firstId = i;
                break;
            }
        }
        return firstId;
    }


    /**
     * Fails on the first multi-grid profile whose event id is 0. An empty list, or one with no
     * multi-grid profiles, passes.
     */
    private boolean checkMultiGridAssignement( ArrayList<ProfileInfo> profileList ){
        boolean res = true;
        for( int i = 0; i < profileList.size(); ++i ){
            ProfileInfo info = profileList.get(i);
            if( info.getMultiGrid() ){
                if( info.getEventId() == 0 ){
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Fills the fields from default shared preferences. Missing flags read as false and a missing
     * database name reads as empty.
     */
    public void loadPreferences()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        desc_enabled = sharedPref.getBoolean("OIH_enable", false);
        audit_or_add_enabled = sharedPref.getBoolean("OIH_audit_or_add_mode", false);

        ticket_enabled = sharedPref.getBoolean("ticket_enable", false);
        strTicketDBFile = sharedPref.getString("ticket_db_file","");

        use_mgap = sharedPref.getBoolean("use_mgap", false);

        btsn = sharedPref.getString("btsn", "Unknown");
        splash_logo = sharedPref.getBoolean("splash_logo", false);


    }

    /**
     * Writes every flag field back in one batch with apply. It does not write ticket_db_file.
     */
    public void savePreferences()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();


        editor.putBoolean("packet_mode_on", packet_mode_on );
        editor.putString("btsn", btsn );
        editor.putBoolean("OIH_enable",  desc_enabled);
        editor.putBoolean("OIH_audit_or_add_mode", audit_or_add_enabled);

        editor.putBoolean("ticket_enable", ticket_enabled);

        editor.putBoolean("use_mgap", use_mgap);
        editor.putBoolean("splash_logo", splash_logo);

        editor.apply();
    }

    void disableHideActionBar(){
        android.view.ViewConfiguration config = android.view.ViewConfiguration.get(getActivity());
        // Devices without a hardware menu key get the action bar option greyed out.
        if (!config.hasPermanentMenuKey())
            myPrefActionbarEnable.setEnabled(false);
    }

    private void askToQuit( String message ){
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getActivity());

        alert.setTitle("Cloud-In-Hand Mobile Grid");
        alert.setMessage( message );
        // Quit saves first, then returns RESULT_OK with a "quit" extra and finishes, leaving the
        // restart to the caller. Later leaves the new value stored with no restart.
        alert.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                savePreferences();
                Intent intent = new Intent();
                intent.putExtra("quit", true );
                getActivity().setResult( getActivity().RESULT_OK, intent );
                getActivity().finish();
            }
        });
        alert.setNegativeButton("Later", null );
        alert.show();
    }



    /**
     * Checks whether a trigger hotkey setting uses a trigger key that an assigned action profile
     * also uses. It does nothing when MGAP is off. nProfile 1 resets the clashing hotkey, and any
     * other value turns MGAP off.
     */
    private void CheckTriggerOrProfile( int nProfile ){
        MobileGrid.gLogger.putt("CheckTriggerOrProfile. use_mgap=%B\n", use_mgap);
        if( !use_mgap ) return;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();


        ArrayList<ProfileInfo> profileList = new ArrayList<ProfileInfo>();
        ProfileJSONHandler.loadProfiles(profileList, MobileGridApp.MGAP_FILENAME);

        Resources res = getResources();
        MobileGridApp mgApp = (MobileGridApp) getActivity().getApplication();
        HashMap<String, String> triggerMap = mgApp.loadTriggerKeyMap();
        // Only the map's values are compared, as substrings of profile event strings and hotkey
        // settings.
        String[] triggers = triggerMap.values().toArray(new String[ triggerMap.values().size() ]);


        String scan1 = sharedPref.getString("triggerScan1_key", "");
        String scan2 = sharedPref.getString("triggerScan2_key", "");
        String trigger2 = sharedPref.getString("trigger2_key", "");
        String trigger3 = sharedPref.getString("trigger3_key", "");
        String trigger4 = sharedPref.getString("trigger4_key", "");

        int ntrigger = 0;
        boolean[] bFound =new boolean[ triggers.length ];

        for( int i = 0; i < profileList.size(); ++i ){
            ProfileInfo info = profileList.get(i);
            // Only profiles whose event id is 10 are checked. Each marks just the first trigger
            // value its event string contains.
            if( info.getEvent().iEventID == 10 ){
                String str = info.getEvent().getEventString();
                for( int j = 0; j < triggers.length; ++j ){
                    if( str.indexOf(triggers[j]) >= 0) {
                        bFound[j] = true;
                        break;
                    }
                }
            }
        }

        // Stops at the first marked trigger found in a hotkey setting, checked in the order scan1,
        // scan2, trigger2, trigger3. For example, if trigger value 2 is marked and scan2 contains
        // it, triggerScan2_key becomes "Disable" and ntrigger becomes 1.
        for( int j = 0; j < triggers.length; ++j ){
            if( bFound[j] ) {
                if (scan1.indexOf(triggers[j]) >= 0) {
                    editor.putString("triggerScan1_key", "Disable");
                    ntrigger = 1;
                    break;
                } else if (scan2.indexOf(triggers[j]) >= 0) {
                    editor.putString("triggerScan2_key", "Disable");
                    ntrigger = 1;
                    break;
                } else if (trigger2.indexOf(triggers[j]) >= 0) {
                    editor.putString("trigger2_key", "Volume UP");
                    ntrigger = 2;
                    break;
                } else if (trigger3.indexOf(triggers[j]) >= 0) {
                    editor.putString("trigger3_key", "Volume Down");
                    ntrigger = 3;
                    break;
                }
            }
        }

        if( ntrigger > 0 ) {
            if( nProfile == 1 ) {
                // The hotkey reset is stored only on this path. commit writes it synchronously
                // before the alert.
                editor.commit();
                showAlert("Trigger Option hotkey was diasbled.");
                MobileGrid.gLogger.putt("Trigger Option hotkey was diasbled.\n");
            }else{
                // On this path the queued hotkey edit is never committed, so the hotkey settings
                // stay as they are and MGAP is switched off instead.
                use_mgap = false;
                myPrefEnableMGAP.setChecked(use_mgap);
                showAlert("Actions profiles was disabled");
                MobileGrid.gLogger.putt("Actions profiles was disabled\n");
            }
        }

    }



    @Override
    public void onDestroy()
    {
        // Saving here makes the field values the stored values whenever the fragment is destroyed,
        // including after Quit or doBack.
        savePreferences();
        super.onDestroy();
    }


    /**
     * Returns the Bluetooth adapter through the system BluetoothManager, or null when that service
     * is unavailable.
     */
    private BluetoothAdapter getBleAdapter()
    {
        BluetoothManager manager = (BluetoothManager) getActivity().getSystemService(getActivity().BLUETOOTH_SERVICE);
        if (manager != null) {
            return manager.getAdapter();
        }
        return null;
    }


    @Override
    public void doBack(){
        // Reports the accumulated rebuild and reload flags with RESULT_OK and closes the screen.
        // It is called for back presses and after sub-screens in a non-normal open mode.
        Intent i = new Intent();
        i.putExtra("update_grid", m_bNeedUpdateGrid);
        i.putExtra("rebuild_db", m_bNeedRebuildDB );
        i.putExtra("reload_profiles", m_bNeedReloadProfiles );
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }


    /**
     * Accepts only a selected database that has a "main" table header and a valid mapping table.
     * Each failure shows a toast, and the database is closed on every path after it is opened.
     */
    private boolean isCanEnableAttendeeMode(String strDBFile )
    {
        boolean bCanEnable = false;
        // With no database selected, no file is opened.
        if( strDBFile == null || strDBFile.equals("") ){
            Toast toast = Toast.makeText(getActivity(), "Database not selected.\nPlease go to Attendee Check-In settings",
                    Toast.LENGTH_LONG);
            toast.show();
            return bCanEnable;
        }


        SQLiteHelper m_DB = new SQLiteHelper( MobileGridApp.DB_PATH + "/" +  strDBFile, false, true);
        String[] sFTSHeader = m_DB.getHeader( "main" );
        if( sFTSHeader != null ){
            if( getMappingFromDatabase(m_DB, strDBFile) ) {
                bCanEnable = true;
                if (m_DB.isOpened())
                    m_DB.closeDB();
                return bCanEnable;
            }
            else{
                Toast toast = Toast.makeText(getActivity(), "Selected database is not Attendee database!",
                        Toast.LENGTH_LONG);
                toast.show();
            }
        }else{
            Toast toast = Toast.makeText(getActivity(), "Database doesn't contain FTS table",
                    Toast.LENGTH_LONG);
            toast.show();
        }

        if (m_DB.isOpened())
            m_DB.closeDB();
        return bCanEnable;
    }


    /**
     * Reads the "mapping" table, locating its key and value columns by header name with case
     * ignored. It then records the column names mapped to Scan-Code, Check-In, Name and Image.
     */
    protected boolean getMappingFromDatabase( SQLiteHelper m_DB, String strDBFile )
    {
        MobileGrid.gLogger.putt("SetOihOptionsActivity.getMappingFromDatabase\n");
        boolean bCanRead = false;
        // The mapping table must map Scan-Code, Check-In and Name to columns
        if( !m_DB.isOpened() ) m_DB.openDB(MobileGridApp.DB_PATH + "/" +  strDBFile, true);
        if( m_DB.isOpened() ){
            String[] sMappingHeader = m_DB.getHeader("mapping" );
            ArrayList<String[]> mapping = m_DB.select("mapping", "*", null, false);

            if( mapping != null && sMappingHeader != null ){
                MobileGrid.gLogger.putt("Found mapping table\n");

                int keyIndex = -1, valueIndex = -1;
                for( int i = 0; i < sMappingHeader.length; ++i ){
                    if(  sMappingHeader[i].equalsIgnoreCase("key")) keyIndex = i;
                    if(  sMappingHeader[i].equalsIgnoreCase("value")) valueIndex = i;
                }
                String mapUPCColumn = "";
                String mapCheckinColumn = "";
                String mapNameColumn = "";
                String mapImageColumn = "";

                // Without both key and value columns the result stays false.
                if( keyIndex >= 0 && valueIndex >= 0 ){
                    MobileGrid.gLogger.putt("Key column: %d, value column: %d\n", keyIndex, valueIndex);
                    MobileGrid.gLogger.putt("Received mapping from DB\n");
                    String[] values = new String[mapping.size()];
                    int k = 0;
                    for( int i = 0; i < mapping.size(); ++i ){
                        String[] row = mapping.get(i);
                        MobileGrid.gLogger.putt("%d)'%s':'%s'\n", i, row[keyIndex], row[valueIndex]);
                        values[i] = row[valueIndex];
                        if( "Scan-Code".equalsIgnoreCase(row[keyIndex] ) ){
                            mapUPCColumn = row[valueIndex];
                            // Scan-Code, Check-In and Image each increment k, but Name does not. A
                            // repeated key overwrites the earlier value and counts again.
                            ++k;
                        }
                        else if( "Check-In".equalsIgnoreCase(row[keyIndex] ) ) {
                            mapCheckinColumn = row[valueIndex];
                            ++k;
                        }
                        else if( "Image".equalsIgnoreCase(row[keyIndex] )) {
                            mapImageColumn = row[valueIndex];
                            // Double quotes are stripped from the image column name.
                            mapImageColumn = mapImageColumn.replace("\"","" );
                            ++k;
                        }else if( "Name".equalsIgnoreCase(row[keyIndex]) ){
                            mapNameColumn = row[valueIndex];
                        }
                    }

                    MobileGrid.gLogger.putt("Mapping from DB: UPC column=%s, Checkin column=%s, Name column=%s, Image column=%s\n",
                            mapUPCColumn, mapCheckinColumn, mapNameColumn, mapImageColumn);
                    // Needs non-empty Scan-Code, Check-In and Name columns and k of at least 2.
                    // For example, rows Scan-Code, Check-In and Name give k = 2 and pass.
                    // Scan-Code, Check-In and Image without Name fail.
                    bCanRead = (mapUPCColumn.length() > 0 && mapCheckinColumn.length() > 0 && mapNameColumn.length() > 0 && k >= 2);
                }else{
                    MobileGrid.gLogger.putt("Key, values: columns not found\n");
                }
            }else{
                MobileGrid.gLogger.putt("mapping table not found\n");
            }
        }
        return bCanRead;
    }




}
