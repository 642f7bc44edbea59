/*
 * Defines the abstract base of every scripted action and the process-wide state that actions
 * share: a name-to-class factory, a string variable pool, a current database row and column set,
 * the last processed scan data, and two busy-wait lock flags. The static state is set from
 * outside. setHandler must run before anything that reads or writes preferences or starts an
 * activity, because those calls use the stored context. Concrete actions then read and write that
 * state through the static helpers. Each action can describe its parameters as JSON. Serializing
 * an action writes the shared counter and maps rather than the action's own fields, so
 * deserializeObject restores global state as a side effect. Subclasses supply fromJson and
 * toString and may override execute, checkAction, reloadDb and destructor.
 */
package com.garrobex.mobilegrid.mgap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.MobileGridApp;
import com.garrobex.mobilegrid.PromptMessageActivity;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * <p>
 * Base class of all <b>Actions</b>.
 * </p>
 * 
 * 
 */
public abstract class BaseAction implements Externalizable {

	/**
	 * Stream class identifier used by Java serialization for this class; a stream written under
	 * one value is rejected when read back under a different one.
	 */
	private static final long serialVersionUID = -4133395741891899095L;
	/**
	 * Application context shared by every action; loadPreference, savePreference and showMessage
	 * all hand it to Android, so setHandler must have stored it before any of them runs.
	 */
	static protected Context m_context = null;
	/**
	 * UI-thread handler stored next to the context by setHandler; nothing in this class posts to
	 * it itself, it is kept for actions that need to reach the UI thread.
	 */
	static protected Handler m_handler = null;
	/**
	 * JSON text of this action, filled in by generateJson and returned by getJson.
	 */
	protected String m_strJson;
	/**
	 * Numeric code from the ACTION_ constants below; it stays ACTION_NULL (0) unless a subclass
	 * assigns its own code, and getType reports whatever is here.
	 */
	protected int m_iActionType = ACTION_NULL;
	/**
	 * Last processed scan string, one slot shared by all actions through setProcessedData and
	 * getProcessedData; null until the first set.
	 */
	static protected String m_strProcessedString = null;
	/**
	 * String and byte forms of the raw input are kept in separate slots, so setting one form
	 * leaves the other holding whatever it had before.
	 */
	static protected String m_strDatainString = null;
	static protected byte[] m_btDatain = null;
	/**
	 * Count of processed scans; the only scalar that writeExternal saves, and it is written first
	 * in the stream.
	 */
	static protected int m_iProcessedScans = 0;
	/**
	 * Global action gate with no owner: while it is true every call to execute on any action keeps
	 * waiting, whichever thread set it.
	 */
	static protected boolean m_bLock = false;
	/**
	 * Process-wide string variables keyed by the VAR_ names below, by "DEV_ADDR" plus an index,
	 * and by any other name actions push; readExternal replaces this map object itself, so any
	 * code holding a reference to the old map stops seeing the live pool.
	 */
	public static HashMap<String, String> m_hmVariablePool = new HashMap<String, String>();
	/**
	 * Current database row as column name to value; insertion order is kept, so iteration and the
	 * serialized copy list columns in the order they were added.
	 */
	public static LinkedHashMap<String, String> m_hmDbRow = new LinkedHashMap<String, String>();
	/**
	 * Column name to array of values, also insertion-ordered; saved and restored as the fourth
	 * item of the stream, after the count, the pool and the row.
	 */
	protected static LinkedHashMap<String, String[]> m_hmDbCol = new LinkedHashMap<String, String[]>();

	/**
	 * Separate guard for the three shared maps during writeExternal; because it is distinct from
	 * m_bLock, taking one does not make waiters on the other spin.
	 */
	static protected boolean m_bLock_map = false;

	/**
	 * Per-instance parameters read from the action script; generateJson turns each entry into a
	 * name/value pair. The map-taking constructor keeps the caller's own map, so later changes on
	 * either side are seen by both.
	 */
	protected HashMap<String, String> m_hmParams = new HashMap<String, String>(); // hash
																					// of
																					// parameters
	protected String m_strListName = null;

	/**
	 * Defaults to true; changed only through setAllowLocking in the code here.
	 */
	protected boolean m_bAllowLock = true;

	/**
	 * Key string for the default shared preferences; loadPreference returns an empty string for it
	 * until savePreference has stored a value.
	 */
	protected static String PREF_LOGINTIMESTAMP = "login_timestamp";

	// constructor
	/**
	 * Default BaseAction constructor.
	 * 
	 */
	public BaseAction() {
	}

	/**
	 * BaseAction constructor.
	 * 
	 * @param strAction
	 *            JSON string with action description.
	 */
	public BaseAction(String strAction) {
		// The subclass's fromJson runs inside this constructor, which is before the subclass's own
		// field initializers and constructor body; a field that fromJson sets and the subclass
		// also initializes is therefore overwritten by that initializer afterwards.
		fromJson(strAction);
	}

	/**
	 * BaseAction constructor.
	 * 
	 * @param params
	 *            HashMap of parameters.
	 */
	public BaseAction(HashMap<String, String> params) {
		// Stores the caller's map reference rather than a copy, replacing the empty map the field
		// initializer created.
		m_hmParams = params;
	}

