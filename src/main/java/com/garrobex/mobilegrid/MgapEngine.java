/*
 * Queues incoming data records (scans and app events) in a shared pool and runs the matching
 * profiles for each record on a background thread, one record at a time and oldest first. Profiles
 * come from a JSON file via loadMgap, and constructMgap builds their actions; start then launches
 * ExecuteThread, which polls the pool every 50 ms. Each record goes to execute, which routes it
 * through checkSource to the global profile and then to the other profiles in list order, and
 * posts MESSAGE_MGAP_FINISH to the handler afterwards. Most setters write into BaseAction's static
 * variable pool, which the profile actions read. The expected order is loadMgap, constructMgap,
 * start, then stop, which waits for the thread to exit.
 */
package com.garrobex.mobilegrid;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.garrobex.mobilegrid.mgap.BaseAction;
import com.garrobex.mobilegrid.mgap.BaseCondition;
import com.garrobex.mobilegrid.mgap.BaseEvent;
import com.garrobex.mobilegrid.mgap.GihSetColumnsAction;
import com.garrobex.mobilegrid.mgap.ScanEvent;
import com.garrobex.mobilegrid.mgap.TapTrigEvent;

import java.util.ArrayList;

public class MgapEngine {
	/**
	 * Receives MESSAGE_MGAP_FINISH once per executed record.
	 */
	private Handler m_Handler = null;	
	/**
	 * FIFO of pending records: putData appends, the thread removes index 0, and every add, remove
	 * or clear synchronizes on this list.
	 */
	ArrayList<DataStruct> m_pool = new ArrayList<MgapEngine.DataStruct>();
	/**
	 * Filled by loadMgap; many getters below read only index 0, so list order matters.
	 */
	private ArrayList<ProfileInfo> m_profiles = new ArrayList<ProfileInfo>();
	
	ExecuteThread executeThread = null;
	/**
	 * Read at the top of each thread loop, set by stop() and reset by the thread when it exits.
	 */
	boolean m_bStopThread = false;
	/**
	 * True only while execute() runs for one record.
	 */
	boolean m_bProfileExecuting = false;

	/**
	 * Hands the context and handler to BaseAction and BaseEvent through static calls, so they are
	 * set before any action or event runs.
	 */
	public MgapEngine(Context context, Handler handler){
		BaseAction.setHandler(context, handler);
		BaseEvent.setHandler(context, handler);
		m_Handler = handler;
	}
	
	public boolean isProfileLoaded(){
		return m_profiles.size() > 0;
	}
	
	public boolean loadMgap(){
		MobileGrid.gLogger.putt("MGAPEngine.loadMGAP\n");
		// The result of loadProfiles is returned unchanged; isProfileLoaded tells whether anything
		// arrived.
		return ProfileJSONHandler.loadProfiles(m_profiles, MobileGridApp.MGAP_FILENAME);
	}
	
	public void saveMgap(){		 
		ProfileJSONHandler.saveProfiles(m_profiles, MobileGridApp.MGAP_FILENAME);
	}
	
	public void loadProfileValues(String profileName){
		// Uses the first profile and, unlike saveProfileValues, has no size check, so a profile
		// must already be loaded.
		m_profiles.get(0).loadProfileValues(profileName);
	}
	
	public void saveProfileValues(String profileName){
		if (m_profiles.size() > 0 ){
			m_profiles.get(0).saveProfileValues(profileName);
		}
	}
	
	/**
	 * Builds each profile's actions; the result is false in every case, so callers cannot use it
	 * as a success flag.
	 */
	public boolean constructMgap(){		
		MobileGrid.gLogger.putt("MGAPEngine.constructMgap\n");
		
		for (ProfileInfo profile: m_profiles){
			profile.makeActions();
		}
		
		return false;
	}
	
	public void start (){		
		MobileGrid.gLogger.putt("MgapEngine.start\n");
	
		// The processed-scan counter and stop flag are reset before the new thread starts, so the
		// thread never sees a stale stop request.
		BaseAction.setProcessedScans(0);
		m_bStopThread = false;
		executeThread = new ExecuteThread();
		executeThread.start();
	}
	
