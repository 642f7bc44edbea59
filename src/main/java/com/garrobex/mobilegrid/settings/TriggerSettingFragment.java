/*
 * Shows a settings screen where hardware keys are assigned to triggers (camera, one or two scan
 * triggers and three command triggers), and stores the choices in shared preferences. Choices live
 * in string and boolean fields: loadPreferences fills them in onCreate, the dialogs change them,
 * and savePreferences writes them back on pause and on a valid back press. Tapping a trigger opens
 * a list of free key names from the application's trigger key map. On devices with a built-in
 * scanner, picking a key for a scan trigger is followed by a second dialog that picks the trigger
 * type. Custom keys are captured by the dialog's key listener or by a local broadcast, then named
 * and added to the same key map.
 */
package com.garrobex.mobilegrid.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.MobileGridApp;
import com.garrobex.mobilegrid.R;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosted only by TriggerSettingActivity, since onViewCreated casts the activity to that type to
 * register the back-press hook.
 */
public class TriggerSettingFragment extends PreferenceFragmentCompat
		implements TriggerSettingActivity.OnBackPressedListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Display labels offered in the trigger-type dialog and stored as scan-type values; they are
	 * compared as plain strings, so changing one changes what earlier saved settings match.
	 */
	public static final String TYPE_TRIGGER_NB801_BARCODE = "dChamp® MT8-B Barcode";
	public static final String TYPE_TRIGGER_NB801_UHF = "idChamp® MT8-B UHF";
	public static final String TYPE_TRIGGER_C5100_BARCODE = "idChamp® C5100 UHF";
	public static final String TYPE_TRIGGER_C5100_UHF ="idChamp® C5100 UHF";
	/**
	 * Label of the entry that unassigns a trigger; isKeyFree always lists it, and the long-click
	 * handler never offers it for deletion.
	 */
	public static final String DISABLE = "Disable";
	public static final String VOLUME_UP = "Volume UP";
	public static final String VOLUME_DOWN = "Volume Down";
	public static final String TYPE_TRIGGER_R1115_UHF ="idChamp® MT8-A UHF" ;
	public static final String TYPE_TRIGGER_R1115_BARCODE = "idChamp® MT8-A Barcode";
	public static final String TYPE_TRIGGER_R1102_BARCODE = "idChamp® MP5 Barcode";
	public static final String TYPE_TRIGGER_R1102_UHF = "idChamp® MP5 UHF";
	public static final String TYPE_TRIGGER_BLUETOOTH ="Bluetooth" ;
	public static final String TYPE_TRIGGER_A9_UHF = "idChamp® A9 UHF";
	public static final String TYPE_TRIGGER_A9_BARCODE = "idChamp® A9 Barcode";
	/**
	 * Key under which the trigger key map holds the name used as the default for any trigger that
	 * has no saved key; loadPreferences looks up the string "-1".
	 */
	public static final int DISABLE_KEY_CODE = -1;
	/**
	 * List preference for the trigger read mode; onCreate gives it the first configured value when
	 * it has none.
	 */
	ListPreference ListDoTriggerWhilePress;
	EditTextPreference prefValueCmd1;
	EditTextPreference prefValueCmd2;
	EditTextPreference prefValueCmd3;
	SwitchPreference prefSrLf1;
	SwitchPreference prefSrLf2;
	SwitchPreference prefSrLf3;
	SwitchPreference prefIsHexCmd1;
	SwitchPreference prefIsHexCmd2;
	SwitchPreference prefIsHexCmd3;


	/**
	 * Command texts; before each save they are read again from the command edit preferences, so
	 * these copies matter only between load and save.
	 */
	private String strCommand1 = "";
	private String strCommand2 = "";
	private String strCommand3 = "";
	/**
	 * Key names currently given to each trigger; isKeyFree reads all six, so a key taken by one
	 * trigger is hidden from every trigger's list.
	 */
	private String strTriggerCamera = "";
	private String strTriggerScan1 = "";
	private String strTriggerScan2 = "";
	/**
	 * Trigger type chosen for each scan trigger, shown in the scan preference titles.
	 */
	private String strTriggerScanType1 = "";
	private String strTriggerScanType2 = "";
	private String strTrigger2 = "";
	private String strTrigger3 = "";
	private String strTrigger4 = "";
	/**
	 * Mirror the three hex switches through their change listeners, so doBack can check hex syntax
	 * against the current switch state.
	 */
	private boolean bTrigger2Hex = false;
	private boolean bTrigger3Hex = false;
	private boolean bTrigger4Hex = false;
	/**
	 * Set when a real key (not DISABLE) is picked and consumed by showTriggerTypeDialog, so the
	 * type dialog follows only a real pick and opens at most once per pick.
	 */
	boolean bNeedToShowDialogTypeOfTrigger;

	iSdmHandler sdmHandler;

	//	switch to trigger type
	Preference triggerScan1;
	Preference triggerScan2;
	/**
	 * Set to the custom key-code dialog when it is built.
	 */
	AlertDialog alert;
	/**
	 * Input of the custom key-code dialog; set when that dialog is built and cleared by its OK
	 * button, and the key receiver does nothing while it is null.
	 */
	EditText keyCodeEdit = null;

	/**
	 * super.onCreate must run first because it calls onCreatePreferences, which inflates the
	 * screen; loadPreferences must run before the summaries below are set from the loaded fields.
	 */
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		loadPreferences();

		// Result code 0 is Activity.RESULT_CANCELED.
		getActivity().setResult(0);

		// Each trigger preference shows its current key as summary and sends clicks to onClick,
		// which opens the key list for that preference.
		triggerScan1 = findPreference("pref_trigger_scan1");
		triggerScan1.setSummary(strTriggerScan1);
		triggerScan1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p){
				onClick(p);
				return true;
			}
		});
		triggerScan2 = findPreference("pref_trigger_scan2");
		triggerScan2.setSummary(strTriggerScan2);
		triggerScan2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p){
				onClick(p);
				return true;
			}
		});
		Preference pref = findPreference("pref_trigger_camera");
		pref.setSummary(strTriggerCamera);
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p){
				onClick(p);
				return true;
			}
		});

		prefSrLf1 = findPreference("pref_cmd1_cr_lf");
		prefSrLf2 = findPreference("pref_cmd2_cr_lf");
		prefSrLf3 = findPreference("pref_cmd3_cr_lf");

		pref = findPreference("pref_trigger_cmd1");
		pref.setSummary(strTrigger2);
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p){
				onClick(p);
				return true;
			}
		});
		pref = findPreference("pref_trigger_cmd2");
		pref.setSummary(strTrigger3);
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p){
				onClick(p);
				return true;
			}
		});
		pref = findPreference("pref_trigger_cmd3");
		pref.setSummary(strTrigger4);
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p){
				onClick(p);
				return true;
			}
		});

		// Each switch starts from the loaded flag; returning true lets the preference store the
		// new value as well.
		prefIsHexCmd1 = findPreference("pref_cmd1_as_hex");
		prefIsHexCmd1.setChecked(bTrigger2Hex);
		prefIsHexCmd1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference p, Object v) {
				bTrigger2Hex = (boolean)v;
				return true;
			}
		});

		prefIsHexCmd2 = findPreference("pref_cmd2_as_hex");
		prefIsHexCmd2.setChecked(bTrigger3Hex);
		prefIsHexCmd2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference p, Object v) {
				bTrigger3Hex = (boolean)v;
				return true;
			}
		});

		prefIsHexCmd3 = findPreference("pref_cmd3_as_hex");
		prefIsHexCmd3.setChecked(bTrigger4Hex);
		prefIsHexCmd3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference p, Object v) {
				bTrigger4Hex = (boolean)v;
				return true;
			}
		});

		prefValueCmd1 = findPreference("pref_cmd1_value");
		prefValueCmd1.setSummary(strCommand1);
		prefValueCmd2 = findPreference("pref_cmd2_value");
		prefValueCmd2.setSummary(strCommand2);
		prefValueCmd3 = findPreference("pref_cmd3_value");
		prefValueCmd3.setSummary(strCommand3);

		// When the read mode is unset or empty, the first entry of const_read_mode_value is
		// stored, so the summary always shows a real entry.
		ListDoTriggerWhilePress = findPreference("cmode_trigger_mode");
		String sValue = ListDoTriggerWhilePress.getValue();
		if( sValue == null || sValue.length() == 0 ){
			List<String> lstValues = Arrays.asList(getResources().getStringArray(R.array.const_read_mode_value));
			sValue = lstValues.get(0);
			ListDoTriggerWhilePress.setValue(sValue);
		}
		updatePrefSummary(ListDoTriggerWhilePress);

		sdmHandler = SdmSingleton.getInstance();

		// remove trigger scan2 if it's no internal module
		if (sdmHandler.isCurrentDeviceHasBuiltInScanner()) {
			TriggerTypes = prepareItemsTriggerType();
			triggerScan1.setTitle(String.format("Trigger Scan\n[Type: %s]", strTriggerScanType1));
			triggerScan2.setTitle(String.format("Trigger Scan\n[Type: %s]", strTriggerScanType2));
			} else { //no internal module then
			// Without a built-in scanner only one scan trigger remains on screen; strTriggerScan2
			// is still loaded and saved.
			PreferenceCategory preferenceCategory = (PreferenceCategory)findPreference("trigger_settings");
			preferenceCategory.removePreference(triggerScan2);
			}

	}

    /**
     * Inflates preference_trigger; the rootKey argument is passed through so a sub-screen can be
     * shown.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.preference_trigger, s);
    }

    /**
     * Only list preferences get a summary here, namely the label of the selected entry; other
     * types and null are skipped by the instanceof check.
     */
    private void updatePrefSummary(Preference p) {
		if( p instanceof ListPreference ){
			ListPreference listPref = (ListPreference) p;
			p.setSummary(listPref.getEntry());
		}
	}

	/**
	 * The toast is skipped for the camera trigger and on one device model found through
	 * Build.MODEL; the key list opens in every case.
	 */
	public void onClick(Preference p) {
		if (!p.getKey().equals("pref_trigger_camera") && !Build.MODEL.contains("PDT-90P")) {
			Toast.makeText(getActivity(), "Trigger key will trigger first connected device", Toast.LENGTH_LONG).show();
		}
		openDialog(p);
	}

	String[] TriggerTypes;
	/**
	 * Lists the free keys, stores the picked name in the field that matches the preference key and
	 * shows it as summary; on built-in-scanner devices a scan-trigger pick then leads to the
	 * trigger-type dialog.
	 */
	private void openDialog( Preference preferef) {

		String[] items = prepareItems();
		MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(getActivity());
		mBuilder.setTitle("Choose a key");


		mBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface di, int itemIndex) {
				String clickedItem = items[itemIndex].toString();
				// DISABLE does not arm the type dialog, so unassigning a scan trigger asks for no
				// type.
				if(!clickedItem.equals(DISABLE)){
					bNeedToShowDialogTypeOfTrigger = true;

				}
				if( preferef.getKey().equals("pref_trigger_camera") ){
					strTriggerCamera = clickedItem;
				}
				else if( preferef.getKey().equals("pref_trigger_scan1") ) {
					strTriggerScan1 = clickedItem;
				} else if( preferef.getKey().equals("pref_trigger_scan2") ) {
					strTriggerScan2 = clickedItem;
				} else if( preferef.getKey().equals("pref_trigger_cmd1") ) {
					strTrigger2 = clickedItem;
				} else if( preferef.getKey().equals("pref_trigger_cmd2") ) {
					strTrigger3 = clickedItem;
				} else if( preferef.getKey().equals("pref_trigger_cmd3") ) {
					strTrigger4 = clickedItem;
				}
				preferef.setSummary(clickedItem);

			}
		});
		// Cancelling a dialog also dismisses it, so both listeners can fire for one close;
		// showTriggerTypeDialog clears the flag on its first call, so the second call returns at
		// once.
		if(sdmHandler.isCurrentDeviceHasBuiltInScanner() && (preferef.getKey().equals("pref_trigger_scan1") || preferef.getKey().equals("pref_trigger_scan2"))){
			mBuilder.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					showTriggerTypeDialog(preferef.getKey());
				}
			});
			mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showTriggerTypeDialog(preferef.getKey());
				}
			});
		}
		AlertDialog ad = mBuilder.create();
		// The long-click listener is attached in onShow, after the list view of the shown dialog
		// is in place.
		ad.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				ad.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// DISABLE and the two volume entries cannot be deleted. The flag is
						// cleared so that closing the list after a delete does not open the type
						// dialog.
						if( !items[position].equals(DISABLE)
								&& !items[position].equals(VOLUME_DOWN)
								&& !items[position].equals(VOLUME_UP) ) {
							bNeedToShowDialogTypeOfTrigger = false;
							showRemoveKeyDialog(items[position], ad);
						}
						return true;
					}
				});
			}
		});
		ad.show();

	}

	/**
	 * On Delete the key is removed from the key map, and both the confirmation and the key list
	 * are closed; the list is not rebuilt, so openDialog must run again to show the new set.
	 */
	private void showRemoveKeyDialog(String name, AlertDialog ad) {
		prepareItems();
		MaterialAlertDialogBuilder builderDialog = new MaterialAlertDialogBuilder(getActivity());
		builderDialog.setTitle("Do you want to delete this key ( " +  name + " )" );
		builderDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener( ) {
			@Override
			public void onClick(DialogInterface di, int which) {
				removeTriggerKey(name);
				di.dismiss();
				ad.dismiss();
			}
		} );
		builderDialog.setNegativeButton("Cancel",null);
		AlertDialog builderDialogAlert = builderDialog.create();
		builderDialogAlert.show();


	}


	/**
	 * The listener is active only while the screen is in the foreground, keeping edit and list
	 * summaries in step with stored values.
	 */
	@Override
	public void onResume(){
		super.onResume();
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	public void onPause(){
		super.onPause();
		// Unregister the listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Saving on pause keeps the picks even when the screen is left without doBack, so hex
		// commands can be stored unchecked on that path.
		savePreferences();
	}

	/**
	 * Maps the display name back to its key code through the key map, then lets the application
	 * remove that entry; returns the application's result.
	 */
	private boolean removeTriggerKey(String name) {
		String sKeyCode = getKeyCodeByName(name);
		boolean b = ((MobileGridApp)getActivity().getApplication()).removeTriggerKey(sKeyCode);
		return b;
	}

	/**
	 * Returns the names of the key map whose key is free; the order follows HashMap iteration. A
	 * preference's own current key is also left out, since isKeyFree checks every trigger field.
	 * For example, if scan trigger 1 holds "F1", no list shows "F1" until it is unassigned.
	 */
	private String[] prepareItems() {
		HashMap<String,String> keyMap = ((MobileGridApp)getActivity().getApplication()).loadTriggerKeyMap();
		ArrayList<String> lstItems = new ArrayList<String>();
		for( Map.Entry<String,String> entry : keyMap.entrySet() ) {
			String keyName = entry.getValue();
			if( isKeyFree(keyName) ){
				lstItems.add(keyName);
			}
		}
		String[] items = lstItems.toArray(new String[lstItems.size()]);
		return items;
	}
	/**
	 * Without a built-in scanner only Bluetooth is offered. Otherwise the first model substring
	 * that matches picks a list of Bluetooth plus that model's types, and a model matching none
	 * yields null.
	 */
	private String[] prepareItemsTriggerType() {
		String[] items_result;
		if(sdmHandler.isCurrentDeviceHasBuiltInScanner() == false){
			items_result = new String[] {TYPE_TRIGGER_BLUETOOTH};
			return items_result;
		}
		items_result = new String[] {TYPE_TRIGGER_BLUETOOTH,"Built-in " };
		if(Build.MODEL.contains("CipherLab RS30")){
			items_result = new String[] {TYPE_TRIGGER_BLUETOOTH,"Built-in RS30" };
		}
		else if(Build.MODEL.contains("Juno_T41")){
			items_result = new String[] {TYPE_TRIGGER_BLUETOOTH,"Built-in T41" };
		}
		else if(Build.MODEL.contains("XC1003")){
			items_result = new String[] {TYPE_TRIGGER_BLUETOOTH,"Built-in XC1003" };
		}
		else if(Build.MODEL.contains("H450")){
			items_result = new String[] {TYPE_TRIGGER_BLUETOOTH,"Built-in H450" };
		}
		else if(Build.MODEL.contains("XG200")){
			items_result = new String[] {TYPE_TRIGGER_BLUETOOTH,"Built-in XG200" };
		}
		else if(Build.MODEL.contains("PDT-90P")){
			items_result = new String[] {TYPE_TRIGGER_BLUETOOTH,TYPE_TRIGGER_A9_BARCODE,TYPE_TRIGGER_A9_UHF};
		} else if (Build.MODEL.contains("SG7100")) {
			items_result = new String[] {TYPE_TRIGGER_BLUETOOTH,TYPE_TRIGGER_R1102_UHF,TYPE_TRIGGER_R1102_BARCODE};
		} else if (Build.MODEL.contains("SG8108")) {
			items_result = new String[] {TYPE_TRIGGER_BLUETOOTH,TYPE_TRIGGER_R1115_UHF,TYPE_TRIGGER_R1115_BARCODE};
		} else if (Build.MODEL.contains("C5100")) {
			items_result = new String[] {TYPE_TRIGGER_BLUETOOTH,TYPE_TRIGGER_C5100_UHF,TYPE_TRIGGER_C5100_BARCODE};
		}else if (Build.MODEL.contains("ax6753_66_sh_n")) {
			items_result = new String[] {TYPE_TRIGGER_BLUETOOTH,TYPE_TRIGGER_NB801_UHF,TYPE_TRIGGER_NB801_BARCODE};
		}
		else return null;
		return items_result;
	}

	/**
	 * Runs only when a real key pick armed the flag; the flag is cleared at once so a second
	 * dismissal callback shows nothing.
	 */
	void showTriggerTypeDialog( String strKey){

		if(bNeedToShowDialogTypeOfTrigger == false)return;
		bNeedToShowDialogTypeOfTrigger = false;
		MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(getActivity());
		mBuilder.setTitle("Choose a type of Trigger");
		mBuilder.setItems(TriggerTypes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface di, int itemIndex) {
				String clickedItem = TriggerTypes[itemIndex].toString();

				// The choice goes to the scan trigger that opened the key list and is shown in its
				// title; Cancel leaves the type unchanged.
				if (strKey.equals("pref_trigger_scan1")) {
					strTriggerScanType1 = clickedItem;
					triggerScan1.setTitle(String.format("Trigger Scan\n[Type: %s]", strTriggerScanType1));
				}
				else if (strKey.equals("pref_trigger_scan2")) {
					strTriggerScanType2 = clickedItem;
					triggerScan2.setTitle(String.format("Trigger Scan\n[Type: %s]", strTriggerScanType2));
				}
				di.dismiss();
			}
		});
		mBuilder.setNegativeButton("Cancel",null);
		mBuilder.create().show();
	}
	/**
	 * Reverse lookup of the key map: returns the key of the first entry whose value equals the
	 * name, or null if none does. openEnterNameForKeyDialog rejects duplicate names, so names
	 * added there match one entry.
	 */
	private String getKeyCodeByName(String name) {
		HashMap<String,String> keyMap = ((MobileGridApp)getActivity().getApplication()).loadTriggerKeyMap();
		for( Map.Entry<String,String> entry : keyMap.entrySet() ){
			if(name.equals(entry.getValue()) ){
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Registers this fragment so the activity's back press runs doBack and not a plain finish.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((TriggerSettingActivity) getActivity()).setOnBackPressedListener(this);
	}

	/**
	 * For each command whose hex switch is on, non-empty text must convert through
	 * MobileGrid.commandAsHex; null means rejected. The first failure shows a toast and returns,
	 * leaving the screen open. Empty text always passes. Only when all pass are settings saved and
	 * the activity finished.
	 */
	@Override
	public void doBack() {
		strCommand1 = prefValueCmd1.getText();
		strCommand2 = prefValueCmd2.getText();
		strCommand3 = prefValueCmd3.getText();
		if( bTrigger2Hex ) {
			if( strCommand1.length() > 0 && MobileGrid.commandAsHex(strCommand1) == null ){
				Toast.makeText(getActivity(), "Command 1 has wrong symbols.\nPlease check it.", Toast.LENGTH_LONG).show();
				return;
			}
		}
		if( bTrigger3Hex ) {
			if( strCommand2.length() > 0 && MobileGrid.commandAsHex(strCommand2) == null ){
				Toast.makeText(getActivity(), "Command 2 has wrong symbols.\nPlease check it.", Toast.LENGTH_LONG).show();
				return;
			}
		}
		if( bTrigger4Hex ) {
			if( strCommand3.length() > 0 && MobileGrid.commandAsHex(strCommand3) == null ){
				Toast.makeText(getActivity(), "Command 3 has wrong symbols.\nPlease check it.", Toast.LENGTH_LONG).show();
				return;
			}
		}

		savePreferences();
		getActivity().finish();
	}

	/**
	 * Keys with no preference on screen give null, which both instanceof checks pass over, so such
	 * keys change no summary.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Preference pref = findPreference(key);

		if( pref instanceof EditTextPreference ){
			EditTextPreference editTextPref = (EditTextPreference) pref;
			pref.setSummary(editTextPref.getText());
		}
		updatePrefSummary(pref);

	}

	/**
	 * Shows a one-button dialog with the app icon and the given title and message.
	 */
	private void showAlert( String sTitle, String sMessage ){
		MaterialAlertDialogBuilder builderDialog = new MaterialAlertDialogBuilder(getActivity());
		builderDialog.setTitle( sTitle );
		builderDialog.setIcon(R.mipmap.ic_launcher);
		builderDialog.setMessage( sMessage );
		builderDialog.setPositiveButton("OK",null);
		builderDialog.show();
	}

	/**
	 * A key is free when it is DISABLE or when no trigger field holds the same text; the
	 * comparison is case-sensitive.
	 */
	private boolean isKeyFree( String sKey ){
		if( sKey.equals(DISABLE) ){
			return true;
		}
		if( strTriggerScan1.contentEquals(sKey)
			|| strTriggerScan2.contentEquals(sKey)
				|| strTrigger2.contentEquals(sKey)
					|| strTrigger3.contentEquals(sKey)
						|| strTrigger4.contentEquals(sKey)
							|| strTriggerCamera.contentEquals(sKey) ){
			return false;
		}

		return true;
	}

	/**
	 * Key fields default to the name stored under DISABLE_KEY_CODE; command and hex fields default
	 * to their current values, which are empty and false when the screen opens.
	 */
	public void loadPreferences() {
		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		HashMap<String,String> keyMap = ((MobileGridApp)getActivity().getApplication()).loadTriggerKeyMap();

		strTriggerCamera = prefs.getString("triggerCam_key", keyMap.get(String.valueOf(DISABLE_KEY_CODE)));
		strTriggerScan1 = prefs.getString("triggerScan1_key", keyMap.get(String.valueOf(DISABLE_KEY_CODE)));
		strTriggerScan2 = prefs.getString("triggerScan2_key", keyMap.get(String.valueOf(DISABLE_KEY_CODE)));

		strTrigger2 = prefs.getString("trigger2_key", keyMap.get(String.valueOf(DISABLE_KEY_CODE)));
		strTrigger3 = prefs.getString("trigger3_key", keyMap.get(String.valueOf(DISABLE_KEY_CODE)));
		strTrigger4 = prefs.getString("trigger4_key", keyMap.get(String.valueOf(DISABLE_KEY_CODE)));

		strCommand1 = prefs.getString("trigger2_command", strCommand1);
		strCommand2 = prefs.getString("trigger3_command", strCommand2);
		strCommand3 = prefs.getString("trigger4_command", strCommand3);
		bTrigger2Hex = prefs.getBoolean("trigger2_hex", bTrigger2Hex);
		bTrigger3Hex = prefs.getBoolean("trigger3_hex", bTrigger3Hex);
		bTrigger4Hex = prefs.getBoolean("trigger4_hex", bTrigger4Hex);
		// later matches take precedence over earlier ones
		String sDefDev;
		// Default type for scan trigger 1 follows the device model; scan trigger 2 always defaults
		// to Bluetooth.
		sDefDev = "Bluetooth";
		if( Build.MODEL.contains("PDT-90P") ){
			sDefDev = TYPE_TRIGGER_A9_BARCODE;
		}
		if (Build.MODEL.contains("SG7100")) {
			sDefDev = TYPE_TRIGGER_R1102_UHF;
		}
		if (Build.MODEL.contains("SG8108")) {
			sDefDev = TYPE_TRIGGER_R1115_UHF;
		}
		if (Build.MODEL.contains("Juno_T41")) {
			sDefDev = "Built-in T41";
		}
		if (Build.MODEL.contains("XC1003")) {
			sDefDev = "Built-in XC1003" ;
		}
		if (Build.MODEL.contains("CipherLab RS30")) {
			sDefDev = "Built-in RS30";
		}
		if (Build.MODEL.contains("H450")) {
			sDefDev = "Built-in H450";
		}
		if (Build.MODEL.contains("XG200")) {
			sDefDev = "Built-in XG200";
		}
		if (Build.MODEL.contains("ax6753_66_sh_n")) {
			sDefDev = "idChamp® MT8-B UHF";
		}
		if (Build.MODEL.contains("C5100")) {
			sDefDev = "idChamp® C5100 UHF";
		}
		// Saved scan types win over the model default, so a saved value is kept even when it is
		// not in this device's TriggerTypes.
		strTriggerScanType1 = prefs.getString("triggerScanType1_key", sDefDev);
		strTriggerScanType2 = prefs.getString("triggerScanType2_key", "Bluetooth");
	}

	/**
	 * Writes every trigger field with commit, which writes synchronously so the values are on disk
	 * before doBack finishes the activity.
	 */
	public void savePreferences(){
		SharedPreferences.Editor edit = getPreferenceManager().getSharedPreferences().edit();

		edit.putString("triggerCam_key", strTriggerCamera);
		edit.putString("triggerScan1_key", strTriggerScan1);
		edit.putString("triggerScan2_key", strTriggerScan2);
		edit.putString("trigger2_key", strTrigger2);
		edit.putString("trigger3_key", strTrigger3);
		edit.putString("trigger4_key", strTrigger4);

		// Commands are read again from the edit preferences so the saved text matches what the
		// user last entered.
		strCommand1 = prefValueCmd1.getText();
		strCommand2 = prefValueCmd2.getText();
		strCommand3 = prefValueCmd3.getText();
		edit.putString("trigger2_command", strCommand1);
		edit.putString("trigger3_command", strCommand2);
		edit.putString("trigger4_command", strCommand3);
		edit.putBoolean("trigger2_hex", bTrigger2Hex);
		edit.putBoolean("trigger3_hex", bTrigger3Hex);
		edit.putBoolean("trigger4_hex", bTrigger4Hex);

		edit.putString("triggerScanType1_key", strTriggerScanType1);
		edit.putString("triggerScanType2_key", strTriggerScanType2);

		edit.commit();
	}

	/**
	 * Captures a new key code either from key events that reach the dialog or from
	 * "EVENT_R1102_KEY" local broadcasts; the receiver is registered here and unregistered when
	 * the dialog is dismissed.
	 */
	void showGetCustomKeyCode(){
		MaterialAlertDialogBuilder builderDailog = new MaterialAlertDialogBuilder(getActivity());
		builderDailog.setTitle("Assign new key code");
		builderDailog.setMessage("Please press desired key");
		keyCodeEdit = new EditText(getActivity());
		// Not focusable, so key presses go to the dialog's key listener and are not typed into the
		// field.
		keyCodeEdit.setFocusable(false);
		builderDailog.setView(keyCodeEdit);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(R1102_KeyReceiver, new IntentFilter("EVENT_R1102_KEY"));



		builderDailog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface di, int which){
				// With no captured code OK does nothing; with one it asks for a name for that
				// code.
				if(!TextUtils.isEmpty(keyCodeEdit.getText())){
					openEnterNameForKeyDialog(keyCodeEdit.getText().toString());
				}
				keyCodeEdit = null;
			}
		});
		builderDailog.setNegativeButton("Cancel",null);
		builderDailog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface di, int keyCode, KeyEvent event){
				// Codes already in the key map are refused with a toast; the listener returns true
				// for every key, so all key events are consumed.
				HashMap<String,String> keyMap = ((MobileGridApp)getActivity().getApplication()).loadTriggerKeyMap();
				if( ! keyMap.containsKey(String.valueOf(keyCode))) {
					keyCodeEdit.setText(String.valueOf(keyCode));
				}
				else{
					Toast.makeText(getActivity(), "This key already in the list", Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
		builderDailog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(R1102_KeyReceiver);
			}
		});
		alert = builderDailog.create();
		builderDailog.show();
	}

	/********************************** new key name for key code  *****************************/
	private void openEnterNameForKeyDialog(String KeyCode){
		MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(getActivity());
		mBuilder.setMessage("Please type name for this key");
		final EditText keyCodeName = new EditText(getActivity());
		mBuilder.setView(keyCodeName);

		mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener( ) {
			@Override
			public void onClick(DialogInterface di, int which){
				if( !TextUtils.isEmpty(keyCodeName.getText()) ){
					HashMap<String,String> keyMap = ((MobileGridApp)getActivity().getApplication()).loadTriggerKeyMap();
					if ( ! keyMap.containsValue(keyCodeName.getText().toString()))  {
						keyMap.put(String.valueOf(KeyCode),keyCodeName.getText().toString());
						((MobileGridApp)getActivity().getApplication()).saveTriggerKeyMap(keyMap);
					}
					else{
						Toast.makeText(getActivity(), "This key name match another name. Please enter new name", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		mBuilder.setNegativeButton("Cancel", null);
		mBuilder.show();
	}

	// receives key codes broadcast while a custom key is being assigned
	private  BroadcastReceiver R1102_KeyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, and 0 is ignored, so only real codes fill the field.
			int keyCode = intent.getIntExtra("key",0);
			MobileGrid.gLogger.putt("R1102_KeyReceiver: keyCode=%d\n", keyCode);
			// Broadcasts that arrive after OK has cleared the field are dropped.
			if (keyCodeEdit != null) {
				if (keyCode != 0) {
					HashMap<String, String> keyMap = ((MobileGridApp) getActivity().getApplication()).loadTriggerKeyMap();
					if (!keyMap.containsKey(String.valueOf(keyCode))) {
						keyCodeEdit.setText(String.valueOf(keyCode));
					} else {
						Toast.makeText(getActivity(), "This key already in the list", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	};
}
