/*
 * Holds one profile's settings, its trigger event and an ordered list of actions, and runs those
 * actions as a small program with labels, jumps and if/else/end branches. The JSON constructor
 * stores the text, lets ProfileJSONHandler.parseProfile fill the settings, then makeActions parses
 * the actions and builds the label and branch tables that execute relies on. Before walking the
 * list, execute pushes this profile's raw data and antenna into BaseAction's static state. Scanner
 * serial, locations and the stop flag are static, so every profile instance shares them, as it
 * shares BaseAction's variable pool and row map.
 */
package com.garrobex.mobilegrid;

import android.location.Location;
import android.util.Log;

import com.garrobex.mobilegrid.mgap.BaseAction;
import com.garrobex.mobilegrid.mgap.BaseEvent;
import com.garrobex.mobilegrid.mgap.JumpAction;
import com.garrobex.mobilegrid.mgap.LabelAction;
import com.garrobex.mobilegrid.mgap.PostScannerSnAction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Profiles sort by name, ignoring case, through compareTo.
 */
public class ProfileInfo implements Comparable<ProfileInfo> {
    private String m_strName;
    private String m_strPlatform;
    private String m_strVersion;
    private String m_strDescription;
    private String m_strData;
    private String m_strDefaultEvent;
    
    private String m_strSearchDb;
    private String m_strSearchTable;
    private String[] m_straSearchFields;
    private String m_strCihInventoryTypeVar;
    
    private int m_iScanColumnNum;
    private boolean m_bClearOnUpload;
    private boolean m_bClearOnUploadEnable;
    private boolean m_bAllowSearch;
    private boolean m_bAllowAssign;
    private boolean m_bAllowIslPersistentData;
    private boolean m_bAutoUpdate;
    private boolean m_bAutoStart;
    
    private boolean m_bLocationSeek;
    private boolean m_bLocationSeekEnable;
    private boolean m_bGlobal;
    private boolean m_bUseGlobalGrid;
    private boolean m_bMultiGrid;
    private boolean m_bMultiUpload;
    private boolean m_bIslPersistentData;
    private boolean m_bCihInventoryType;
    private boolean m_bStartStopButton;
    private boolean m_bAskBeforeUpload;
    private boolean m_StopCellEdit;
    private boolean m_Allow_auto_vibrate;
    private boolean m_bChecked;
    
    /**
     * Order matters: an index in this list is a program position, and both the label map and the
     * if map store these indices, so adding or removing actions after makeActions leaves those
     * maps pointing at old positions.
     */
    private ArrayList<BaseAction> m_oActions;

    private BaseEvent m_Event;
    
    // Labels
    protected HashMap<String, Integer> m_hmLabelMap;
    
    /**
     * Scratch stack used only while buildIfStack pairs branch actions; it holds indices of open if
     * or else actions.
     */
    private ArrayList<Integer> m_ifStack;
    /**
     * Key is the index of an if (type 18) or else (type 19) action, value is the index of the next
     * else or end (type 20) at the same nesting level.
     */
    private HashMap<Integer, Integer> m_hmIfMap;

    /**
     * Database rules added through addDbRule; the getters also handle this list being null.
     */
    protected ArrayList<ProfileDbRules> m_oDbRules;
    
    /**
     * -1 until setRawData supplies an antenna number.
     */
    private int m_iAntenna;
    private String m_strRawData;
    private byte[] m_btRawData;

    /**
     * Shared by all profiles; execute hands it to every type-6 action before running it.
     */
    private static String m_strScannerSn = new String("");
    public static Location m_lastUsedLocation;
    public static Location m_currentLocation;
    
    /**
     * Static, so stop() interrupts whichever profile is currently inside execute.
     */
    private static boolean m_bStop;
    