	/**
	 * Action factory
	 * 
	 * @param strActionName
	 *            command string
	 * @param params
	 *            parameters read from the MGAP file.
	 * @return pointer to concrete Action object.
	 */
	public static BaseAction createAction(String strActionName, HashMap<String, String> params) {
		// Tests the script's name case-insensitively against each class's getActionName in turn,
		// and the first match returns; if two classes ever reported the same name, the later
		// branch could never be reached. ParseBarcodeAction is matched against the fixed text
		// "PARSE-BARCODE" instead of a getActionName call, so "parse-barcode" in any letter case
		// also selects it. A name matching no branch falls through to null, so callers must check
		// the result before using it.
		if (strActionName.equalsIgnoreCase(DatainAction.getActionName()))
			return new DatainAction(params);
		else if (strActionName.equalsIgnoreCase(PostDataAction.getActionName()))
			return new PostDataAction(params);
		else if (strActionName.equalsIgnoreCase(PostScanDataAction.getActionName()))
			return new PostScanDataAction(params);
		else if (strActionName.equalsIgnoreCase(GihShowAction.getActionName()))
			return new GihShowAction(params);
		else if (strActionName.equalsIgnoreCase(KeyAction.getActionName()))
			return new KeyAction(params);
		else if (strActionName.equalsIgnoreCase(DateTimeAction.getActionName()))
			return new DateTimeAction(params);
				else if (strActionName.equalsIgnoreCase(ImageTakeAction.getActionName()))
					return new ImageTakeAction(params);
				else if (strActionName.equalsIgnoreCase(SignatureCaptureAction.getActionName()))
					return new SignatureCaptureAction(params);
			else if (strActionName.equalsIgnoreCase(GihSetColumnsAction.getActionName()))
				return new GihSetColumnsAction(params);
			else if (strActionName.equalsIgnoreCase(PostScannerSnAction.getActionName()))
				return new PostScannerSnAction(params);
			else if (strActionName.equalsIgnoreCase(PromptNumAction.getActionName()))
				return new PromptNumAction(params);
			else if (strActionName.equalsIgnoreCase(PostNumAction.getActionName()))
				return new PostNumAction(params);
			else if (strActionName.equalsIgnoreCase(PromptTextAction.getActionName()))
				return new PromptTextAction(params);				
			else if (strActionName.equalsIgnoreCase(PostTextAction.getActionName()))
				return new PostTextAction(params);
			else if (strActionName.equalsIgnoreCase(PostLocationAction.getActionName()))
				return new PostLocationAction(params);	
			else if (strActionName.equalsIgnoreCase(PostDistanceAction.getActionName()))
				return new PostDistanceAction(params);
		else if (strActionName.equalsIgnoreCase(IfAction.getActionName()))
			return new IfAction(params);
		else if (strActionName.equalsIgnoreCase(ElseAction.getActionName()))
			return new ElseAction(params);
			else if (strActionName.equalsIgnoreCase(EndifAction.getActionName()))
				return new EndifAction(params);
			else if (strActionName.equalsIgnoreCase(TextAction.getActionName()))
				return new TextAction(params);
		else if (strActionName.equalsIgnoreCase(DoneAction.getActionName()))
			return new DoneAction(params);
			else if (strActionName.equalsIgnoreCase(SetDataAction.getActionName()))
				return new SetDataAction(params);
			else if (strActionName.equalsIgnoreCase(GetDataAction.getActionName()))
				return new GetDataAction(params);	
			else if (strActionName.equalsIgnoreCase(LabelAction.getActionName()))
				return new LabelAction(params);
			else if (strActionName.equalsIgnoreCase(JumpAction.getActionName()))
				return new JumpAction(params);	
			else if (strActionName.equalsIgnoreCase(GetPrefAction.getActionName()))
				return new GetPrefAction(params);
		else if (strActionName.equalsIgnoreCase(SetPrefAction.getActionName()))
			return new SetPrefAction(params);
	else if (strActionName.equalsIgnoreCase(GetTimeAction.getActionName()))
		return new GetTimeAction(params);
	else if (strActionName.equalsIgnoreCase(PromptMessageAction.getActionName()))
		return new PromptMessageAction(params);
		else if (strActionName.equalsIgnoreCase(PromptColoredAction.getActionName()))
			return new PromptColoredAction(params);
		else if (strActionName.equalsIgnoreCase(PromptMessageLabelValueAction.getActionName()))
			return new PromptMessageLabelValueAction(params);
	else if (strActionName.equalsIgnoreCase(PlaySoundAction.getActionName()))
		return new PlaySoundAction(params);
	else if (strActionName.equalsIgnoreCase(GihGoToCellAction.getActionName()))
		return new GihGoToCellAction(params);
	else if (strActionName.equalsIgnoreCase(DbGetValueAction.getActionName()))
		return new DbGetValueAction(params);	
	else if (strActionName.equalsIgnoreCase(DbGetValuesAction.getActionName()))
		return new DbGetValuesAction(params);
	else if (strActionName.equalsIgnoreCase(DbGetRowAction.getActionName()))
		return new DbGetRowAction(params);
	else if (strActionName.equalsIgnoreCase(DbGetFromRowAction.getActionName()))
		return new DbGetFromRowAction(params);
		else if (strActionName.equalsIgnoreCase(DbPostFromRowAction.getActionName()))
			return new DbPostFromRowAction(params);
		else if (strActionName.equalsIgnoreCase(DbPostRowAction.getActionName()))
			return new DbPostRowAction(params);	
		else if (strActionName.equalsIgnoreCase(DbGetColAction.getActionName()))
			return new DbGetColAction(params);	
		else if (strActionName.equalsIgnoreCase(DbDownloadAction.getActionName()))
			return new DbDownloadAction(params);		
	else if (strActionName.equalsIgnoreCase(DbFindInSquareAction.getActionName()))
		return new DbFindInSquareAction(params);
	else if (strActionName.equalsIgnoreCase(DbMergeRowAction.getActionName()))
		return new DbMergeRowAction(params);
	else if (strActionName.equalsIgnoreCase(DbShowRecordAction.getActionName()))
		return new DbShowRecordAction(params);	
	else if (strActionName.equalsIgnoreCase(GridEditAction.getActionName()))
		return new GridEditAction(params);
		else if (strActionName.equalsIgnoreCase(DelayAction.getActionName()))
			return new DelayAction(params);
		else if (strActionName.equalsIgnoreCase("PARSE-BARCODE"))
			return new ParseBarcodeAction(params);
	else if (strActionName.equalsIgnoreCase(FormatDateTimeAction.getActionName()))
		return new FormatDateTimeAction(params);
	else if (strActionName.equalsIgnoreCase(SelectDateAction.getActionName()))
		return new SelectDateAction(params);
	else if (strActionName.equalsIgnoreCase(SendDataAction.getActionName()))
		return new SendDataAction(params);
	else if (strActionName.equalsIgnoreCase(SubstringAction.getActionName()))
		return new SubstringAction(params);
	else if (strActionName.equalsIgnoreCase(PostWavetrendTempAction.getActionName()))
		return new PostWavetrendTempAction(params);
else if (strActionName.equalsIgnoreCase(SetTextAttrAction.getActionName()))
		return new SetTextAttrAction(params);
	else if (strActionName.equalsIgnoreCase(SetCidAction.getActionName()))
		return new SetCidAction(params);
	else if (strActionName.equalsIgnoreCase(PlayVideoAction.getActionName()))
		return new PlayVideoAction(params);
	else if (strActionName.equalsIgnoreCase(ShowImageAction.getActionName()))
		return new ShowImageAction(params);
	else if (strActionName.equalsIgnoreCase(GetCellAction.getActionName()))
		return new GetCellAction(params);		
	else if (strActionName.equalsIgnoreCase(SetCellAction.getActionName()))
		return new SetCellAction(params);
	else if (strActionName.equalsIgnoreCase(BringForegroundAction.getActionName()))
		return new BringForegroundAction(params);
	else if (strActionName.equalsIgnoreCase(ShowToastAction.getActionName()))
		return new ShowToastAction(params);
	else if (strActionName.equalsIgnoreCase(ShowSnackAction.getActionName()))
		return new ShowSnackAction(params);
	else if (strActionName.equalsIgnoreCase(SetVarAction.getActionName()))
		return new SetVarAction(params);
	else if (strActionName.equalsIgnoreCase(PostRowAction.getActionName()))
		return new PostRowAction(params);	
	else if (strActionName.equalsIgnoreCase(UploadGridAction.getActionName()))
		return new UploadGridAction(params);
	else if (strActionName.equalsIgnoreCase(AssignProfileAction.getActionName()))
		return new AssignProfileAction(params);
	else if (strActionName.equalsIgnoreCase(PromptChoiceAction.getActionName()))
		return new PromptChoiceAction(params);
	else if (strActionName.equalsIgnoreCase(PromptChoiceWithFilterAction.getActionName()))
		return new PromptChoiceWithFilterAction(params);
	else if (strActionName.equalsIgnoreCase(PostChoiceAction.getActionName()))
		return new PostChoiceAction(params);
	else if (strActionName.equalsIgnoreCase(MakeRangeAction.getActionName()))
		return new MakeRangeAction(params);
	else if (strActionName.equalsIgnoreCase(PromptDateAction.getActionName()))
		return new PromptDateAction(params);
	else if (strActionName.equalsIgnoreCase(PostDateAction.getActionName()))
		return new PostDateAction(params);
	else if (strActionName.equalsIgnoreCase(CalculateSumAction.getActionName()))
		return new CalculateSumAction(params);	
		else if (strActionName.equalsIgnoreCase(GihSetFontAction.getActionName()))
			return new GihSetFontAction(params);
	else if (strActionName.equalsIgnoreCase(ApiBroadcastAction.getActionName()))
		return new ApiBroadcastAction(params);	
	else if (strActionName.equalsIgnoreCase(ExecuteProfileAction.getActionName()))
		return new ExecuteProfileAction(params);
	else if (strActionName.equalsIgnoreCase(CancelOrderAction.getActionName()))
		return new CancelOrderAction(params);
	else if (strActionName.equalsIgnoreCase(CancelTimeEventAction.getActionName()))
		return new CancelTimeEventAction(params);
	else if (strActionName.equalsIgnoreCase(LaunchAppAction.getActionName()))
		return new LaunchAppAction(params);		
	else if (strActionName.equalsIgnoreCase(GihFindValueAction.getActionName()))
		return new GihFindValueAction(params);
		else if (strActionName.equalsIgnoreCase(OpenUrlAction.getActionName()))
			return new OpenUrlAction(params);
	else if (strActionName.equalsIgnoreCase(TimeClock1Action.getActionName()))
		return new TimeClock1Action(params);
	else if (strActionName.equalsIgnoreCase(TimeClockCloseAction.getActionName()))
		return new TimeClockCloseAction(params);
		else if (strActionName.equalsIgnoreCase(GihNewOrderAction.getActionName()))
			return new GihNewOrderAction(params);
		else if (strActionName.equalsIgnoreCase(GihHideRowAction.getActionName()))
			return new GihHideRowAction(params);
		else if (strActionName.equalsIgnoreCase(GihDeleteRowAction.getActionName()))
			return new GihDeleteRowAction(params);
		else if (strActionName.equalsIgnoreCase(GihLoadDbAction.getActionName()))
			return new GihLoadDbAction(params);
		else if (strActionName.equalsIgnoreCase(ConnectAction.getActionName()))
			return new ConnectAction(params);
		else if (strActionName.equalsIgnoreCase(SendSmsAction.getActionName()))
			return new SendSmsAction(params);
	else if (strActionName.equalsIgnoreCase(CalculateAction.getActionName()))
		return new CalculateAction(params);
	else if (strActionName.equalsIgnoreCase(PostScannerAddrAction.getActionName()))
		return new PostScannerAddrAction(params);		
	else if (strActionName.equalsIgnoreCase(FormViewAction.getActionName()))
		return new FormViewAction(params);
	else if (strActionName.equalsIgnoreCase(GihSetPrefixAction.getActionName()))
		return new GihSetPrefixAction(params);
		else if (strActionName.equalsIgnoreCase(GihSwitchAction.getActionName()))
			return new GihSwitchAction(params);
		else if (strActionName.equalsIgnoreCase(GihMergeRowAction.getActionName()))
			return new GihMergeRowAction(params);
		else if (strActionName.equalsIgnoreCase(RfidPacketParseAction.getActionName()))
			return new RfidPacketParseAction(params);	
		else if (strActionName.equalsIgnoreCase(ConvertAction.getActionName()))
			return new ConvertAction(params);	
		else if (strActionName.equalsIgnoreCase(DbPromptRecordAction.getActionName()))
			return new DbPromptRecordAction(params);
		else if (strActionName.equalsIgnoreCase(DbAddRecordAction.getActionName()))
			return new DbAddRecordAction(params);	
		else if (strActionName.equalsIgnoreCase(FindSfEmployeeAction.getActionName()))
			return new FindSfEmployeeAction(params);
		else if (strActionName.equalsIgnoreCase(PromptDBChoiceAction.getActionName()))
			return new PromptDBChoiceAction(params);	
		else if (strActionName.equalsIgnoreCase(ShowProgressAction.getActionName()))
			return new ShowProgressAction(params);
		else if (strActionName.equalsIgnoreCase(PromptScspoLoginAction.getActionName()))
			return new PromptScspoLoginAction(params);	
		else if (strActionName.equalsIgnoreCase(PromptScspoScanAction.getActionName()))
			return new PromptScspoScanAction(params);
		else if (strActionName.equalsIgnoreCase(SetDataColAction.getActionName()))
			return new SetDataColAction(params);		
		else if (strActionName.equalsIgnoreCase(CameraScanAction.getActionName()))
			return new CameraScanAction(params);
		else if (strActionName.equalsIgnoreCase(TriggerScanAction.getActionName()))
			return new TriggerScanAction(params);
		else if (strActionName.equalsIgnoreCase(PromptChoiceNumAction.getActionName()))
			return new PromptChoiceNumAction(params);
		else if (strActionName.equalsIgnoreCase(PromptLifeVestAction.getActionName()))
			return new PromptLifeVestAction(params);	
		else if (strActionName.equalsIgnoreCase(ResetFilterDuplicateAction.getActionName()))
			return new ResetFilterDuplicateAction(params);
		else if (strActionName.equalsIgnoreCase(PostLifeVestAction.getActionName()))
			return new PostLifeVestAction(params);	
		else if (strActionName.equalsIgnoreCase(ClearScansAction.getActionName()))
			return new ClearScansAction(params);
		else if (strActionName.equalsIgnoreCase(WriteUserDataAction.getActionName()))
			return new WriteUserDataAction(params);	
		else if (strActionName.equalsIgnoreCase(ConcatAction.getActionName()))
			return new ConcatAction(params);	
		else if (strActionName.equalsIgnoreCase(GenProb1ConvertAction.getActionName()))
			return new GenProb1ConvertAction(params);
		else if (strActionName.equalsIgnoreCase(VINauditAction.getActionName()))
			return new VINauditAction(params);		
		else if (strActionName.equalsIgnoreCase(HideProgressAction.getActionName()))
			return new HideProgressAction(params);
		else if (strActionName.equalsIgnoreCase(MightyMole1Action.getActionName()))
			return new MightyMole1Action(params);
		else if (strActionName.equalsIgnoreCase(VibrateAction.getActionName()))
			return new VibrateAction(params);	
		else if (strActionName.equalsIgnoreCase(GihSetParamAction.getActionName()))
			return new GihSetParamAction(params);
		else if (strActionName.equalsIgnoreCase(PromptContainerAddressDeliveryAction.getActionName()))
			return new PromptContainerAddressDeliveryAction(params);	
		else if (strActionName.equalsIgnoreCase(PromptContainerTagAction.getActionName()))
			return new PromptContainerTagAction(params);
		else if (strActionName.equalsIgnoreCase(PromptAssociationUIDAction.getActionName()))
			return new PromptAssociationUIDAction(params);	
		else if (strActionName.equalsIgnoreCase(PromptScaleValueAction.getActionName()))
			return new PromptScaleValueAction(params);
        else
            return null;
    }