	/**
	 * Releases the action lock if held, calls ProfileInfo.stop(), raises the stop flag, then polls
	 * every 50 ms until the thread is gone. The thread only checks the flag between records, so
	 * this blocks until any running execute() returns.
	 */
	public void stop(){
		MobileGrid.gLogger.putt("MgapEngine.stop\n");
		
		if (isLocked()){
			unlock();
		}
		
		
		if (executeThread != null){
			if (executeThread.isAlive()){
				MobileGrid.gLogger.putt("engine thread launched. stop it\n");
				ProfileInfo.stop();
				m_bStopThread = true;
			
				while (executeThread.isAlive()){
					try {					
						Thread.sleep(50);
					} catch (InterruptedException e1) {
						// An interrupt is only printed; the wait loop keeps going until the thread
						// has exited.
						e1.printStackTrace();
					}
				}
							
				MobileGrid.gLogger.putt("MGAP thread stopped, is it alive: %s\n", executeThread.isAlive() ? "true" : "false");
			}
		}
	}
	
	/**
	 * Drops only records not yet taken; a record the thread already removed still runs.
	 */
	public void clearScans(){
		MobileGrid.gLogger.putt("MgapEngine.clearScans\n");
		synchronized (m_pool) {
			m_pool.clear();
		}
	};
	
	// clears actions
	public void clear(){		
		for(ProfileInfo profile: m_profiles){
			profile.clearActions();
		}
	}
	
	/**
	 * Callable from any thread. The record is appended under the pool lock and handled later by
	 * the engine thread, not by the caller.
	 */
	public void putData(String strData, byte[] btData, int iEvent, int iDeviceID, int iAntenna){
		MobileGrid.gLogger.putt("put data for event %d\n", iEvent);
		MobileGrid.gLogger.putt("profiles loaded: %d\n", m_profiles.size());
				
		synchronized (m_pool) {
			m_pool.add(new DataStruct(strData, btData, iEvent, iDeviceID, iAntenna));
		}
	}
	
	/**
	 * Event id 2 is the timer event: assignProfile calls this after creating a "timer" event. Each
	 * profile with id 2 has its event started.
	 */
	public void startTimerEvent(){		
		MobileGrid.gLogger.putt("startTimerEvent\n");
		for(ProfileInfo profile: m_profiles){			
			if (profile.getEventId() == 2){
				profile.getEvent().start();
			}
		}
	}
	
	public void stopTimerEvent(){		
		MobileGrid.gLogger.putt("stopTimerEvent\n");
		for(ProfileInfo profile: m_profiles){
			if (profile.getEventId() == 2){
				profile.getEvent().stop();
			}
		}
	}
	
	public void startGihLaunchEvent(){
		MobileGrid.gLogger.putt("startGihLaunchEvent\n");
		// Each of these helpers queues a synthetic record with empty text, no bytes, device id 2
		// and antenna -1. Only the event id differs: launch 3, edit 4, upload 5, connect 6,
		// session end 7.
		putData("", null, 3, 2,-1);
	}
	
	public void startGihEditEvent(){
		MobileGrid.gLogger.putt("startGihEditEvent\n");
		putData("", null, 4, 2,-1);
	}
	
	public void startConnectEvent(){
		MobileGrid.gLogger.putt("startConnectEvent\n");
		putData("", null, 6, 2,-1);
	}
	
	public void startSessionEndEvent(){
		MobileGrid.gLogger.putt("startSessionEndEvent\n");
		putData("", null, 7, 2,-1);
	}
	
	
	public void startGihUploadEvent(){
		MobileGrid.gLogger.putt("startGihUploadEvent\n");
		putData("", null, 5, 2,-1);
	}
	
	public boolean isTimerEventWorking(){
		// Both this and isSessionEndEventWorking return the same BaseEvent.isStarted() value.
		return BaseEvent.isStarted();
	}
	