    /**
     * Empty profile, usually filled through the setters and appendData, with no parsing or action
     * building.
     */
    public ProfileInfo() {
        m_strName = null;
        m_strPlatform = null;
        m_strVersion = null;
        m_strDescription = null;
        // Starts empty rather than null so appendData can concatenate; concatenating onto null
        // would give text starting with "null".
        m_strData = new String("");
        m_strDefaultEvent = null;
        
        m_strSearchDb = null;
        m_strSearchTable = null;
        m_strCihInventoryTypeVar = null;
        m_straSearchFields = null;
        m_iScanColumnNum = -1;    // undefined
        m_bClearOnUpload = true;
        m_bClearOnUploadEnable = false;
        m_bAllowSearch = false;
        m_bAllowAssign = true;
        m_bAllowIslPersistentData = false;
        m_bAutoUpdate = false;
        m_bAutoStart = false;
        
        m_bLocationSeek = false;
        m_bLocationSeekEnable = true;
        m_bGlobal = false;
        m_bUseGlobalGrid = false;
        m_bMultiGrid = false;
        m_bMultiUpload = true;
        m_bIslPersistentData = false;
        m_bCihInventoryType = false;
        m_bStartStopButton = false;
        m_bAskBeforeUpload = false;
        m_StopCellEdit = false;
        m_Allow_auto_vibrate = true;
        m_bChecked = true;
        
        m_oActions = new ArrayList<BaseAction>();
        
        m_Event = new BaseEvent();
        
        m_ifStack = new ArrayList<Integer>();
        m_hmLabelMap = new HashMap<String, Integer>();
        m_hmIfMap = new HashMap<Integer, Integer>();
        
        m_oDbRules = new ArrayList<ProfileDbRules>();
        
        m_strRawData = null;
        m_btRawData = null;
        m_iAntenna = -1;
    }
  
    /**
     * Creates profile from JSON data
     * @param strData JSON data 
     */
    public ProfileInfo(String strData) {
        m_strName = null;
        m_strPlatform = null;
        m_strVersion = null;
        m_strDescription = null;
        m_strDefaultEvent = null;
        
        m_strSearchDb = null;
        m_strSearchTable = null;
        m_strCihInventoryTypeVar = null;
        m_straSearchFields = null;
        m_iScanColumnNum = -1;    // undefined
        m_bClearOnUpload = true;
        m_bClearOnUploadEnable = false;
        m_bAllowSearch = false;
        m_bAllowAssign = true;
        m_bAllowIslPersistentData = false;
        m_bAutoUpdate = false;
        m_bAutoStart = false;

        m_bLocationSeek = false;
        m_bLocationSeekEnable = true;
        m_bGlobal = false;
        m_bUseGlobalGrid = false;
        m_bMultiGrid = false;
        m_bMultiUpload = true;
        m_bIslPersistentData = false;
        m_bCihInventoryType = false;
        m_bStartStopButton = false;
        m_bAskBeforeUpload = false;
        m_StopCellEdit = false;
        m_Allow_auto_vibrate = true;
        m_bChecked = true;
        
        m_oActions = new ArrayList<BaseAction>();

        m_Event = new BaseEvent();
        
        m_ifStack = new ArrayList<Integer>();
        m_hmLabelMap = new HashMap<String, Integer>();
        m_hmIfMap = new HashMap<Integer, Integer>();

        m_oDbRules = new ArrayList<ProfileDbRules>();
        
        m_strRawData = null;
        m_btRawData = null;
        m_iAntenna = -1;
        
        // m_strData must be set before parseProfile receives this instance, and makeActions runs
        // after the settings are parsed so actions are built from the same text.
        m_strData = strData;
        ProfileJSONHandler.parseProfile(this);
        makeActions();
    }

    
    public void setName(String strName) {
        m_strName = strName;
        
        MobileGrid.gLogger.putt("ProfileInfo.setName: %s\n", m_strName);
    }
    
    public String getName() {
        return m_strName;
    }

    public void setPlatform(String strPlatform) {
        m_strPlatform = strPlatform;
    }
    
    public String getPlatform() {
        return m_strPlatform;
    }

    public void setVersion(String strVersion) {
        m_strVersion = strVersion;
    }
    
    public String getVersion() {
        return m_strVersion;
    }

    public void setDescription(String strDescription) {
        m_strDescription = strDescription;
    }
    
    public String getDescription() {
        return m_strDescription;
    }

    public void setDefaultEvent(String strDefaultEvent) {
        m_strDefaultEvent = strDefaultEvent;
    }
    
