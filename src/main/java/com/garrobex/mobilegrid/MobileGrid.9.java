package com.garrobex.mobilegrid;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.location.LocationListener;
import android.os.Build;
import android.preference.PreferenceManager;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MobileGrid extends RootActivity
    implements LocationListener
    , Camera.PictureCallback
    , NavigationView.OnNavigationItemSelectedListener
    , CheckPermissions.iCheckPermission
    , MoveFiles.iMoveFiles
{
    public static Logger gLogger = LoggerSinglton.getInstance();
    public static String MGPREFS = "MG-prefs";

    public static final String[] DATA_POSTING_FORMAT_LIST =
            {"OFF", "HEX", "ASCII", "DEC", "DEC BYTEWISE", "Gen-Probe1", "RFID Journal 2013"};

    public static final String[] REMOVE_PERIOD_LIST =
            {"1 day", "1 week", "2 weeks", "1 month", "2 months", "3 months", "upload", "1 min"};

    public static int m_iDefaultFontSize = 17;

    static String m_strRegKey = "";

    /**
     * -1 means no orientation has been chosen yet, and it stays so unless the preference is
     * stored.
     */
    int m_iScreenOrientation = -1;  // use SCREEN_ORIENTATION_ values here

    String isl_prefix;                // list_name_prefix : default empty
    int     m_iSeqNum;

    String m_strScannerSN;

    Boolean grid_column_autosize;
    Boolean splash_logo;
    Boolean install_shortcut;
    Boolean install_shortcutOld;
    Boolean m_bUploadNewRows;
    Boolean m_bEachUploadOneSession;
    Boolean m_bClearOnUpload;
    Boolean m_bEnableClearOnUpload;
    Boolean m_bEnablePostEachScan;
    Boolean m_bScreenLock;
    Boolean m_bRegistered;  // true if registered
    boolean m_bUseApi;
    boolean m_bKeepScreen;
    boolean m_bShowIdleImage;
    boolean m_bActionbarEnable;

    int     m_iTextSize;         // font size
    int     m_iScanningTime;
    int     m_iIntervalTime;
    int     m_iAutouploadRows;
    int     m_iAutouploadTimer;
    int     m_iLastConnectionDate;

    String  strItemDBFile;
    String  strUPCField;
    String  strItemIdField;
    String  strDescField;

    String  strTicketDBFile;
    String  strTicketUPCField;
    String  strTicketNameField;

    String  strTicketAutoUpdateTime;

    String  strCheckingField;
    String  strImageField;
    String  strDuplicatedSound;
    String  strCheckinSound;
    String  strNotFoundSound;
    String  strUploadMode;

    /**
     * This is static, so the last loaded value is shared by every instance.
     */
    static Boolean m_bRfidConstantRead = false;

    // for idChamp Blue Snap
    String  m_strNfcFormat;
    String  m_strNfcDataFormat;
    String  m_strScanfobNfcMode;

    HashMap<String,String> triggerKeyMap;

    String strTriggerCam;
    String strTriggerCMode;
    String strTriggerScan1;
    String strTriggerScan2;
    String strTriggerScanType1;
    String strTriggerScanType2;
    String strTrigger2;
    String strTrigger3;
    String strTrigger4;
    String strCommand1;
    String strCommand2;
    String strCommand3;

    String m_strRemovePeriod;
    String m_strBlueSnapDeviceType;

    Boolean connect_on_launch;
    Boolean lock_icon;
    Boolean bEnableOIH;
    Boolean bEnableTicket;
    Boolean bTicketShowAllColumns;
    Boolean bAuditOrAddMode;
    Boolean bQtyPrompt;
    Boolean bIncludeLocation;
    Boolean bIncludeTimestamp;
    Boolean m_bUseMgap;
    Boolean m_bLocationSeek;
    Boolean m_bPostEachScan;
    public Boolean logging_on; //Whether to turn on Logging and show debug messages
    Boolean check_for_NFC;
    boolean bDataFromNFCGears;
    Boolean launch_on_reboot; //Start the app when reboot
    Boolean m_bOIHAutoUpdate;
    Boolean m_bTicketAutoUpdate;
    Boolean m_bTicketDownloadOnLogin;

    boolean bTrigger2Hex;
    boolean bTrigger3Hex;
    boolean bTrigger4Hex;
    boolean m_bRemoveGrids;

    long logging_size;

    long m_lRemovePeriod;

    private boolean advertise_enable;
    private String m_strAdvertiseValue;
    boolean isMultipleAdvertisementSupported;
    List<String> ListTagPatterns;

    int iTagFilterPattern;
    boolean bDoWhilePressed;

    boolean m_bClearDataFilterOnUpload;

    String  m_strScanColumnNumber;

/**
 * Reads every setting from the default shared preferences into fields. Many reads fall back to the
 * field's current value, so calling this again keeps earlier values for keys that were never
 * stored. A few settings are also normalized here, and renamed trigger device names are written
 * back.
 */
public void loadPreferences() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    logging_on = prefs.getBoolean("logging", true);
    logging_size = prefs.getLong("logging_size", 4096);
    check_for_NFC = prefs.getBoolean("check_for_NFC", check_for_NFC);
    bDataFromNFCGears = prefs.getBoolean("data_from_NFCGears", true);
    splash_logo = prefs.getBoolean("splash_logo", false);
    advertise_enable = prefs.getBoolean("advertise_enable", false);
    m_strAdvertiseValue = prefs.getString("advertise_value", "");

    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (bluetoothAdapter != null) {
        isMultipleAdvertisementSupported = bluetoothAdapter.isMultipleAdvertisementSupported();
    }
    // Advertising is switched off whenever the adapter is missing or lacks multiple-advertisement
    // support, whatever the stored setting says. With no adapter the flag keeps its earlier value,
    // which is false on the first load.
    if (!isMultipleAdvertisementSupported) {
        gLogger.putt("Main. sadvertise_enable = false\n");
        advertise_enable = false;
    }

    m_bUseApi = prefs.getBoolean("use_api", false);
    m_bKeepScreen = prefs.getBoolean("keep_screen", false);
    m_bShowIdleImage = prefs.getBoolean("show_idle_image", false);
    m_bActionbarEnable = prefs.getBoolean("actionbar_enable", true);
    m_bScreenLock = prefs.getBoolean("screen_lock", false);
    connect_on_launch = prefs.getBoolean("connect_on_launch", false);
    lock_icon = prefs.getBoolean("lock_icon", false);
    grid_column_autosize = prefs.getBoolean("grid_column_autosize", true);
    launch_on_reboot = prefs.getBoolean("launch_on_reboot", false);
    m_bUseMgap = prefs.getBoolean("use_mgap", false);
    // Location seeking is always on and is not taken from preferences.
    m_bLocationSeek = true;
    install_shortcut = prefs.getBoolean("install_shortcut", true);
    // The older install_shortcut flag is read from the separate MGPREFS store rather than the
    // default preferences.
    install_shortcutOld = getSharedPreferences(MGPREFS, 0).getBoolean("install_shortcut", true);
    m_bRegistered    = prefs.getBoolean("cih_device_registration", false);
    m_iTextSize = prefs.getInt("font_size", m_iDefaultFontSize);
    isl_prefix       = prefs.getString("list_name_prefix", "");	// this is set to "" when there is no preference node
    m_iSeqNum = prefs.getInt("isl_seqnum", 0);
    m_iScreenOrientation = prefs.getInt("screen_orientation", m_iScreenOrientation);
    m_strScannerSN   = prefs.getString("m_strScannerSN", "Unknown");
    m_strRegKey   = prefs.getString("reg_key", "");

    // default auto load/upload/clear etc
    m_bClearOnUpload = prefs.getBoolean("grid_clear_on_upload", m_bClearOnUpload);
    m_bEnableClearOnUpload = prefs.getBoolean("grid_clear_on_upload_enable", m_bEnableClearOnUpload);
    m_bClearDataFilterOnUpload = prefs.getBoolean("grid_clear_data_filter_on_upload_enable", m_bClearDataFilterOnUpload);
    m_bEnablePostEachScan = prefs.getBoolean("grid_post_each_scan_enable", m_bEnablePostEachScan);
    m_bUploadNewRows = prefs.getBoolean("upload_new_rows", m_bUploadNewRows);
    m_bEachUploadOneSession = prefs.getBoolean("ticket_each_upload_one_session" , m_bEachUploadOneSession);

    // The row count is upper-cased before parsing, so only the "MINS"/"MIN" removals can match it.
    // "10 MINS" becomes "10", and "OFF" or any "OFF..." value leaves the count at 0.
    String strAutoUploadRecords = prefs.getString("autoupload_rows", "OFF").toUpperCase();
    String strAutoUploadTimer = prefs.getString("autoupload_timer", "OFF");

    m_iAutouploadRows = 0;
    if (!strAutoUploadRecords.startsWith("OFF")) {
        if (strAutoUploadRecords.length() > 0) {
            strAutoUploadRecords = strAutoUploadRecords.replace(" ", "").replace("MINS", "").replace("MIN","").replace("mins", "").replace("min", "");
            // A value that is not a number leaves m_iAutouploadRows at the 0 set above, which
            // disables auto upload by rows.
            try {
                m_iAutouploadRows = Integer.valueOf(strAutoUploadRecords);
            }
            catch (NumberFormatException e) {
            }
        }
    }

    // The timer is compared case-insensitively, but the "mins"/"min" removal is case-sensitive, so
    // "5 MIN" fails Integer.decode and the timer becomes 0. Integer.decode also accepts "0x1E"
    // (30) and treats a leading zero as octal, so "010" gives 8.
    if (!strAutoUploadTimer.equalsIgnoreCase("off") && strAutoUploadTimer.length() > 0) {
        strAutoUploadTimer = strAutoUploadTimer.replace(" mins", "").replace(" min", "").replace("mins", "").replace("min", "");
        try {
            m_iAutouploadTimer = Integer.decode(strAutoUploadTimer);
        }
        catch (NumberFormatException e) {
            m_iAutouploadTimer = 0;
        }
    }
    else {
        m_iAutouploadTimer = 0;
    }

    m_iLastConnectionDate = prefs.getInt("last_connection_date", 0);

    // OIH
    bEnableOIH = prefs.getBoolean("OIH_enable", false);
    m_bOIHAutoUpdate = prefs.getBoolean("OIH_auto_update", false);
    bAuditOrAddMode = prefs.getBoolean("OIH_audit_or_add_mode", false);
    bQtyPrompt = prefs.getBoolean("OIH_qty_prompt", true);
    bIncludeLocation = prefs.getBoolean("OIH_include_location", false);
    bIncludeTimestamp = prefs.getBoolean("OIH_include_timestamp", false);

    strItemDBFile = prefs.getString("OIH_item_db_file", "");
    strUPCField = prefs.getString("OIH_item_field_upc", "");
    strItemIdField = prefs.getString("OIH_item_field_item_id", "");
    strDescField = prefs.getString("OIH_item_field_desc", "");

    // eTicket
    bEnableTicket = prefs.getBoolean("ticket_enable", false);
    m_bTicketAutoUpdate = prefs.getBoolean("ticket_auto_update", false);
    m_bTicketDownloadOnLogin = prefs.getBoolean("force_database_download_on_login", false);
    bTicketShowAllColumns = prefs.getBoolean("ticket_show_all_columns", false);
    strTicketAutoUpdateTime = prefs.getString("ticket_auto_update_time", "00:00");

    strTicketDBFile = prefs.getString("ticket_db_file", "");
    gLogger.putt("MobileGrid. load ticket DB: %s\n", strTicketDBFile);
    strTicketUPCField = prefs.getString("ticket_field_upc", "");
    strTicketNameField = prefs.getString("ticket_field_name", "");
    strCheckingField = prefs.getString("ticket_field_checkin", "");
    strImageField = prefs.getString("ticket_field_image", "");

    strDuplicatedSound = prefs.getString("duplicate_sound", strDuplicatedSound);
    strCheckinSound = prefs.getString("checkin_sound", strCheckinSound);
    strNotFoundSound = prefs.getString("not_found_sound", strNotFoundSound);
    strUploadMode = prefs.getString("upload_mode", strUploadMode);

    m_bRfidConstantRead = prefs.getBoolean("rfid_constant_read", m_bRfidConstantRead);
    m_iScanningTime = prefs.getInt("rfid_scanning_time", m_iScanningTime);
    m_iIntervalTime = prefs.getInt("rfid_interval_time", m_iIntervalTime);

    // idChamp Blue Snap
    m_strBlueSnapDeviceType = prefs.getString("bluesnap_device_type", "Generic");

    // The value is read and then discarded, so it has no effect here.
    prefs.getBoolean("volume_up_enable", false);

    // NFC posting and data formats both default to "HEX", the second entry in
    // DATA_POSTING_FORMAT_LIST.
    String str = DATA_POSTING_FORMAT_LIST[1];
    m_strNfcFormat = prefs.getString("nfc_posting_format",  str);
    m_strScanfobNfcMode = prefs.getString("scanfob_nfc_mode", "ISO 15693");
    m_strNfcDataFormat = prefs.getString("nfc_data_format", str);

    // The trigger keys are read only once triggerKeyMap exists. Their default is the map entry
    // under "-1". If the map is null, these fields keep their earlier values.
    if(triggerKeyMap != null) {
        strTriggerCam = prefs.getString("triggerCam_key", triggerKeyMap.get(String.valueOf(-1)));
        strTriggerCMode = prefs.getString("triggerCMode_key", triggerKeyMap.get(String.valueOf(-1)));
        strTriggerScan1 = prefs.getString("triggerScan1_key", triggerKeyMap.get(String.valueOf(-1)));
        strTriggerScan2 = prefs.getString("triggerScan2_key", triggerKeyMap.get(String.valueOf(-1)));
        strTrigger2 = prefs.getString("trigger2_key", triggerKeyMap.get(String.valueOf(-1)));
        strTrigger3 = prefs.getString("trigger3_key", triggerKeyMap.get(String.valueOf(-1)));
        strTrigger4 = prefs.getString("trigger4_key", triggerKeyMap.get(String.valueOf(-1)));
    }
    strCommand1 = prefs.getString("trigger2_command", strCommand1);
    strCommand2 = prefs.getString("trigger3_command", strCommand2);
    strCommand3 = prefs.getString("trigger4_command", strCommand3);

    bTrigger2Hex = prefs.getBoolean("trigger2_hex", bTrigger2Hex);
    bTrigger3Hex = prefs.getBoolean("trigger3_hex", bTrigger3Hex);
    bTrigger4Hex = prefs.getBoolean("trigger4_hex", bTrigger4Hex);
    boolean bCrLf1Hex = prefs.getBoolean("pref_cmd1_cr_lf", false);
    boolean bCrLf2Hex = prefs.getBoolean("pref_cmd2_cr_lf", false);
    boolean bCrLf3Hex = prefs.getBoolean("pref_cmd3_cr_lf", false);

    gLogger.putt("loadPreferences\nbCrLf1Hex=%B  bCrLf2Hex=%B bCrLf3Hex=%B\n",
            bCrLf1Hex, bCrLf2Hex, bCrLf3Hex);
    // CR/LF is appended in the form that matches each command's hex flag. For a hex command it is
    // the text "0D0A", otherwise the real "\r\n" characters. Command 1 pairs with trigger 2,
    // command 2 with trigger 3, and command 3 with trigger 4. Each call appends again to the
    // current field only when no stored command exists, because a stored command is reread first.
    if (bCrLf1Hex) {
        if (bTrigger2Hex) {
            strCommand1 += "0D0A";
        }
        else {
            strCommand1 += "\r\n";
        }
    }

    if (bCrLf2Hex) {
        if (bTrigger3Hex) {
            strCommand2 += "0D0A";
        }
        else {
            strCommand2 += "\r\n";
        }
    }

    if (bCrLf3Hex) {
        if (bTrigger4Hex) {
            strCommand3 += "0D0A";
        }
        else {
            strCommand3 += "\r\n";
        }
    }

    gLogger.putt("loadPreferences\n"
                    + "strTriggerScan1=%s  strTriggerScan2=%s strTrigger2=%s strTrigger3=%s strTrigger4=%s strCommand1=%s strCommand2=%s strCommand3=%s\n",
            strTriggerScan1, strTriggerScan2, strTrigger2, strTrigger3, strTrigger4, strCommand1, strCommand2, strCommand3);

    String strTriggerDeviceDefault = "Bluetooth";
    // The default for scan type 1 depends on the device model, and the first substring match wins.
    // This default applies only when the user never stored a scan type.
    if (Build.MODEL.contains("C5100"))
        strTriggerDeviceDefault = "idChamp® C5100 UHF";
    else if (Build.MODEL.contains("ax6753_66_sh_n"))
        strTriggerDeviceDefault = "idChamp® MT8-B UHF";
    else if (Build.MODEL.contains("XG200"))
        strTriggerDeviceDefault = "Built-in XG200";
    else if (Build.MODEL.contains("H450"))
        strTriggerDeviceDefault = "Built-in H450";
    else if (Build.MODEL.contains("CipherLab RS30"))
        strTriggerDeviceDefault = "Built-in RS30";
    else if (Build.MODEL.contains("XC1003"))
        strTriggerDeviceDefault = "Built-in XC1003";
    else if (Build.MODEL.contains("Juno_T41"))
        strTriggerDeviceDefault = "Built-in T41";
    else if (Build.MODEL.contains("SG8108"))
        strTriggerDeviceDefault = "idChamp® MT8-A UHF";
    else if (Build.MODEL.contains("SG7100"))
        strTriggerDeviceDefault = "idChamp® MP5 UHF";
    else if (Build.MODEL.contains("PDT-90P"))
        strTriggerDeviceDefault = "idChamp® A9 Barcode";

    strTriggerScanType1 = prefs.getString("triggerScanType1_key", strTriggerDeviceDefault);
    strTriggerScanType2 = prefs.getString("triggerScanType2_key", "Bluetooth");

    gLogger.putt("TriggerScanType1=%s  TriggerScanType2=%s\n", strTriggerScanType1, strTriggerScanType2);

    // Old trigger device names are mapped to the current names. When a mapping happens, the new
    // value is saved so later loads read it directly. The type 1 write also stores type 2 as it
    // stood before its own rename. The check below then renames and saves type 2 separately.
    String strTriggerScanType1Old = strTriggerScanType1;
    strTriggerScanType1 = checkOldBradName(strTriggerScanType1);
    if (!strTriggerScanType1.equals(strTriggerScanType1Old)) {
        gLogger.putt("TriggerScanType1old=%s  TriggerScanType1New=%s\n",strTriggerScanType1Old ,strTriggerScanType1);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("triggerScanType1_key", strTriggerScanType1);
        edit.putString("triggerScanType2_key", strTriggerScanType2);
        edit.commit();
    }

    String strTriggerScanType2Old = strTriggerScanType2;
    strTriggerScanType2 = checkOldBradName(strTriggerScanType2);
    if (!strTriggerScanType2.equals(strTriggerScanType2Old)) {
        gLogger.putt("TriggerScanType2Old=%s  TriggerScanType2New=%s\n",strTriggerScanType2Old ,strTriggerScanType2);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("triggerScanType2_key", strTriggerScanType2);
        edit.commit();
    }

    // Remove-period labels are converted to milliseconds. "1 month" counts as 28 days and "2
    // months" as 56 days, so 1 day is 86,400,000 ms. "upload" gives 0 and "1 min" gives 60,000 ms.
    // An unknown label leaves m_lRemovePeriod unchanged. A null label throws, unless the field
    // already held a value when no preference was stored.
    m_strRemovePeriod = prefs.getString("remove_old_grids_period", m_strRemovePeriod);

    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[0]))
        m_lRemovePeriod = 1000L * 60L * 60L * 24L;  //  1 day   = 24 hours (hours)   60 minutes (mins)   60 seconds (secs)   1000 milliseconds (thousandths)
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[1]))
        m_lRemovePeriod = 1000L * 60L * 60L * 24L * 7L; // 1 week
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[2]))
        m_lRemovePeriod = 1000L * 60L * 60L * 24L * 14L;
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[3]))
        m_lRemovePeriod = 1000L * 60L * 60L * 24L * 28L;
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[4]))
        m_lRemovePeriod = 1000L * 60L * 60L * 24L * 56L;
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[5]))
        m_lRemovePeriod = 1000L * 60L * 60L * 24L * 84L;
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[6]))
        m_lRemovePeriod = 0;
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[7]))
        m_lRemovePeriod = 1000L * 60L * 1L;

    m_bRemoveGrids = prefs.getBoolean("remove_old_grids", m_bRemoveGrids);

    m_bPostEachScan = prefs.getBoolean("post_each_scan", m_bPostEachScan);

    m_strScanColumnNumber = prefs.getString("scan_column_number" , "");

    // we support tag filters. check for changes
    ListTagPatterns= Arrays.asList(getResources().getStringArray(R.array.tag_filter_pattern_list));
    // Any stored pattern other than entries 1 or 2 falls back to filter index 0. The resource
    // array must hold at least three entries.
    String strFilterTagPattern = prefs.getString("pref_tag_type_filters", ListTagPatterns.get(0));
    iTagFilterPattern = 0;
    if (strFilterTagPattern.equals(ListTagPatterns.get(1)))
        iTagFilterPattern = 1;
    else if (strFilterTagPattern.equals(ListTagPatterns.get(2)))
        iTagFilterPattern = 2;

    List<String> listTrigerModeValue = Arrays.asList(getResources().getStringArray(R.array.const_read_mode_value));
    // Only the second mode value selects act-while-pressed. Every other stored value, the default
    // included, clears it.
    String strTriggerMode = prefs.getString("cmode_trigger_mode", listTrigerModeValue.get(0));
    if (strTriggerMode.equals(listTrigerModeValue.get(1)))
        bDoWhilePressed = true;
    else
        bDoWhilePressed = false;

}

    /**
     * Returns the current name for one of six older trigger device names. Any other input is
     * returned unchanged. Matching is exact and case-sensitive, and null input throws.
     */
    String checkOldBradName(String inTriggerName)
    {
        String newTriggerName;
        if (inTriggerName.equals("Built-in Barcode"))
            newTriggerName = "idChamp® A9 Barcode";
        else if (inTriggerName.equals("Built-in UHF"))
            newTriggerName = "idChamp® A9 UHF";
        else if (inTriggerName.equals("R1102 Barcode"))
            newTriggerName = "idChamp® MP5 Barcode";
        else if (inTriggerName.equals("R1102 UHF"))
            newTriggerName = "idChamp® MP5 UHF";
        else if (inTriggerName.equals("R1115 Barcode"))
            newTriggerName = "idChamp® MT8-A Barcode";
        else if (inTriggerName.equals("R1115 UHF"))
            newTriggerName = "idChamp® MT8-A UHF";
        else
            newTriggerName = inTriggerName;

        return newTriggerName;
    }

// ---------------------------------------------------------------------------------
    boolean CheckAutoUploadRows(String inAutoUpload) {

        boolean bInputOK = false;
        if (inAutoUpload.length() == 0)
            bInputOK = false;
        else {
            if (inAutoUpload.toUpperCase().startsWith("OFF"))
                bInputOK = true;
            else {
                // Unlike loadPreferences, this does not upper-case first, so lowercase suffixes
                // are also removed. The result can therefore differ from what loading later
                // accepts, for example "10 Min".
                inAutoUpload = inAutoUpload.replace(" ", "").replace("MINS", "").replace("MIN", "").replace("mins", "").replace("min", "");
                try {
                    Integer.valueOf(inAutoUpload);
                    bInputOK = true;
                }
                catch (NumberFormatException e) {
                    ;
                }
            }
        }

        return bInputOK;
    }

// ---------------------------------------------------------------------------------

}