	/**
	 * Set context and handler
	 * 
	 * @param context
	 *            pointer to the controlling Activity
	 * @param handler
	 * 			Message handler (for UI thread)
	 */
	public static void setHandler(Context context, Handler handler) {
		// Both fields are static, so each call replaces the context and handler for every action
		// at once, including actions that already exist.
		m_context = context;
		m_handler = handler;
	}

	/**
	 * Set raw processed data (in string form).
	 * 
	 * @param data
	 *            data string
	 */
	public static void setRawData(String data) {
		// Replaces only the string slot; the byte array stored by the other overload stays as it
		// was.
		m_strDatainString = data;
	}


	/**
	 * Set raw processed data (in byte array form).
	 * 
	 * @param data
	 *            data byte array
	 */
	public static void setRawData(byte[] data) {
		// Keeps the caller's array reference, so later changes the caller makes to that array are
		// visible through m_btDatain.
		m_btDatain = data;
	}

	/**
	 * Set the processed, parsed data string.
	 * 
	 * @param str
	 *            processed data
	 */
	public static void setProcessedData(String str) {
		m_strProcessedString = str;
	}

	/**
	 * Get the processed, parsed data string
	 * 
	 * @return last processed string
	 */
	public static String getProcessedData() {
		// Returns null if setProcessedData has never been called.
		return m_strProcessedString;
	}