    public String getDefaultEvent() {
        return m_strDefaultEvent;
    }
    
    public String getEventString() {
        return m_Event.getEventString();
    }

    public boolean getAllowSearch() {
        return m_bAllowSearch;
    }

    public void setAllowSearch(boolean bAllowSearch) {
        m_bAllowSearch = bAllowSearch;
    }

    public String getSearchDb() {
        return m_strSearchDb;
    }

    public void setSearchDb(String strSearchDb) {
        m_strSearchDb = strSearchDb;
    }

    public String getSearchTable() {
        return m_strSearchTable;
    }

    public void setSearchTable(String strSearchTable) {
        m_strSearchTable = strSearchTable;
    }

    public void setCihInventoryTypeVar(String strCihInventoryTypeVar) {
        m_strCihInventoryTypeVar = strCihInventoryTypeVar;
    }

    public String getCihInventoryTypeVar() {
        return m_strCihInventoryTypeVar;
    }

    /**
     * Joins the split fields back with commas, e.g. ["id","name"] gives "id,name"; null fields
     * give an empty string.
     */
    public String getSearchFields() {
        String str = "";
        if (m_straSearchFields != null) {
            str = m_straSearchFields[0];
            for (int i = 1; i < m_straSearchFields.length; i++) {
                str += ("," + m_straSearchFields[i]);
            }
        }
        return str;
    }
    
    public String[] getSearchFieldsAsArray() {
        return m_straSearchFields;
    }
    
    public void setSearchFields(String strSearchFields) {
        // String.split drops trailing empty pieces, so "id,name," stores two fields.
        m_straSearchFields = strSearchFields.split(",");
    }


    public BaseEvent getEvent() {
        return m_Event;
    }

    public void createEvent(String strData) {
        m_Event = BaseEvent.createEvent(strData);
        MobileGrid.gLogger.putt("create event: %s\n", strData);
    }

    public void createScanEvent(boolean downArrow, boolean upArrow, boolean barcode, boolean keyboard, boolean pauseDownArrow, boolean pauseUpArrow, boolean pauseBarcode, boolean pauseKeyboard) {
        m_Event = BaseEvent.createScanEvent(downArrow, upArrow, barcode, keyboard, pauseDownArrow, pauseUpArrow, pauseBarcode, pauseKeyboard);
    }

    /**
     * Reads comma-separated key=value pairs, matching keys without regard to case. Only the value
     * "1" turns a flag on; unknown keys are ignored and missing keys leave their flag false.
     * Example: "device1=1,nfc=0,hid_show=1" sets downArrow and pauseKeyboard and leaves the other
     * six false.
     */
    public void createScanEvent(String strData) {
        String[] strlist = strData.split(",");
        boolean downArrow = false;
        boolean upArrow = false;
        boolean barcode = false;
        boolean keyboard = false;
        boolean pauseDownArrow = false;
        boolean pauseUpArrow = false;
        boolean pauseBarcode = false;
        boolean pauseKeyboard = false;
        
        for (String s : strlist) {
            // A pair without "=" whose key matches one of the eight names makes sublist[1] throw
            // ArrayIndexOutOfBoundsException.
            String[] sublist = s.split("=");
            if (sublist[0].equalsIgnoreCase("device1")) {
                downArrow = sublist[1].equalsIgnoreCase("1") ? true : false;
            }
            else if (sublist[0].equalsIgnoreCase("device2")) {
                upArrow = sublist[1].equalsIgnoreCase("1") ? true : false;
            }
            else if (sublist[0].equalsIgnoreCase("nfc")) {
                barcode = sublist[1].equalsIgnoreCase("1") ? true : false;
            }
            else if (sublist[0].equalsIgnoreCase("hid")) {
                keyboard = sublist[1].equalsIgnoreCase("1") ? true : false;
            }
            else if (sublist[0].equalsIgnoreCase("device1_show")) {
                pauseDownArrow = sublist[1].equalsIgnoreCase("1") ? true : false;
            }
            else if (sublist[0].equalsIgnoreCase("device2_show")) {
                pauseUpArrow = sublist[1].equalsIgnoreCase("1") ? true : false;
            }
            else if (sublist[0].equalsIgnoreCase("nfc_show")) {
                pauseBarcode = sublist[1].equalsIgnoreCase("1") ? true : false;
            }
            else if (sublist[0].equalsIgnoreCase("hid_show")) {
                pauseKeyboard = sublist[1].equalsIgnoreCase("1") ? true : false;
            }
        }
        m_Event = BaseEvent.createScanEvent(downArrow, upArrow, barcode, keyboard, pauseDownArrow, pauseUpArrow, pauseBarcode, pauseKeyboard);
    }
    