	public boolean isSessionEndEventWorking(){
		return BaseEvent.isStarted();
	}
	
	
	public boolean isEndSessionEventPresent(){
		boolean bResult = false;
		for(ProfileInfo profile: m_profiles){			
			// 7 is the event id that startSessionEndEvent queues.
			if (profile.getEventId() == 7){		
				bResult = true;
				break;
			}
		}
		return bResult;
	}
		
	/**
	 * Each prompt setter follows one rule: null removes the key, so later getVariable calls no
	 * longer find it, and any other value replaces it. For example, setPromptNum("5") stores "5"
	 * under "prompt_num".
	 */
	public void setPromptNum(String newNum){
		if (newNum == null){
			BaseAction.m_hmVariablePool.remove("prompt_num");
		}	
		else{
			BaseAction.m_hmVariablePool.put("prompt_num", newNum);
		}
	}
	
	public void setPromptNumScan(String newNum){
		if (newNum == null){
			BaseAction.m_hmVariablePool.remove("prompt_num_scan");
		}	
		else{
			BaseAction.m_hmVariablePool.put("prompt_num_scan", newNum);
		}
	}
	
	public void setPromptText(String newText){
		if (newText == null){
			BaseAction.m_hmVariablePool.remove("prompt_text");
		}
		else{
			BaseAction.m_hmVariablePool.put("prompt_text", newText);
		}
	}
	
	public void setPromptTextButton(String newText){
		if (newText == null){
			BaseAction.m_hmVariablePool.remove("prompt_text_button");
		}
		else{
			BaseAction.m_hmVariablePool.put("prompt_text_button", newText);
		}
	}
	
	public void setPromptTextManual(boolean bManual){
		// Stored as the string "1" or "0", not as a boolean.
		BaseAction.m_hmVariablePool.put("prompt_text_manual", bManual ? "1" : "0");
	}
	
	public void setPromptMessageButton(String newText){
		if (newText == null){
			BaseAction.m_hmVariablePool.remove("prompt_message");
		}
		else{
			BaseAction.m_hmVariablePool.put("prompt_message", newText);
		}
	}
	
	public void setPickButtonClicked(String newText){
		if (newText == null){
			BaseAction.m_hmVariablePool.remove("prompt_picked");
		}
		else{
			BaseAction.m_hmVariablePool.put("prompt_picked", newText);
		}
	}
	
	public void setPromptChoice(String newChoice){
		if (newChoice == null){
			BaseAction.m_hmVariablePool.remove("prompt_choice");
		}
		else{
			BaseAction.m_hmVariablePool.put("prompt_choice", newChoice);
		}		
	}
	
	public void setPromptDate(String newDate){
		if (newDate == null){
			BaseAction.m_hmVariablePool.remove("prompt_date");
		}
		else{
			BaseAction.m_hmVariablePool.put("prompt_date", newDate);
		}
	}
	
	public void setCurrentColumn(int iColumn){
		// Stored as a decimal string, e.g. column 3 becomes "3".
		BaseAction.m_hmVariablePool.put("column_num", String.valueOf(iColumn));
	}
	
	public void setCurrentRow(int iRow){
		MobileGrid.gLogger.putt("setCurrentRow: %d\n", iRow);
		BaseAction.m_hmVariablePool.put("row_num", String.valueOf(iRow));
	}
	
	public void setConnectedDevice(int id, String type){
		MobileGrid.gLogger.putt("setConnectedDevice: %d=%s\n", id, type);
		// Only ids 0 and 1 map to device_type1 and device_type2; any other id is ignored.
		switch(id){
			case 0:
				BaseAction.m_hmVariablePool.put("device_type1", type);
				break;
				
			case 1:
				BaseAction.m_hmVariablePool.put("device_type2", type);
				break;
				
			default:				
		}
	}
	
	public void setConnectedDeviceAddr(int id, String addr){
		BaseAction.setConnectedDeviceAddr(id, addr);
	}
	
	
	public void setScannerSN(String sn){
		if (sn != null)	ProfileInfo.setScannerSn(sn);
	}
	