	/**
	 * Put RFID antenna data into the variable pool
	 * 
	 * @param antenna
	 *            antenna number
	 */
	public static void setAntenna(int antenna) {
		// Stored as decimal text under VAR_ANTENNA, so antenna 3 becomes the value "3" under key
		// "antenna", replacing any earlier antenna value.
		pushVariable(VAR_ANTENNA, String.valueOf(antenna));
	}

	/**
	 * @return the action type
	 */
	public int getType() {
		return m_iActionType;
	}

	/**
	 * Base class' execution method. Do basic wait for unlock.
	 * 
	 */
	public boolean execute() {
		
		MobileGrid.gLogger.putt("BaseAction.execute\n");
		
		// Checks the global gate every 50 ms and returns only once some other code has called
		// unlock; if unlock is never called, execute never returns.
		while (isLocked())
		{
			
			
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt only prints a stack trace and the loop goes on, so interrupting the
				// thread does not end the wait.
				e.printStackTrace();
			}
		}
		MobileGrid.gLogger.putt("BaseAction.execute - done\n");
		// The base version always reports success after the gate opens; overriding subclasses
		// decide their own result.
		return true;
	}

	/**
	 * @return the m_strJson
	 */
	public String getJson() {
		return m_strJson;
	}

	/**
	 * Generate JSON string from this action's parameters
	 * 
	 */
	public void generateJson() {
		// With params {"qty": "5"} and a toString of "X", the result is
		// {"action":"X","params":[{"name":"qty","value":"5"}]}.
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		// place all parameters in a JSON array

		String[] keys = new String[m_hmParams.size()];
		// Keys are copied to an array and follow HashMap iteration order, which is unspecified, so
		// the pairs in the JSON need not follow the order the script listed them in.
		m_hmParams.keySet().toArray(keys);

		for (String key : keys) {
			JSONObject j = new JSONObject();
			String value = m_hmParams.get(key);

			try {
				j.put("name", key);
				// A null parameter value leaves that pair without a "value" key, because
				// org.json's put removes a name when given null.
				j.put("value", value);
				jsonArray.put(j);

			} catch (JSONException e) {
				// If building a pair fails, the pair is never added to the array, so that
				// parameter is silently missing from the JSON.
				e.printStackTrace();
			}
		}

		// put the array to the action

		try {
			// The "action" field takes the subclass's toString text, so the JSON depends on how
			// each subclass renders itself.
			json.put("action", this.toString());
			json.put("params", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Replaces any earlier JSON; getJson returns this text until generateJson runs again.
		m_strJson = json.toString();
	}

	/**
	 * Parse the action from the JSON string
	 * 
	 */
	protected abstract void fromJson(String json);

	/**
	 * Convert action to a string. Needed for automatic conversion when used
	 * inside ListView.
	 * 
	 * @return current action as string
	 */
	public abstract String toString();

	/**
	 * Add the variable to the variable pool
	 * 
	 * @param index
	 *            variable name
	 * @param value
	 *            variable value
	 */
	public static void pushVariable(String index, String value) {
		// A second push under the same name overwrites the first; HashMap also accepts a null name
		// or value, and a null value reads back as null just like a missing name.
		m_hmVariablePool.put(index, value);
	}

	/**
	 * Return the variable from the variable pool
	 * 
	 * @param index
	 *            variable name
	 * @return variable value
	 */
	public static String getVariable(String index) {
		// Returns null for a name that was never pushed or that was removed by clearVariablePool.
		return m_hmVariablePool.get(index);
	}

	/**
	 * Clear variable pool
	 * 
	 */
	public static void clearVariablePool() {
		MobileGrid.gLogger.putt("BaseAction.clearVariablePool\n");
		// Also removes the antenna value and every DEV_ADDR entry, since they live in this same
		// map; the DB row, the DB columns and the scan count are left untouched.
		m_hmVariablePool.clear();
	}

	/**
	 * Set number of processed scans
	 * 
	 * @param iScans
	 *            number to be saved
	 */
	public static void setProcessedScans(int iScans) {
		// Affects only the counter, which writeExternal saves and readExternal restores.
		m_iProcessedScans = iScans;
	}

	/**
	 * Get number of processed scans.
	 * 
	 * @return number of scans saved
	 */
	public static int getProcessedScans() {
		return m_iProcessedScans;
	}

	public static void setConnectedDeviceAddr(int index, String name) {
		// Stored in the variable pool under "DEV_ADDR" followed by the index, so index 1 becomes
		// key "DEV_ADDR1". It is therefore saved by writeExternal and wiped by clearVariablePool
		// like any other variable.
		m_hmVariablePool.put("DEV_ADDR" + index, name);
	}

	public static String getConnectedDeviceAddr(int index) {
		// Returns null when no address has been stored for that index.
		return m_hmVariablePool.get("DEV_ADDR" + index);
	}

	public static void lock() {
		MobileGrid.gLogger.putt("BaseAction.lock\n");
		// Sets a plain flag with no count, so two lock calls are fully undone by one unlock.
		m_bLock = true;
	}

	/**
	 *  Unlock actions & ProcessBluetoothData processing
	 * 
	 */
	public static void unlock() {
		MobileGrid.gLogger.putt("BaseAction.unlock\n");
		// Clearing the flag lets every action waiting in execute proceed on its next 50 ms check.
		m_bLock = false;
	}

	/**
	 * Attempt lock
	 * 
	 * @return lock state
	 */
	public static boolean isLocked() {
		// Only reads the flag; it does not set it or wait.
		return m_bLock;
	}

	/**
	 * Allow this action to lock future scan processing (default is true).
	 * 
	 * @param allow
	 *            state
	 */
	public void setAllowLocking(boolean allow) {
		// Changes this instance only; the global gate itself is driven by lock and unlock.
		m_bAllowLock = allow;
	}

	protected static String loadPreference(String key) {
		// Uses the stored context, so setHandler must have run first; a key with no saved value
		// gives back an empty string rather than null.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_context);
		String temp = settings.getString(key, "");
		return temp;
	}

	/**
	 * Save the preference to the shared preferences
	 * 
	 * @param key
	 *            name of the variable
	 * @param value
	 *            value to be pushed
	 */
	public static void savePreference(String key, String value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes to storage before returning; its boolean result is not checked, so a
		// failed write goes unnoticed here.
		editor.commit();
	}

	/**
	 * Parse string representing array ["", ""] and return array
	 * 
	 * @param arrayString
	 *            string
	 * @return string array
	 */
	protected String[] parseArray(String arrayString) {
		String[] retArray = null;
		// Null or empty input returns null rather than an empty array.
		if (arrayString != null && arrayString.length() > 0) {
			// Drops the first and last characters whatever they are, then splits on every comma.
			// For example, ["a", "b"] (with quotes) becomes two items, "a" and "b", after trimming
			// and quote removal. "[]" yields one empty string, and a comma inside a quoted item
			// splits that item in two.
			retArray = arrayString.substring(1, arrayString.length() - 1).split(",");
			if (retArray != null)
				for (int i = 0; i < retArray.length; i++) {
					retArray[i] = retArray[i].trim();
					// Removes every double quote in the element, not only those at its ends.
					retArray[i] = retArray[i].replace("\"", "");
				}
		}
		return retArray;
	}

	protected void showMessage(String message) {
		// The intent is built from the static context, but the activity is started through the
		// MobileGrid instance below, so both must be set.
		Intent intent = new Intent(m_context, PromptMessageActivity.class);
		Bundle bundle = new Bundle();
		// The message and button label travel as extras under these keys, and the started activity
		// reads them back by the same names.
		bundle.putString("com.garrobex.mobilegrid.message", message);
		bundle.putString("com.garrobex.mobilegrid.button1", "OK");
		intent.putExtras(bundle);
		// Request code 30 is what the MobileGrid activity receives with the result in its
		// onActivityResult, which is how that reply can be told apart.
		MobileGrid.m_MobileGrid.startActivityForResult(intent, 30);
	}

	public static void lock_map() {
		MobileGrid.gLogger.putt("BaseAction.lock_map\n");
		// Same single-flag rule as lock: no owner or count, so one unlock_map clears it.
		m_bLock_map = true;
	}

	/**
	 * Unlock the shared maps
	 * 
	 */
	public static void unlock_map() {
		MobileGrid.gLogger.putt("BaseAction.unlock_map\n");
		m_bLock_map = false;
	}

	/**
	 * Attempt lock
	 * 
	 * @return lock state
	 */
	public static boolean isLocked_map() {
		// Only reads the map flag; it does not set it.
		return m_bLock_map;
	}

	/**
	 * Busy-wait until the shared maps are unlocked.
	 * 
	 * @return always true
	 */
	public boolean execute_wr_map() {
		boolean flag = false;
		// Unlike execute, this loop does not sleep between checks; flag records only whether any
		// waiting happened, for the log line below.
		while (isLocked_map()) {
			flag = true;
		}

		if (flag)
			MobileGrid.gLogger.putt("BaseAction.execute_wr_map. maps was lock\n");
		// Always returns true; the return value carries no information.
		return true;

	}

	/**
	 * Write the shared state (processed scans, variable pool, DB row and DB col).
	 * 
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		MobileGrid.gLogger.putt("writeExternal\n");

		try {

			// Waits for any other writer to release the map guard, then takes it, so the count and
			// maps are written as one set.
			execute_wr_map();

			lock_map();

			MobileGrid.gLogger.putt("try to write processed scans\n");

			// Write order is count, pool, row, columns; readExternal reads in exactly this order,
			// so any change here must be matched there.
			out.writeInt(BaseAction.m_iProcessedScans);

			MobileGrid.gLogger.putt("try to write variable pool\n");
			// Only static shared state goes into the stream; this instance's parameters, JSON and
			// list name are not written, so a read-back action carries the defaults its
			// constructor gives.
			out.writeObject(m_hmVariablePool);
			MobileGrid.gLogger.putt("try to write variable of DB row\n");
			out.writeObject(m_hmDbRow);
			MobileGrid.gLogger.putt("try to write variable of DB col\n");
			out.writeObject(m_hmDbCol);

			// Releases the guard on the normal path so later writers do not spin forever.
			unlock_map();

		} catch (Exception e) {

			// Releases the guard on failure too; the exception is logged and not rethrown, so
			// serializeObject goes on as if the write had worked, with whatever part was already
			// written.
			unlock_map();

			MobileGrid.gLogger.putt("writeExternal. Exception: %s\n", e.toString());
		}
	}

	/**
	 * Read the shared state (processed scans, variable pool, DB row and DB col).
	 * 
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads in write order without taking the map guard; each readObject result replaces the
		// static field for all actions at once.
		BaseAction.m_iProcessedScans = in.readInt();
		// The casts check only the map class; the key and value types are not verified until
		// elements are used.
		m_hmVariablePool = (HashMap<String, String>) in.readObject();
		m_hmDbRow = (LinkedHashMap<String, String>) in.readObject();
		m_hmDbCol = (LinkedHashMap<String, String[]>) in.readObject();

	}

	/**
	 * Save object to the file
	 * 
	 * @param name
	 *            provide name of the file or array name (example "array1")
	 */
	public void serializeObject(String name) {
		FileOutputStream fos = null;
		// For name "array1" the file becomes MGAP_PATH + "/array1.ser"; m_strListName records the
		// path without the ".ser" suffix.
		String strCombined = MobileGridApp.MGAP_PATH + "/" + name;

		if (strCombined != null && strCombined.length() != 0)
			m_strListName = strCombined;
		else
			strCombined = MobileGridApp.MGAP_PATH + "/" + m_strListName;

		// The suffix is added here, after m_strListName was recorded, so deleteSerialization can
		// add it again and reach the same file.
		strCombined = strCombined + ".ser";
		MobileGrid.gLogger.putt("serializeObject: %s\n", strCombined);

		try {
			// An existing file is overwritten; a missing folder leaves no file, and the method
			// returns after logging.
			fos = new FileOutputStream(strCombined);
		} catch (FileNotFoundException e) {
			MobileGrid.gLogger.putt("unable to open file: %s\n", e.toString());
			e.printStackTrace();
			return;
		}

		ObjectOutputStream os;
		try {
			os = new ObjectOutputStream(fos);

			// writeObject calls writeExternal, so the file holds the concrete class's descriptor
			// plus the shared count and maps.
			os.writeObject(this);

			os.flush();
			// Closing the object stream also closes the file stream underneath it.
			os.close();

		} catch (IOException e) {
			MobileGrid.gLogger.putt("unable to write file: %s\n", e.toString());
			// Failures are logged only; the caller gets no sign that the file is missing or
			// incomplete.
			e.printStackTrace();
		}
	}

	/**
	 * Deserialize object from the MGAP folder.
	 * 
	 * @param name
	 *            - file name without path and ".ser" extension
	 * @return - object in memory or null. Must be casted to proper class.
	 * 
	 */
	public static Object deserializeObject(String name) {

		MobileGrid.gLogger.putt("deserializeObject: %s\n", MobileGridApp.MGAP_PATH + "/" + name + ".ser");
		FileInputStream fis = null;
		Object readObj = null;

		try {

			String strFname;
			strFname = MobileGridApp.MGAP_PATH + "/" + name + ".ser";

			File f = new File(strFname);
			// A missing file returns null quietly, so callers can treat null as "nothing saved
			// yet".
			if (!f.exists()) {
				MobileGrid.gLogger.putt("baseAction.deserializeObject.file not found: %s\n", strFname);
				return null;
			}

			fis = new FileInputStream(MobileGridApp.MGAP_PATH + "/" + name + ".ser");

		} catch (FileNotFoundException e) {
			MobileGrid.gLogger.putt("unable to open file: %s\n", e.toString());
			e.printStackTrace();

			return null;
		}

		ObjectInputStream is;
		try {
			is = new ObjectInputStream(fis);
			// Reading constructs the concrete action through its public no-argument constructor
			// and then runs readExternal, which replaces the shared scan count, variable pool, DB
			// row and DB columns for every action as soon as the read succeeds.
			readObj = is.readObject();

			is.close();

		} catch (StreamCorruptedException e) {
			MobileGrid.gLogger.putt("unable to open stream: %s\n", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			MobileGrid.gLogger.putt("unable to read stream: %s\n", e.toString());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			MobileGrid.gLogger.putt("class not found: %s\n", e.toString());
		}

		return readObj;
	}

	/**
	 * Delete m_strListName.ser if exists
	 * 
	 */
	public void deleteSerialization() {
		// Works only after serializeObject has set the prefix on this same instance; the path is
		// the full prefix plus ".ser".
		String strPath = m_strListName + ".ser";

		File f = new File(strPath);
		if (f.exists()) {
			// The result of delete is not checked, so a failed delete goes unreported.
			f.delete();
		}
	}

	/**
	 * Check the action, can be overridden
	 * 
	 * @return true if the action is valid
	 */
	public boolean checkAction() {
		// The base accepts every action; subclasses override this to reject bad parameters and
		// supply the text below.
		return true;
	}

	public String getCheckActionErrorString() {
		// Empty by default, matching the always-true checkAction above.
		String strRet = "";

		return strRet;
	}

	/**
	 * No-op hook that subclasses can override to reload the named database.
	 */
	public void reloadDb(String strDbName) {

	}

	/**
	 * Cleanup function, can be overridden
	 * 
	 */
	public void destructor() {

	}

	/**
	 * Codes returned by getType must each stay distinct. They are not declared in numeric order:
	 * 121 sits between 59 and 60, and no constant uses 97 to 99.
	 */
	public static final int ACTION_NULL = 0;
	public static final int ACTION_DATA_IN = 1; // poll data from sources and assign it to variable
	public static final int ACTION_POST_DATA = 2; // post data to some destination
	public static final int ACTION_POST_SCAN_DATA = 3; // post scan data from mobile grid to some destination
	public static final int ACTION_TEXT = 4; // text to GIH list
	public static final int ACTION_DATE_TIME = 5; // display date/time
	public static final int ACTION_POST_SCANNER_SN = 6; // post scanner serial number
	public static final int ACTION_SIGNATURE_CAPTURE = 7; // show Capture Activity
	public static final int ACTION_IMAGE_CAPTURE = 8; // show Capture Activity
	public static final int ACTION_GIH_SHOW = 9; // render the grid list
	public static final int ACTION_KEY = 10;
	public static final int ACTION_GIH_SET_COLUMNS = 11; // set the name of the grid columns
	public static final int ACTION_PROMPT_NUM = 12; // prompt user for numerical value
	public static final int ACTION_POST_NUM = 13;
	public static final int ACTION_PROMPT_TEXT = 14;
	public static final int ACTION_POST_TEXT = 15;
	public static final int ACTION_PROMPT_MESSAGE = 16;
	public static final int ACTION_POST_LOCATION = 17; // post latitude/longitude to some source
	public static final int ACTION_IF = 18; // start of simple conditional statement
	public static final int ACTION_ELSE = 19; // OPTIONAL else of the simple conditional statement
	public static final int ACTION_ENDIF = 20; // end of the simple conditional statement
	public static final int ACTION_DONE = 21; // done with current actions
	public static final int ACTION_SET_DATA = 22;
	public static final int ACTION_GET_DATA = 23;
	public static final int ACTION_LABEL = 24;
	public static final int ACTION_JUMP = 25;
	public static final int ACTION_GET_PREF = 26; // get variable from the shared preferences
	public static final int ACTION_SET_PREF = 27; // put variable to the shared preferences  
	public static final int ACTION_GET_TIME = 28; 
	public static final int ACTION_PLAY_SOUND = 29;
	public static final int ACTION_PLAY_VIDEO = 30; // play video
	public static final int ACTION_DB_GET_VALUE = 31;
	public static final int ACTION_DB_GET_VALUES = 32;
	public static final int ACTION_DB_GET_ROW = 33;
	public static final int ACTION_DB_GET_FROM_ROW = 34;
	public static final int ACTION_DB_POST_FROM_ROW = 35;
	public static final int ACTION_DB_POST_ROW = 36;
	public static final int ACTION_DB_DOWNLOAD = 37;
	public static final int ACTION_DB_FIND_IN_SQUARE = 38; 
	public static final int ACTION_DB_GET_COL = 39; 
	public static final int ACTION_DB_MERGE_ROW = 40;
	public static final int ACTION_DB_SHOW_RECORD = 41;
	public static final int ACTION_GRID_EDIT = 42;
	public static final int ACTION_DELAY = 43; // regular DELAY Action
	public static final int ACTION_SEND_DATA = 44;
	public static final int ACTION_SUBSTRING = 45;
	public static final int ACTION_POST_WAVETREND_TEMP = 46;
	public static final int ACTION_TEXT_ATTR = 47;
	public static final int ACTION_SET_CID = 48;
	public static final int ACTION_GIH_GOTO_CELL = 49;
	public static final int ACTION_SHOW_IMAGE = 50;
	public static final int ACTION_GET_CELL = 51;
	public static final int ACTION_SET_CELL = 52;
	public static final int ACTION_BRING_FOREGROUND = 53; // bring Mobile grid to foreground
	public static final int ACTION_SHOW_TOAST = 54; // show toast message
	public static final int ACTION_SET_VAR = 55; // set custom variable
	public static final int ACTION_POST_ROW = 56;
	public static final int ACTION_GIH_UPLOAD = 57;
	public static final int ACTION_ASSIGN_PROFILE = 58;
	public static final int ACTION_PROMPT_CHOICE = 59;
	public static final int ACTION_PROMPT_WITH_FILTER_CHOICE = 121; 
	public static final int ACTION_POST_CHOICE = 60;
	public static final int ACTION_MAKE_RANGE = 61;
	public static final int ACTION_PROMPT_DATE = 62;
	public static final int ACTION_POST_DATE = 63;
	public static final int ACTION_CALCULATE_SUM = 64;
	public static final int ACTION_GIH_SET_FONT = 65;
	public static final int ACTION_API_BROADCAST = 66;
	public static final int ACTION_EXECUTE_PROFILE= 67;
	public static final int ACTION_CANCEL_ORDER = 68;
	public static final int ACTION_CANCEL_TIME_EVENT= 69;
	public static final int ACTION_LAUNCH_APP = 70;
	public static final int ACTION_POST_DISTANCE = 71;
	public static final int ACTION_GIH_FIND_VALUE = 72;
	public static final int ACTION_OPEN_URL = 73;
	public static final int ACTION_TIME_CLOCK1 = 74;
	public static final int ACTION_GIH_NEW_ORDER = 75;
	public static final int ACTION_GIH_HIDE_ROW = 76;
	public static final int ACTION_GIH_DELETE_ROW = 77;
	public static final int ACTION_CONNECT = 78;
	public static final int ACTION_SEND_SMS = 79;
	public static final int ACTION_CALCULATE = 80;
	public static final int ACTION_POST_SCANNER_ADDR = 81;
	public static final int ACTION_FORM_VIEW = 82;
	public static final int ACTION_GIH_SET_PREFIX = 83;
	public static final int ACTION_GIH_LOAD_DB = 84;
	public static final int ACTION_GIH_MERGE_ROW = 85;
    public static final int ACTION_RFID_PACKET_PARSE = 86;
    public static final int ACTION_CONVERT = 87;
    public static final int ACTION_DB_PROMPT_RECORD = 88;
    public static final int ACTION_DB_ADD_RECORD = 89;
    public static final int ACTION_FIND_SF_EMPLOYEE = 90;	 
    public static final int ACTION_GIH_SWITCH = 91;	 
    public static final int ACTION_TIME_CLOCK1_CLOSE = 92;	 
    public static final int ACTION_PROMPT_DB_CHOICE = 93;	 
	public static final int ACTION_SHOW_PROGRESS_DIALOG = 94;	 
	public static final int ACTION_SET_DATA_COL = 95;	 
	public static final int ACTION_CAMERA_SCAN = 96;	 
	public static final int ACTION_PROMPT_SCSPO_LOGIN = 100;
	public static final int ACTION_PROMPT_SCSPO_SCAN = 101;	 
	public static final int ACTION_TRIGGER_SCAN = 102;	 
	public static final int ACTION_PROMPT_CHOICE_NUM = 103;
	public static final int ACTION_PROMPT_LIFEVEST = 104;	
	public static final int ACTION_RESET_FILTER_DUP = 105;	
	public static final int ACTION_POST_LIFEVEST_ROW = 106;	
	public static final int ACTION_CLEAR_SCANS = 107;	
	public static final int ACTION_WRITE_USER_DATA = 108;	
	public static final int ACTION_CONCAT = 109;	
	public static final int ACTION_GENPROB1CONVERT = 110;
	public static final int ACTION_VIN_AUDIT = 111;
	public static final int ACTION_HIDE_PROGRESS_DIALOG = 112;
    public static final int ACTION_MIGHTLY_MOLE1 = 113;
	public static final int ACTION_VIBRATE = 114;
    public static final int ACTION_GIH_SET_PARAM = 115;
    public static final int ACTION_PROMPT_CONTAINER_ADDRESS = 116;
    public static final int ACTION_PROMPT_CONTAINER_TAG = 117;
    public static final int ACTION_SHOW_SNACK_MESSAGE = 118;
    public static final int ACTION_PROMPT_ASSOCIATION_UID =  119;
    public static final int ACTION_PROMPT_SCALE_VALUE =  120;
    public static final int ACTION_PROMPT_MESSAGE_LABLES_VALUES = 122;
    public static final int ACTION_PROMPT_COLORED_DILOG= 123;
	public static final int ACTION_PARSE_BARCODE= 124;
	public static final int ACTION_FORMAT_DATE_TIME = 125;
	public static final int ACTION_SELECT_DATE = 126;


	/** Variable names in the variable pool **/
	public static final String VAR_COLUMN_NUM = "column_num";
	/**
	 * Like every VAR_ constant here, this is a key into m_hmVariablePool for pushVariable and
	 * getVariable, and clearVariablePool removes them all together.
	 */
	public static final String VAR_ROW_NUM = "row_num";
	public static final String VAR_SUM = "row_sum";
	public static final String VAR_TOTAL_SUM = "total_sum";
	public static final String VAR_DEVICE1 = "device_type1";
	public static final String VAR_DEVICE2 = "device_type2";
	public static final String VAR_BARCODE_ITEM = "item_barcode";
	public static final String VAR_BARCODE_PARSED = "barcode_parsed";
	public static final String VAR_GRID_NAME = "grid_name";
	public static final String VAR_MOBILEID = "mobile_id";
	public static final String VAR_SEND_DATA = "message_send_data";
	public static final String VAR_KML_TIME = "klm_time";
	public static final String VAR_KML_DESCRIPTION = "klm_description";
	public static final String VAR_START_STOP_BUTTON = "start_stop_button";
	public static final String VAR_TOTAL_DISTANCE = "total_distance";
	public static final String VAR_GS1_BARCODE_ITEM = "gs1_item";
	public static final String VAR_GS1_BARCODE_LOT = "gs1_lot";
	public static final String VAR_GS1_BARCODE_SN = "gs1_sn";
	public static final String VAR_GS1_BARCODE_EXPIRATION = "gs1_expirationdate";
	public static final String VAR_HIBC_BARCODE_PRIMARY = "hibc_primary_parsed";
	public static final String VAR_HIBC_BARCODE_SECONDARY = "hibc_secondary_parsed";
	public static final String VAR_HIBC_BARCODE_LOT = "hibc_lot";
	public static final String VAR_HIBC_BARCODE_SN = "hibc_sn";
	public static final String VAR_HIBC_BARCODE_EXPDATE = "hibc_expdate";
	public static final String VAR_HIBC_BARCODE_ITEM = "hibc_item";
	public static final String VAR_PROMPT_CHOICE = "prompt_choice";
	public static final String VAR_PROMPT_WITH_FILTER_CHOICE = "prompt_filter_choice";
	public static final String VAR_PROMPT_DATE = "prompt_date";
	public static final String VAR_PROMPT_TEXT_BUTTON = "prompt_text_button";
	public static final String VAR_PROMPT_NUM = "prompt_num";
	public static final String VAR_PROMPT_TEXT = "prompt_text";
	public static final String VAR_PROMPT_MESSAGE = "prompt_message";
	public static final String VAR_PROMPT_TEXT_MANUAL = "prompt_text_manual";
	public static final String VAR_PROMPT_PICKED = "prompt_picked";
	public static final String VAR_PROMPT_SCSPO_SCAN = "prompt_scspo_scan";
	public static final String VAR_PROMPT_SCSPO_BAD_LABEL = "prompt_scspo_bad_label";
	public static final String VAR_PROMPT_SCSPO_LEVEL = "prompt_scspo_level";
	public static final String VAR_PROMPT_SCSPO_QTY = "prompt_scspo_qty";
	public static final String VAR_PROMPT_SCSPO_UOM = "prompt_scspo_uom";
	public static final String VAR_PROMPT_SCSPO_CORRECT_UOM = "prompt_scspo_correct_uom";
	public static final String VAR_PROMPT_SCSPO_WRONG_UOM = "prompt_scspo_wrong_uom";
	public static final String VAR_PROMPT_SCSPO_DESC = "prompt_scspo_desc";
	public static final String VAR_PROMPT_SCSPO_WRONG_DESC = "prompt_scspo_wrong_desc";
	public static final String VAR_PROMPT_SCSPO_INV = "prompt_scspo_inv";
	public static final String VAR_PROMPT_SCSPO_RESULT = "prompt_scspo_result";
	public static final String VAR_PROMPT_SCSPO_PASSW = "prompt_scspo_passw";
	public static final String VAR_PROMPT_SCSPO_TEAM = "prompt_scspo_team";
	public static final String VAR_PROMPT_DIFF_SCAN = "prompt_diff_scan";
	public static final String VAR_PROMPT_NUM_SCAN = "prompt_num_scan";
	/**
	 * Lookups are case-sensitive, so mixed-case keys such as "UserData" and "EPC" must be written
	 * exactly as declared.
	 */
	public static final String VAR_UD = "UserData";
	public static final String VAR_EPC = "EPC";
	public static final String VAR_RSSI = "RSSI";
	public static final String VAR_BATT_LEVEL = "batt_level";
	/**
	 * setAntenna stores its value under this key.
	 */
	public static final String VAR_ANTENNA = "antenna";
	public static final String VAR_TID = "TID";
	public static final String VAR_UTIDU = "UTIDU";
	public static final String VAR_LIFEVEST_INSERVICE = "lifevest_inservicesate";
	public static final String VAR_LIFEVEST_LOCNUM = "lifevest_locnum";
	public static final String VAR_LIFEVEST_LOCNAME = "lifevest_locname";
	public static final String VAR_LIFEVEST_DRILL = "lifevest_drilldate"; 
	public static final String VAR_LIFEVEST_CLASS = "lifevest_classification";
	public static final String VAR_LIFEVEST_LIGHT = "lifevest_light";
	public static final String VAR_LIFEVEST_LASTNAME = "lifevest_lastname";
	public static final String VAR_LIFEVEST_FIRSTNAME = "lifevest_firstname";
	public static final String VAR_LIFEVEST_WHISTLECOND = "lifevest_whistlecond";
	public static final String VAR_LIFEVEST_GENERALCOND = "lifevest_generalcond";
	public static final String VAR_LIFEVEST_BELTS_CLIPS = "lifevest_belts_clips";
	public static final String VAR_VIN_MADE_IN = "vin_made_in"; 
	public static final String VAR_VIN_MAKE = "vin_make"; 
	public static final String VAR_VIN_MODEL = "vin_model"; 
	public static final String VAR_VIN_YEAR = "vin_year"; 
	public static final String VAR_VIN_CONDITION = "vin_condition"; 
	public static final String VAR_VIN_TRIM = "vin_trim"; 

}