    public void createTimeEvent(int millis_interval) {
        m_Event = BaseEvent.createTimeEvent(millis_interval);
    }
    
    /**
     * Only a single "period=N" pair is read, with N in milliseconds; "period=2500" gives 2500, any
     * other key keeps 6000, and a non-numeric N throws NumberFormatException.
     */
    public void createTimeEvent(String strData) {
        int millis_interval = 6000;
        String[] sublist = strData.split("=");
        if (sublist[0].equalsIgnoreCase("period")) {
            millis_interval = Integer.parseInt(sublist[1]);
        }
        m_Event = BaseEvent.createTimeEvent(millis_interval);
    }
    
    public void createGihLaunchEvent() {
        m_Event = BaseEvent.createGihLaunchEvent();
    }
    
    public void createGihEditEvent() {
        m_Event = BaseEvent.createGihEditEvent();
    }
    
    public void createGihUploadEvent() {
        m_Event = BaseEvent.createGihUploadEvent();
    }
    
    public void createConnectEvent() {
        m_Event = BaseEvent.createConnectEvent();
    }
    
    public void createSessionEndEvent() {
        m_Event = BaseEvent.createSessionEndEvent();
    }
    
    public void createTapTrigEvent(boolean[] playStop) {
        m_Event = BaseEvent.createTapTrigEvent(playStop);
    }
    
    /**
     * Same pair format as createScanEvent; "play=1,stop=0" yields the array {true, false}, in
     * play-then-stop order.
     */
    public void createTapTrigEvent(String strData) {
        boolean play = false;
        boolean stop = false;
        
        String[] strlist = strData.split(",");
        for (String s : strlist) {
            String[] sublist = s.split("=");
            if (sublist[0].equalsIgnoreCase("play")) {
                play = sublist[1].equalsIgnoreCase("1") ? true : false;
            }
            else if (sublist[0].equalsIgnoreCase("stop")) {
                stop = sublist[1].equalsIgnoreCase("1") ? true : false;
            }
        }
        m_Event = BaseEvent.createTapTrigEvent(new boolean[]{play, stop});
    }
    
    public void createHotkeyEvent(int iKeycode) {
        m_Event = BaseEvent.createHotkeyEvent(iKeycode);
    }
    
    public void createFindEvent() {
        m_Event = BaseEvent.createFindEvent();
    }
    
    public void createSoftTriggerEvent() {
        m_Event = BaseEvent.createSoftTriggerEvent();
    }
    
    /**
     * Clears the trigger by building an event from an empty description.
     */
    public void resetEvent() {
        m_Event = BaseEvent.createEvent("");
    }

    public int getEventId() {
        return m_Event.getEventId();
    }
    
    public void setScanColumnNum(int iScanColumnNum) {
        m_iScanColumnNum = iScanColumnNum;
    }

    public int getScanColumnNum() {
        return m_iScanColumnNum;
    }

    public void setAutoupdate(boolean bAutoUpdate) {
        m_bAutoUpdate = bAutoUpdate;
    }
    
    public boolean getAutoupdate() {
        return m_bAutoUpdate;
    }

    public void setAutostart(boolean bAutoStart) {
        m_bAutoStart = bAutoStart;
    }
    
    public boolean getAutostart() {
        return m_bAutoStart;
    }

    public void setAllowAssign(boolean bAllowAssign) {
        m_bAllowAssign = bAllowAssign;
    }

    public boolean getAllowAssign() {
        return m_bAllowAssign;
    }
    
    public void setAllowIslPersistentData(boolean bAllowIslPersistentData) {
        m_bAllowIslPersistentData = bAllowIslPersistentData;
    }
    