	public void setMobileId(String id){		
		// Goes through pushVariable instead of writing to the pool directly as most setters here
		// do.
		BaseAction.pushVariable("mobile_id", id);
	}
	
	public void setStartStopButton(boolean bDisplay){
		BaseAction.pushVariable("start_stop_button", bDisplay ? "1" : "0");		
	}
	
	public void setGridName(String gridname){
		MobileGrid.gLogger.putt("setGridName: %s\n", gridname);
		BaseAction.m_hmVariablePool.put("grid_name", gridname);
	}
	
	public void setVariable(String variable, String value){
		MobileGrid.gLogger.putt("setVariable: %s=%s\n", variable, value);
		BaseAction.m_hmVariablePool.put(variable, value);
	}
	
	public String getVariable(String variable){		
		return BaseAction.m_hmVariablePool.get(variable);
	}
	
	public void lock(){
		BaseAction.lock();
	}
	
	public void unlock(){
		BaseAction.unlock();
	}
	
	public boolean isLocked(){
		return BaseAction.isLocked();
	}
	
	/**
	 * Runs the global profile first if its event matches, then each matching non-global profile in
	 * list order. It stops at the first one whose execute() returns false. The result is that last
	 * profile's result, or false if none matched.
	 */
	private boolean execute(DataStruct data){
		m_bProfileExecuting = true;
		Log.d("MGA", "m_bProfileExecuting = true");
		boolean bResult = false;
		
		ProfileInfo gProfile = getGlobalProfile();
				
		if (gProfile != null && checkSource(gProfile, data)){
			Log.d("MGA", "execute gProfile != null && checkSource(gProfile, data)");
			// Both the text and the byte form of the record are handed over; for event records
			// queued by the start helpers the bytes are null.
			gProfile.setRawData(data.getData(), data.getAntenna());
			gProfile.setRawData(data.getByteData(), data.getAntenna());
			gProfile.execute();
		}
			
		for(ProfileInfo profile: m_profiles){
			Log.d("MGA", "execute for " + profile.getName());
			if (checkSource(profile, data)){
				if (!profile.getGlobal()){
					profile.setRawData(data.getData(), data.getAntenna());
					profile.setRawData(data.getByteData(), data.getAntenna());

					bResult = profile.execute();
					
					// Counts each non-global profile run, whatever its result.
					BaseAction.setProcessedScans(BaseAction.getProcessedScans() + 1);	
					
					if (!bResult){
						break;
					}
				}
			}
		}
				
		synchronized (this) {
			// Sent on every call, even when no profile matched, so the handler always gets one
			// finish message per record.
			m_Handler.obtainMessage(MobileGrid.MESSAGE_MGAP_FINISH, -1, -1).sendToTarget();
			Log.d("MGA", "MGAP MESSAGE_MGAP_FINISH");
		}		
		
		// Cleared only after the finish message is sent, so the thread takes no new record before
		// then.
		m_bProfileExecuting = false;
		Log.d("MGA", "m_bProfileExecuting = false");
		return bResult;
	}
	
	public boolean isProfileExecuting(){
		return m_bProfileExecuting;
	}
	
	/**
	 * Only the first global profile is returned; execute() skips global profiles in its own loop,
	 * so a second global profile is not run there.
	 */
	private ProfileInfo getGlobalProfile(){
		for (int i = 0; i < m_profiles.size(); i++){
			if (m_profiles.get(i).getGlobal()){
				return m_profiles.get(i);
			}
		}
		return null;
	}
	
	public void resetScanCounter(){
		BaseAction.setProcessedScans(0);
		// Resets the counter and also BaseCondition's filter state.
		BaseCondition.resetFilter();
	}
	
	public void resetProfileVariables(){
		BaseAction.clearVariablePool();
		BaseCondition.resetFilter();
	}
	
	
	public boolean isActionInActiveProfile(int iActionType){		
		boolean bResult = false;
		
		for(int i = 0, size = m_profiles.size(); i < size; i++){
			ProfileInfo profile = m_profiles.get(i);
			// An event id of 0 means the profile is not assigned, so its actions are ignored here.
			// getActionPos searches from position 0, and a negative result means not found.
			if (profile.getEventId() != 0){
				int iPos = profile.getActionPos(0, iActionType);
				if (iPos >= 0){		
					return true;
				}
			}			
		}
		return bResult;
	}
	