    public boolean getAllowIslPersistentData() {
        return m_bAllowIslPersistentData;
    }

    public void setLocationSeek(boolean bLocationSeek) {
    	m_bLocationSeek = bLocationSeek;
    }
    
    public boolean getLocationSeek() {
    	return m_bLocationSeek;
    }
    
    public void setLocationSeekEnable(boolean bLocationSeekEnable) {

    	m_bLocationSeekEnable = bLocationSeekEnable;
    
    }
    public boolean getLocationSeekEnable() {
        return m_bLocationSeekEnable;
    }
    
    public void setGlobal(boolean bGlobal){
        Log.d("MGA", "setGlobal " + bGlobal);
    	m_bGlobal = bGlobal;
    }
    
    public boolean getGlobal(){
        Log.d("MGA", "getGlobal " + m_bGlobal);
    	return m_bGlobal;
    }
    
    public void setUseGlobalGrid(boolean bUseGlobalGrid) {
    	m_bUseGlobalGrid = bUseGlobalGrid;
    }
    
    public boolean getUseGlobalGrid() {
    	return m_bUseGlobalGrid;
    }
    
    public void setMultiGrid(boolean bMultiGrid) {
        m_bMultiGrid = bMultiGrid;
    }
    
    public boolean getMultiGrid() {
        return m_bMultiGrid;
    }
    
    public void setMultiUpload(boolean bMultiUpload) {
        m_bMultiUpload = bMultiUpload;
    }
    
    public boolean getMultiUpload() {
        return m_bMultiUpload;
    }
    
    public void setIslPersistentData(boolean bIslPersistentData) {
        m_bIslPersistentData = bIslPersistentData;
    }
    
    public boolean getIslPersistentData() {
        return m_bIslPersistentData;
    }

    public void setAllowCihInventoryType(boolean bCihInventoryType) {
        m_bCihInventoryType = bCihInventoryType;
    }
    
    public boolean getAllowCihInventoryType() {
        return m_bCihInventoryType;
    }

    public void setStartStopButton(boolean bStartStopButton) {
        m_bStartStopButton = bStartStopButton;
    }
    
    public boolean getStartStopButton() {
        return m_bStartStopButton;
    }
    
    public void setAskBeforeUpload(boolean bAskBeforeUpload) {
        m_bAskBeforeUpload = bAskBeforeUpload;
    }
    
    public boolean getAskBeforeUpload() {
        return m_bAskBeforeUpload;
    }

    public void setClearOnUpload(boolean bClearOnUpload) {
        m_bClearOnUpload = bClearOnUpload;
    }
    
    public boolean getClearOnUpload() {
        return m_bClearOnUpload;
    }
    
    public void setClearOnUploadEnable(boolean bClearOnUploadEnable) {
        m_bClearOnUploadEnable = bClearOnUploadEnable;
    }
    
    public boolean getClearOnUploadEnable() {
        return m_bClearOnUploadEnable;
    }
    
    public void setData(String strData) {
        m_strData = strData;
    }

    public void appendData(String strData) {
        // Lets profile text arrive in pieces before being parsed.
        m_strData += strData;
    }
    
    public ArrayList<BaseAction> getActions() {
        return m_oActions;
    }
    
    /**
     * Hands this instance to ProfileJSONHandler.generateJSON, the writing counterpart of the
     * parsing done in the JSON constructor.
     */
    public void generateData() {
        ProfileJSONHandler.generateJSON(this);
    }
    
    public String getData() {
        return m_strData;
    }
    
    public void setChecked(boolean m_bChecked) {
        this.m_bChecked = m_bChecked;
    }
    
    public boolean getChecked() {
        return m_bChecked;
    }
    
    /**
     * True once at least one action exists, whether it came from parsing or from addAction.
     */
    public boolean isActionsInitialized() {
        int size = m_oActions.size();
        return (size > 0);
    }
    /**
     * Parses the actions, then builds the label and branch tables from the resulting list, so it
     * must run after the action text is in m_strData. It then empties BaseAction's variable pool
     * but carries three variables across the clear.
     */
    public void makeActions() {
        ProfileJSONHandler.parseActions(this);
        buildLabelMap();
        buildIfStack();
        
        // Read before clearVariablePool so these three values survive; every other variable is
        // dropped.
        String boatgps = BaseAction.getVariable("boat_gps");
        String type1 = BaseAction.getVariable("device_type1");
        String type2 = BaseAction.getVariable("device_type2");

        BaseAction.clearVariablePool();
        
        BaseAction.pushVariable("boat_gps", boatgps);
        BaseAction.pushVariable("device_type1", type1);
        BaseAction.pushVariable("device_type2", type2);
    }

    public void addAction(BaseAction action) {
        m_oActions.add(action);
    }
    
    /**
     * Calls destructor on each action before emptying the list. The label and if maps are not
     * cleared here.
     */
    public void clearActions() {
        for (BaseAction action : m_oActions) {
            action.destructor();
        }
        m_oActions.clear();
    }
    
    public void setRawData(String strRawData, int iAntenna) {
        m_strRawData = strRawData;
        m_iAntenna = iAntenna;
    }
    
    /**
     * Cloned so that later changes to the caller's array do not alter what execute passes to the
     * actions.
     */
    public void setRawData(byte[] btRawData, int iAntenna) {
        if (btRawData != null)
            m_btRawData = btRawData.clone();
        else
            m_btRawData = null;
        m_iAntenna = iAntenna;
    }
    
    public int getActionsNumber() {
        return m_oActions.size();
    }
    
    public BaseAction getAction(int iPos) {
        return m_oActions.get(iPos);
    }
    
    /**
     * Returns the first index at or after iPos whose action has type iType, or -1 when none does;
     * an iPos at or past the end also gives -1.
     */
    public int getActionPos(int iPos, int iType) {
        int iRet = -1;
        int iSize = m_oActions.size();
        for (int i = iPos; i < iSize; i++) {
            BaseAction action = m_oActions.get(i);
            if (action.getType() == iType) {
                iRet = i;
                break;
            }
        }
        return iRet;
    }

    /**
     * Runs the actions in order and returns the result of the last action executed, or false when
     * there are none. A failing if action jumps past its branch, any other failing action ends the
     * run, and stop() ends it before the next action starts.
     */
    public boolean execute() {
        Log.d("MGA", "ProfileInfo.execute ");
        
        MobileGrid.gLogger.putt("ProfileInfo.execute (%s)\n", getName());
        BaseAction action = null;
        
        int iSize = m_oActions.size();
        // The processed data starts out equal to the string raw data; actions can change it
        // through the shared BaseAction state.
        BaseAction.setRawData(m_strRawData);
        BaseAction.setRawData(m_btRawData);
        BaseAction.setProcessedData(m_strRawData);
        BaseAction.setAntenna(m_iAntenna);
        
        // Cleared at the start of each run, so a stop() call made before execute has no effect on
        // it.
        m_bStop = false;
        
        boolean bRet = false;
        int iType;
        for (int i = 0; i < iSize; i++) {
            if (m_bStop) {
                MobileGrid.gLogger.putt("profile execution stopped\n");
                break;
            }
            
            action = m_oActions.get(i);
            iType = action.getType();
            // Type 6 actions receive the shared scanner serial just before they run.
            if (iType == 6) {
                MobileGrid.gLogger.putt("try to execute action setScannerSn (%s)\n", m_strScannerSn);
                ((PostScannerSnAction)action).setScannerSn(m_strScannerSn);
            }
            MobileGrid.gLogger.putt("try to execute action (%s)\n", String.valueOf(action.toString()));
            Log.d("MGA", "try to execute action" + String.valueOf(action.toString()));
            bRet = action.execute();
            MobileGrid.gLogger.putt("action result = (%s)\n", String.valueOf(bRet ?  "true" : "false"));
            if (bRet) {
                Log.d("MGA", "try to execute action -succes");
                // A successful jump sets i to the label's index; the loop's i++ then continues
                // with the action just after the label.
                if (action.getType() == 25) {
                    String strLabel = ((JumpAction)action).getJumpToLabel();
                    // The label has to be in the map, since unboxing the null returned for a
                    // missing label throws NullPointerException.
                    i = m_hmLabelMap.get(strLabel);
                    MobileGrid.gLogger.putt("JUMP action. goto label %s position %d\n", strLabel, i);
                }
                // an else-action reached after a passed branch skips to its end
                if (iType == 19) {
                    i = getEndIfPos(i);
                }
                
            }
            else { // false
                Log.d("MGA", "try to execute action - failed");
                
                // if this is an if-action then jump to its matching else/end
                if (iType == 18) {
                    // The loop's i++ then resumes one past that else or end, so the else action
                    // itself is skipped and its branch runs. Example: with [0 if, 1 a, 2 else, 3
                    // b, 4 end], a failing if goes to 2 and b runs next.
                    i = getEndIfPos(i);
                }
                // otherwise stop the profile
                else {
                    // Returns false because bRet still holds the failing result.
                    break;
                }
            }
        }
        // Runs however the loop ended, whether by finishing, a failure or a stop.
        MobileGrid.m_MobileGrid.resetLastLocation();
        MobileGrid.gLogger.putt("profile executed\n");
        Log.d("MGA", "ProfileInfo.executed ");

        // Also returns true when the last action before a stop() succeeded.
        return bRet;
    }