	public boolean getLocationSeek(){
		for (ProfileInfo profile : m_profiles){
			// This getter and the three after it share one rule: true when any assigned profile
			// (event id not 0) has the flag set.
			if (profile.getLocationSeek() && (profile.getEventId() != 0)){
				return true;
			}
		}
		return false;
	}
	
	public boolean getLocationSeekEnable(){
		for (ProfileInfo profile : m_profiles){
			if (profile.getLocationSeekEnable() && (profile.getEventId() != 0)){
				return true;
			}
		}
		return false;
	}
	
	
	public boolean getClearOnUpload(){
		for (ProfileInfo profile : m_profiles){
			if (profile.getClearOnUpload() && (profile.getEventId() != 0)){
				return true;
			}
		}
		return false;
	}
	
	public boolean getClearOnUploadEnable(){
		for (ProfileInfo profile : m_profiles){
			if (profile.getClearOnUploadEnable() && (profile.getEventId() != 0)){
				return true;
			}
		}
		return false;
	}
	
	public boolean getUseGlobalGridEnable(){
		// Unlike the getters above, assignment is not checked here.
		for (int i = 0; i < m_profiles.size(); i++){			
			if (m_profiles.get(i).getUseGlobalGrid()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Every profile whose name matches, ignoring case, is updated. An empty eventName removes its
	 * event. "scan" without a parameter gets a fixed default set of flags. An unknown event name
	 * leaves the profile unchanged but still counts as found.
	 */
	public boolean assignProfile(String profileName, String eventName, String param){
		MobileGrid.gLogger.putt("assignProfile (%s to %s)\n", profileName, eventName);
		
		boolean bResult = false;
		for(int i = 0, size = m_profiles.size(); i < size; i++){
			ProfileInfo profile = m_profiles.get(i);
			if (profile.getName().equalsIgnoreCase(profileName)){
				if (eventName.length() == 0){
					profile.resetEvent();					
				}
				else{
					if (eventName.equalsIgnoreCase("scan")){
						if ((param != null) && (param.length() != 0)){
							profile.createScanEvent(param);
						}
						else{
							profile.createScanEvent(true,false, false,false, true, false,false, false);
						}
					}
				
					else{
						if (eventName.equalsIgnoreCase("timer")){
							profile.createTimeEvent(param);
							// Starts the events of all timer profiles, not only this one.
							startTimerEvent();
						}
						else if (eventName.equalsIgnoreCase("tap-trig")){
							profile.createTapTrigEvent(param);
						}
					}
				}
				
				MobileGrid.gLogger.putt("profile found\n");
				bResult = true;
			}			
		}
		
		return bResult;
	}
	
	public void clearAllAssignements(){		
		MobileGrid.gLogger.putt("clarAllAssignements\n");
		for(int i = 0, size = m_profiles.size(); i < size; i++){
			ProfileInfo profile = m_profiles.get(i);
			profile.resetEvent();
		}
	}
	
	/**
	 * The name must match exactly, including case, unlike assignProfile. The profile runs on the
	 * caller's thread with no checkSource and no new raw data.
	 */
	public void executeProfile(String profileName){
		for(ProfileInfo profile: m_profiles){
			if (profile.getName().contentEquals(profileName)){
				profile.execute();
			}
		}
	}
	
	public boolean isProfileAssignToEvent(int iEvent){
		boolean bResult = false;
		 for(ProfileInfo profile: m_profiles){
			if (profile.getEventId() == iEvent){
				bResult = true;
				break;
			}
			
		 }
		 return bResult;
	}
	
	public boolean isProfileAssignToScanEvent(int iDeviceID){
		boolean bResult = false;
		 for(ProfileInfo profile: m_profiles){
			if (profile.getEventId() == BaseEvent.EVENT_ID_SCAN){
				// The cast relies on a profile with EVENT_ID_SCAN holding a ScanEvent.
				if (((ScanEvent)profile.getEvent()).getDeviceEnable(iDeviceID)){
					bResult = true;
					return bResult;
				}
			}			
		 }
		 return bResult;
	}
	
	public ArrayList<ProfileInfo> getActiveProfiles(int eventID){
		// Returns a new list that is never null and is empty when nothing matches.
		ArrayList<ProfileInfo> activeList = new ArrayList<ProfileInfo>();
		
		for(int i = 0, size = m_profiles.size(); i < size; i++){
			ProfileInfo profile = m_profiles.get(i);
			if (profile.getEventId() == eventID){
				activeList.add(profile);				
			}			
		}
		
		return activeList;		
	}
	
	public boolean isExistsInActiveProfile(int actionType){
		// Every profile's actions are checked, assigned or not.
		for(int i = 0, size = m_profiles.size(); i < size; i++){
			ProfileInfo profile = m_profiles.get(i);
			ArrayList<BaseAction> action = profile.getActions();
			if (action != null){
				for(BaseAction cur_action : action){
					if (cur_action.getType() == actionType){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public ProfileInfo getFirstActiveProfile(int eventID){
		// First match in list order, or null.
		for(int i = 0, size = m_profiles.size(); i < size; i++){
			ProfileInfo profile = m_profiles.get(i);
			if (profile.getEventId() == eventID){
				return profile;				
			}			
		}		
		return null;		
	}
	
	public boolean isSearchAllowed(){
		// This and the next three checks return true when any profile, assigned or not, has the
		// flag.
		for(int i = 0, size = m_profiles.size(); i < size; i++){
			ProfileInfo profile = m_profiles.get(i);
			if (profile.getAllowSearch()){
				return true;				
			}			
		}
		return false;	
	}
	
	public boolean isAskBeforeUploadEnabled(){
		for(int i = 0, size = m_profiles.size(); i < size; i++){
			ProfileInfo profile = m_profiles.get(i);
			if (profile.getAskBeforeUpload()){
				return true;				
			}			
		}
		return false;	
	}
	
	public boolean isStopCellEdit(){
		for(int i = 0, size = m_profiles.size(); i < size; i++){
			ProfileInfo profile = m_profiles.get(i);
			if (profile.getStopCellEdit()){
				return true;				
			}			
		}
		return false;	
	}
	
	public boolean isAllow_auto_vibrate(){
		for(int i = 0, size = m_profiles.size(); i < size; i++){
			ProfileInfo profile = m_profiles.get(i);
			if (profile.getAllow_auto_vibrate()){
				return true;				
			}			
		}
		return false;	
	}
	
	/**
	 * This getter and the next ones read the first profile only, giving null or false when none is
	 * loaded.
	 */
	public String getSearchDb(){
		String res = null;
		if (m_profiles.size() > 0 ){
			ProfileInfo profile = m_profiles.get(0); 
			res = profile.getSearchDb();
		}
		
		return res;
	}
	
	public String getSearchTable(){
		String res = null;
		if (m_profiles.size() > 0 ){
			ProfileInfo profile = m_profiles.get(0); 
			res = profile.getSearchTable();
		}
		
		return res;
	}
	
	public String getCihInventoryTypeVar(){
		String res = null;
		if (m_profiles.size() > 0 ){
			ProfileInfo profile = m_profiles.get(0); 
			res = profile.getCihInventoryTypeVar();
		}
		
		return res;		
	}
	
	
	public String[] getSearchFields(){
		String[] res = null;
		if (m_profiles.size() > 0 ){
			ProfileInfo profile = m_profiles.get(0); 
			res = profile.getSearchFieldsAsArray();
		}
		
		return res;
	}
	
	public boolean getIslPersistentData(){
		boolean res = false;
		if (m_profiles.size() > 0 ){
			ProfileInfo profile = m_profiles.get(0); 
			res = profile.getIslPersistentData();
		}
		
		return res;
	}
	
	public boolean getAllowIslPersistentData(){
		boolean res = false;
		if (m_profiles.size() > 0 ){
			ProfileInfo profile = m_profiles.get(0); 
			res = profile.getAllowIslPersistentData();
		}
		
		return res;
	}
	
	public boolean getAllowCihInventoryType(){
		boolean res = false;
		if (m_profiles.size() > 0 ){
			ProfileInfo profile = m_profiles.get(0); 
			res = profile.getAllowCihInventoryType();
		}
		
		return res;
	}
	
	
	public boolean isAutostartRequired(){
		// 2 is the timer event id, so only timer profiles can ask for autostart.
		ArrayList<ProfileInfo> profiles = getActiveProfiles(2);
		
		if (profiles != null){
			for (ProfileInfo input : profiles){
				if (input.getAutostart()){
					return true;
				}
			}
		}
		
		
		return false;
	}
	
	public boolean isStartStopButtonAllowed(){
		
		for(int i = 0, size = m_profiles.size(); i < size; i++){
			ProfileInfo profile = m_profiles.get(i);
			if (profile.getStartStopButton()){
				return true;				
			}			
		}
		return false;	
		
	}
	
	public void reloadDatabase(String db){
		// Every action of each scan profile gets reloadDb with the same database name.
		ArrayList<ProfileInfo> profiles = getActiveProfiles(BaseEvent.EVENT_ID_SCAN);
		
		if (profiles != null){
			for (ProfileInfo input : profiles){
				ArrayList<BaseAction> actions = input.getActions();
				if (actions != null){
					for (BaseAction action : actions){
						action.reloadDb(db);
					}
				}
			}
		}
		
	}
	
	public boolean isRunning(){
		// True only while the engine thread is alive, so it stays true until stop() has finished
		// waiting.
		if (executeThread != null){
			if (executeThread.isAlive()){
				return true;
			}			
		}
		
		return false;
	}
	
	private boolean checkSource(ProfileInfo profile, DataStruct data){
		Log.d("MGA", "checkSource profile " + profile.getEventId() + " data " + data.getEvent());
		boolean bResult = false;
			
		// The event ids must match first. Scan profiles then also need the record's device
		// enabled, and tap-trig profiles need the trigger state for that device. For example, a
		// record from startConnectEvent (id 6) matches any profile with id 6 without a device
		// check.
		if (profile.getEventId() == data.getEvent()){
			bResult = true;
			if (profile.getEventId() == BaseEvent.EVENT_ID_SCAN){
				Log.d("MGA", "profile.getEventId() == BaseEvent.EVENT_ID_SCAN");	
				bResult = ((ScanEvent)profile.getEvent()).getDeviceEnable(data.m_iDeviceID);
			}
			else if (profile.getEventId() == BaseEvent.EVENT_ID_TAP_TRIG){
				Log.d("MGA", "profile.getEventId() == BaseEvent.EVENT_ID_TAP_TRIG");	
				bResult = ((TapTrigEvent)profile.getEvent()).getTrigState(data.m_iDeviceID);
			}
		}
		Log.d("MGA", "checkSource return" + bResult);	
		return bResult;		
	}
	
	public void setRow(String[] names, String[] values){
		ProfileInfo.setRowValues(values, names);
	}
	
	public void setVariables(String[] names, String[] values){
		ProfileInfo.setVariables(values, names);
	}
	
	public void setLastUsedLocation(double longitude, double latitude){
		ProfileInfo.setLastUsedLocation(longitude, latitude);
	}
	
	public void setCurrentLocation(Location location){
		ProfileInfo.setCurrentLocation(location);
	}
	
	public void setProcessedData(String data){
		ProfileInfo.setProcessedData(data);
	}
	
	public void setGihSetColumns(int event){
		for(ProfileInfo profile : m_profiles){
			int iPos = 0;
			do{
				// 11 is the GIH "set columns" action type
				iPos = profile.getActionPos(iPos, 11);
				// Each found action is set up only if its profile is assigned. iPos++ resumes the
				// search after it, and the loop ends when getActionPos returns a negative value.
				if (iPos >= 0){
					if (profile.getEventId() != 0){
						((GihSetColumnsAction)profile.getAction(iPos)).doSetupColumns(event);
					}
					iPos++;
				}
			}
			while(iPos >= 0);
		}
	}
	
	public int getScanColumnNum(){
		// Returns the first scan profile's column that is not -1; -1 means none is set.
		int scanColumnNum = -1;
		for(ProfileInfo profile : m_profiles){
			if ((profile.getEventId() == BaseEvent.EVENT_ID_SCAN) &&(profile.getScanColumnNum() != -1)){
				scanColumnNum = profile.getScanColumnNum();
				break;
			}
		}
		
		return scanColumnNum;
	}
	
	public int getCihInventoryType(){
		String type;
		// An unset variable, or no loaded profile, gives 0. Index 0 is never compared and is the
		// fallback result, so a value matching no entry from index 1 on gives 0.
		type = getVariable(getCihInventoryTypeVar());
		if (type == null){
			return 0;
		}
		
		
		// For example, if entry 2 equals type ignoring case, the result is 2.
		for(int i = 1; i < MobileGrid.CIH_INVENTORY_TYPE.length; i++){
			
			if (type.equalsIgnoreCase(MobileGrid.CIH_INVENTORY_TYPE[i])){
				return i;
			}
		}
		
		
		return 0;
	}	
	
	/**
	 * One queued record: text and byte payloads, event id, device id (read directly by
	 * checkSource) and antenna.
	 */
	class DataStruct{		
		private String m_strData;
		private byte[] m_btData;
		private int m_iEvent;
		private int m_iDeviceID;
		private int m_iAntenna;
		
		DataStruct(String strData, byte[] btData, int iEvent, int iDeviceID, int iAntenna){
			m_strData = strData;
			m_btData = btData;
			m_iEvent = iEvent;
			m_iDeviceID = iDeviceID;
			m_iAntenna = iAntenna;
		}
		
		public void setData(String strData){
			m_strData = strData;
		}
				
		public String getData(){
			return m_strData;
		}

		public byte[] getByteData(){
			return m_btData;
		}
				
		public void setEvent(int iEvent){
			m_iEvent = iEvent;
		}
				
		public int getEvent(){
			return m_iEvent;
		}
		
		public void setDeviceID(int iDeviceID){
			m_iDeviceID = iDeviceID;
		}
						
		public int getDeviceID(){
			return m_iDeviceID;
		}
		
		public void setAntenna(int iAntenna){
			m_iAntenna = iAntenna;
		}
						
		public int getAntenna(){
			return m_iAntenna;
		}
	}
	
	
	/**
	 * Polling worker: every 50 ms it takes at most one record and runs execute() on it. The
	 * unlocked isEmpty test only saves taking the lock when the pool looks empty.
	 */
	private class ExecuteThread extends Thread{			
		@Override
		public void run() {
			DataStruct data;			
			MobileGrid.gLogger.putt("started MGAP thread\n");			
			
			while (!m_bStopThread){
				if (!m_pool.isEmpty()){
					if (!m_bProfileExecuting){
						// m_pool is a plain ArrayList shared with putData() on other threads, so
						// add/remove/clear lock on m_pool. Any change to the pool's access must keep
						// that in mind.
						synchronized (m_pool) {
							// Checked again under the lock because clearScans may have emptied the
							// pool after the unlocked test.
							data = m_pool.isEmpty() ? null : m_pool.remove(0);
						}
						if (data != null){
							execute(data);
						}

					}
				}
				try {					
					// The thread sleeps after each record too, so at most about 20 records are
					// handled per second.
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					MobileGrid.gLogger.putt("executeThread sleep error: %s\n", e1.toString());			
				}
			}	
			
			// Cleared on exit so the flag does not remain set after the thread is gone.
			m_bStopThread = false;
			MobileGrid.gLogger.putt("exit from MGAP thread\n");			
		}
	}
	
}