    /**
     * Only sets the flag; the running action finishes and the loop checks the flag before the next
     * one.
     */
    public static void stop() {
        MobileGrid.gLogger.putt("Try to stop profile\n");
        m_bStop = true;
    }
    
    /**
     * Filled only while the map is empty, so calling makeActions again on the same instance keeps
     * the positions found the first time.
     */
    private void buildLabelMap() {
        if (m_hmLabelMap.size() == 0) {
            int iSize = m_oActions.size();
            for (int i = 0; i < iSize; i++) {
                BaseAction action = m_oActions.get(i);
                if (action.getType() == 24) {
                    // Labels map to their own index; if two label actions share a name, the later
                    // position overwrites the earlier.
                    m_hmLabelMap.put(((LabelAction)action).getLabel(), i);
                }
            }
        }
    }
    
    // maps each if/else position to the position of its following else/end
    private void buildIfStack() {
        BaseAction action;
        int startPos;
        
        int iSize = m_oActions.size();
        // Example: [0 if, 1 a, 2 else, 3 b, 4 end] gives {0→2, 2→4}. Nested ifs pair correctly
        // because each else or end pops the most recent open entry. An else or end with nothing
        // open makes remove(-1) throw IndexOutOfBoundsException.
        for (int i = 0; i < iSize; i++) {
            action = m_oActions.get(i);
            switch (action.getType()) {
                case 18:
                    m_ifStack.add(i);
                    break;
                case 19:
                    // The else closes its if and is pushed as a new start, so its own end can be
                    // found from it.
                    startPos = m_ifStack.remove(m_ifStack.size() - 1);
                    m_hmIfMap.put(startPos, i);
                    m_ifStack.add(i);
                    break;
                case 20:
                    // The end closes the latest if or else and opens nothing new.
                    startPos = m_ifStack.remove(m_ifStack.size() - 1);
                    m_hmIfMap.put(startPos, i);
                    break;
            }
        }
    }
    
    /**
     * Returns -1 when startpos has no entry; in execute the following i++ then resumes at index 0.
     */
    private int getEndIfPos(int startpos) {
        int pos = -1;
        Integer i = m_hmIfMap.get(startpos);
        if (i != null) {
            pos = i;
        }
        return pos;
    }

    /**
     * Stored statically and applied to type-6 actions on the next execute of any profile.
     */
    public static void setScannerSn(String strScannerSn) {
        m_strScannerSn = strScannerSn;
    }
    
    /**
     * Builds a fresh Location with provider "gps" holding only latitude and longitude.
     */
    public static void setLastUsedLocation(double dLatitude, double dLongitude) {
        m_lastUsedLocation = new Location("gps");
        m_lastUsedLocation.setLatitude(dLatitude);
        m_lastUsedLocation.setLongitude(dLongitude);
    }
    
    /**
     * A null location is ignored, so the previous current location stays in place.
     */
    public static void setCurrentLocation(Location location) {
        if (location != null)
            m_currentLocation = new Location(location);
    }
    
    /**
     * Replaces the shared row map with column→value pairs matched by index; note values come first
     * in the parameters. The loop length comes from the column array, so a shorter value array
     * throws.
     */
    public static void setRowValues(String[] sarrColumnValues, String[] sarrColumns) {
        BaseAction.m_hmDbRow.clear();
        
        int iSize = sarrColumns.length;
        for (int i = 0; i < iSize; i++) {
            MobileGrid.gLogger.putt("setRowValues: %s-%s\n", sarrColumns[i], sarrColumnValues[i]);
            BaseAction.m_hmDbRow.put(sarrColumns[i], sarrColumnValues[i]);
        }
    }
    
    /**
     * Unlike setRowValues, this adds to the variable pool without clearing it; names already
     * present are overwritten.
     */
    public static void setVariables(String[] sarrValues, String[] sarrVariables) {
        int iSize = sarrVariables.length;
        for (int i = 0; i < iSize; ++i) {
            MobileGrid.gLogger.putt("setVariables: %s-%s\n", sarrVariables[i], sarrValues[i]);
            BaseAction.m_hmVariablePool.put(sarrVariables[i], sarrValues[i]);
        }
    }
    
    public static void setProcessedData(String strProcessedData) {
        BaseAction.setProcessedData(strProcessedData);
    }
    
    /**
     * Builds the event only from a non-empty default description and reports whether it did so.
     */
    public boolean setupDefaultEvent() {
        boolean bRet = false;
        if (m_strDefaultEvent != null && m_strDefaultEvent.length() != 0) {
            createEvent(m_strDefaultEvent);
            bRet = true;
        }
        return bRet;
    }

    /**
     * Restores values through BaseAction's static deserializer keyed by the profile UID; the
     * return value is always null.
     */
    public BaseAction loadProfileValues(String strProfileUID) {
        MobileGrid.gLogger.putt("loadProfileValues for grid: %s\n", strProfileUID);
        BaseAction.deserializeObject(strProfileUID);
        
        return null;
    }
    
    /**
     * Serialization goes through the first action, so a profile with no actions saves nothing.
     */
    public void saveProfileValues(String strProfileUID) {
        MobileGrid.gLogger.putt("saveProfileValues for grid: %s\n", strProfileUID);
        if (m_oActions.size() > 0) {
            m_oActions.get(0).serializeObject(strProfileUID);
        }
    }
    
    @Override
    public int compareTo(ProfileInfo profileInfo) {
        // Ignores case, so "alpha" sorts before "Beta"; a null name on this profile throws
        // NullPointerException.
        return m_strName.compareToIgnoreCase(profileInfo.m_strName);
    }

    public void clearDbRules() {
        if (m_oDbRules != null)
            m_oDbRules.clear();
    }
    /**
     * Each call appends a new rule, so adding the same database and table twice keeps both
     * entries.
     */
    public void addDbRule(String strDbName, String strDbTable, ArrayList<String> arrRules) {
        ProfileDbRules rules = new ProfileDbRules();
        rules.setDbName(strDbName);
        rules.setDbTable(strDbTable);
        rules.setColumns(arrRules);
        m_oDbRules.add(rules);
    }

    public int getDbRulesNumber() {
        if (m_oDbRules != null) {
        return m_oDbRules.size();
        }
        else
        {
        return 0;   	
        }
    }
    /**
     * Returns null for an index past the end rather than throwing; a negative index still throws
     * from get.
     */
    public ProfileDbRules getDbRule(int idx) {
        if (m_oDbRules != null && m_oDbRules.size() > idx) {
            return m_oDbRules.get(idx);
        }
        return null;
    }


    public boolean getStopCellEdit() {
    	return this.m_StopCellEdit;
    }

    public void setStopCellEdit(boolean stopCellEdit) {
    	m_StopCellEdit=stopCellEdit;
    }

    public boolean getAllow_auto_vibrate() {
    	return this.m_Allow_auto_vibrate;
    }

    public void setAllow_auto_vibrate(boolean allow_auto_vibrate) {
    	m_Allow_auto_vibrate = allow_auto_vibrate;
    }
}
