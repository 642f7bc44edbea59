/*
 * Builds the common scanner settings screen from an XML preference resource and wires its entries
 * to explanatory dialogs, the system ringtone picker and the notification channel settings. Sound
 * choices travel as URI strings: the picker or a "Set default" dialog produces a URI, the
 * ringtone's title becomes the entry summary, and saveSoundFileName stores the URI in the default
 * shared preferences under the matching key. onCreate reads the stored URIs into fields that
 * decide whether switching a sound on must first ask for a file. onResume registers this fragment
 * for preference changes, rebuilds the filter and scan-modification summaries and, on API 26+,
 * reads the out-of-range notification channel back into the screen; onStop removes the listener.
 */
package com.garrobex.serialdevicemanager.settings;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.garrobex.genuine.ScannerTypeDetector;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.SioLLRP;
import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.DataFilterSingleton;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmCommonParams;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.settings.filtertablemanager.FilterMode;
import com.garrobex.serialdevicemanager.utilssio.UtilsSDM;

import java.util.ArrayList;

public class CommonSettingsFragmentSDM extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private CheckBoxPreference soundOnScanPref;
	private Preference soundFileOnScanPref;
	/**
	 * Scan sound URI as read in onCreate; an empty value makes switching soundOnScanPref on open
	 * the sound chooser first.
	 */
	String soundFileOnScanUri;
	private CheckBoxPreference soundOnScanPresentPref;
	private Preference soundFileOnScanPresentPref;
	/**
	 * Card-present sound URI as read in onCreate; an empty value makes switching
	 * soundOnScanPresentPref on prompt for a sound.
	 */
	String soundFileOnScanPresentUri;
	private CheckBoxPreference alarmOutOfRangeSoundPref;
	private CheckBoxPreference alarmOutOfRangePref;
	private CheckBoxPreference alarmOutOfRangeVibratePref;
	private CheckBoxPreference scanAndConnectLastDevicePref;
	private CheckBoxPreference enableBattPref;

	/**
	 * Entries whose summaries updateSummaries rebuilds; both are found in onCreate, which must run
	 * before onResume uses them.
	 */
	Preference filterPref, scanModificationPref;
	/**
	 * These keys must match the keys in the XML resource, since both findPreference and the stored
	 * values are looked up by them.
	 */
	public static String soundOnScanKey = "pref_sound_on_scan";
	public static String soundFileOnScanKey = "pref_sound_file_on_scan_sdm";
	public static String vibrateOnScanKey = "pref_vibrate_on_scan";
	public static String soundOnScanPresentKey = "pref_sound_on_scan_present";
	public static String soundFileOnScanPresentKey = "pref_sound_file_on_scan_present_sdm";
	public static String alarmOutOfRangeSoundEnableKey = "pref_alarm_out_of_range_sound_enable";
	public static String alarmOutOfRangeSoundKey = "pref_alarm_out_of_range_sound";
	public static String alarmOutOfRangeVibrateKey = "pref_alarm_out_of_range_vibrate";
	public static String alarmOutOfRangeKey = "pref_alarm_out_of_range";
	public static String scanAndConnectLastDeviceKey = "pref_scan_and_connect_last_device";
	public static String enableBattKey = "pref_enable_batt";

	public void noOp() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Load resource
		addPreferencesFromResource(R.xml.common_scanners_pref_sdm);
		// Each found entry is cast and then used without a null check, so every key here must
		// exist in common_scanners_pref_sdm.
		soundOnScanPref = (CheckBoxPreference) findPreference(soundOnScanKey);
		soundFileOnScanPref = findPreference(soundFileOnScanKey);
		soundOnScanPresentPref = (CheckBoxPreference) findPreference(soundOnScanPresentKey);
		soundFileOnScanPresentPref = findPreference(soundFileOnScanPresentKey);
		alarmOutOfRangeSoundPref = (CheckBoxPreference) findPreference(alarmOutOfRangeSoundEnableKey);
		alarmOutOfRangePref = (CheckBoxPreference) findPreference(alarmOutOfRangeKey);
		alarmOutOfRangeVibratePref = (CheckBoxPreference) findPreference(alarmOutOfRangeVibrateKey);
		scanAndConnectLastDevicePref = (CheckBoxPreference) findPreference(scanAndConnectLastDeviceKey);
		enableBattPref = (CheckBoxPreference) findPreference(enableBattKey);
		// This is the same store that saveSoundFileName writes to, so a sound picked earlier is
		// read back here.
		SharedPreferences sharedPreferences = ((PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())));
		soundFileOnScanUri = sharedPreferences.getString(soundFileOnScanKey, "");
		// An empty string stands for "no sound chosen", and it keeps the later length() checks
		// working.
		if (soundFileOnScanUri == null) {
			soundFileOnScanUri = "";
		}
		soundFileOnScanPresentUri = sharedPreferences.getString(soundFileOnScanPresentKey, "");
		if (soundFileOnScanPresentUri == null) {
			soundFileOnScanPresentUri = "";
		}
		// When Build.MODEL contains "PDT-90P", the click offers a choice between the default file
		// and the picker; on other models it goes straight to the ringtone picker.
		soundFileOnScanPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{

			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				if (Build.MODEL.contains("PDT-90P")) {
					showSoundOnScanDialog();
				} else {
					pickRingtone(ACTIVITY_SET_RINGTONE_FOR_SCAN);
				}
				return true;
			}
		});
		// A click here always opens the picker; the card-present explanation is reached only
		// through the checkbox listener below.
		soundFileOnScanPresentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{

			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				pickRingtone(ACTIVITY_SET_RINGTONE_FOR_SCAN_PRESENT);
				return true;
			}
		});
		// Only switching the option on shows the battery note. Returning true lets the check be
		// saved, and the dialog's Cancel button unchecks it afterwards.
		scanAndConnectLastDevicePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (newValue instanceof Boolean) {
					boolean s = (Boolean) newValue;
					if (s) {
						showScanAndConnectDialog();
					}
				}
				return true;
			}
		});
		// A prompt appears only when the sound is switched on and no file was stored when onCreate
		// ran. The change is accepted either way, so the box stays checked even if the chooser is
		// dismissed.
		soundOnScanPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (newValue instanceof Boolean) {
					boolean s = (Boolean) newValue;
					if (s) {
						if (soundFileOnScanUri.length() == 0) {
							if (Build.MODEL.contains("PDT-90P")) {
								showSoundOnScanDialog();
							} else {
								pickRingtone(ACTIVITY_SET_RINGTONE_FOR_SCAN);
							}
						}
					}
				}
				return true;
			}
		});
		soundOnScanPresentPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (newValue instanceof Boolean) {
					boolean s = (Boolean) newValue;
					if (s) {
						if (soundFileOnScanPresentUri.length() == 0) {
							// Looks for any connected device whose name isIdChamp accepts; a null
							// or empty list and devices without a name all count as none found.
							ArrayList<SioDevice> deviceList = DeviceListSingleton.getInstance().getConnectedList();
							boolean bIsIdchampPresent = false;
							if ((deviceList != null) && (deviceList.size() > 0)) {
								for (SioDevice device : deviceList) {
									String devName = device.getDeviceName();
									if (devName != null) {
										if (ScannerTypeDetector.isIdChamp(devName)) {
											bIsIdchampPresent = true;
										}
									}
								}
							}
							// With no such device, the dialog first explains the card-present
							// limit before offering the picker; if one is found, the picker opens
							// directly.
							if (!bIsIdchampPresent) {
								showSoundOnScanPresentDialog();
							} else {
								pickRingtone(ACTIVITY_SET_RINGTONE_FOR_SCAN_PRESENT);
							}
						}
					}
				}
				return true;
			}
		});
		SdmHandler.gLogger.putt("CommonSettingsFragmentSDM.load pref_sound_file_on_scan_sdm=%s\n", new Object[]{soundFileOnScanUri});
		// Shows the stored ringtone's title as the summary, or clears the summary when no URI is
		// stored.
		if (soundFileOnScanUri.length() > 0) {
			Uri uriPath = Uri.parse(soundFileOnScanUri);
			Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uriPath);
			String name = r.getTitle(getActivity().getApplicationContext());
			soundFileOnScanPref.setSummary(name);
		} else {
			soundFileOnScanPref.setSummary("");
		}
		SdmHandler.gLogger.putt("CommonSettingsFragmentSDM.load strSoundOnScanPresentUri=%s\n", new Object[]{soundFileOnScanPresentUri});
		if (soundFileOnScanPresentUri.length() > 0) {
			Uri uriPath = Uri.parse(soundFileOnScanPresentUri);
			Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uriPath);
			String name = r.getTitle(getActivity().getApplicationContext());
			soundFileOnScanPresentPref.setSummary(name);
		} else {
			soundFileOnScanPresentPref.setSummary("");
		}
		// Toggling the alarm adds or removes its sound and vibrate sub-entries at once, before the
		// new value is saved.
		alarmOutOfRangePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (newValue instanceof Boolean) {
					updateOutOfRangePrefsVisibility(((Boolean) newValue).booleanValue());
				}
				return true;
			}
		});
		// Switching battery alerts on opens the low-battery channel's system settings; below API
		// 26 openNotificationSettings builds no intent and nothing opens.
		enableBattPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (newValue instanceof Boolean) {
					boolean s = (Boolean) newValue;
					if (s) {
						openNotificationSettings(NOTIFICATION_CHANNEL_SETTINGS_LOW_BATT);
					}
				}
				return true;
			}
		});
		// Switching vibration on opens the out-of-range channel settings; onResume later reads the
		// channel's vibration flag back into this box.
		alarmOutOfRangeVibratePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (newValue instanceof Boolean) {
					boolean s = (Boolean) newValue;
					if (s) {
						openNotificationSettings(NOTIFICATION_CHANNEL_SETTINGS_OUT_OF_RANGE);
					}
				}
				return true;
			}
		});
		// Matches the sub-entries' visibility to the stored alarm state each time the screen is
		// created.
		boolean alarmOutOfRange = sharedPreferences.getBoolean(alarmOutOfRangeKey, false);
		updateOutOfRangePrefsVisibility(alarmOutOfRange);
		// A stored alarm sound is shown only while its checkbox is on; otherwise the URI is
		// blanked, and the summary below is cleared.
		boolean soundOnOutOfRangeEnabled = sharedPreferences.getBoolean(alarmOutOfRangeSoundEnableKey, false);
		String alarmOutOfRangeSoundUri = sharedPreferences.getString(alarmOutOfRangeSoundKey, "");
		if (!soundOnOutOfRangeEnabled) {
			alarmOutOfRangeSoundUri = "";
		}
		// On API 26+ the alarm sound is opened in the notification channel settings; older
		// versions use the in-app dialog, which stores a URI under alarmOutOfRangeSoundKey.
		alarmOutOfRangeSoundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (newValue instanceof Boolean) {
					if (((Boolean) newValue).booleanValue()) {
						if (Build.VERSION.SDK_INT >= 26) {
							openNotificationSettings(NOTIFICATION_CHANNEL_SETTINGS_OUT_OF_RANGE);
						} else {
							showOutOfRangeRingtoneDialog();
						}
					}
				}
				return true;
			}
		});
		SdmHandler.gLogger.putt("CommonSettingsFragmentSDM.load pref_alarm_out_of_range_sound=%s\n", new Object[]{alarmOutOfRangeSoundUri});
		if (alarmOutOfRangeSoundUri.length() > 0) {
			Uri uriPath = Uri.parse(alarmOutOfRangeSoundUri);
			Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uriPath);
			String name = r.getTitle(getActivity().getApplicationContext());
			alarmOutOfRangeSoundPref.setSummary(name);
		} else {
			alarmOutOfRangeSoundPref.setSummary("");
		}
		// Both buttons open separate settings screens; their summaries are filled by
		// updateSummaries each time onResume runs.
		filterPref = findPreference("pref_filter_sdm_btn");
		filterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				openDataFilterSettings();
				return true;
			}
		});
		scanModificationPref = findPreference("pref_scan_modification_sdm_btn");
		scanModificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				openScanModificationSettings();
				return true;
			}
		});
		// The triggers option is shown only when enabled by the "bEnableTriggersOption" flag
		SdmCommonParams params = DeviceListSingleton.getInstance().getCommonParams();
		Preference triggerPref = findPreference("pref_triggers_sdm_btn");
		if (params.bEnableTriggersOption) {
			triggerPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					openTriggerSettings();
					return true;
				}
			});
		} else {
			// The "mobile_device_options" screen must contain the trigger entry; removing it there
			// hides the option.
			PreferenceScreen ps = (PreferenceScreen) findPreference("mobile_device_options");
			ps.removePreference(triggerPref);
		}
	}

	private void openTriggerSettings()
	{
		Intent intent = new Intent(getActivity(), TriggerSettingsActivitySDM.class);
		startActivity(intent);
	}

	/**
	 * A notice that cannot be dismissed, shown right after the option is checked. OK keeps it on;
	 * Cancel calls setChecked(false), which also saves false under scanAndConnectLastDeviceKey.
	 */
	private void showScanAndConnectDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setCancelable(false);
		dialog.setTitle("Scan and connect last device");
		dialog.setMessage("Note: Enabling this option will create use more battery on this device, since it constantly searches for previously a connected device when that device is not Bluetooth connected.");
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// nop
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// user doesn't want this option
				scanAndConnectLastDevicePref.setChecked(false);
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * The fields keep the entry instances, so an entry removed from the root screen can be added
	 * back later with its change listener still attached.
	 */
	private void updateOutOfRangePrefsVisibility(boolean bOn)
	{
		if (!bOn) {
			getPreferenceScreen().removePreference(alarmOutOfRangeSoundPref);
			getPreferenceScreen().removePreference(alarmOutOfRangeVibratePref);
		} else {
			getPreferenceScreen().addPreference(alarmOutOfRangeSoundPref);
			getPreferenceScreen().addPreference(alarmOutOfRangeVibratePref);
		}
	}

	/**
	 * Only a change to vibrateOnScanKey sends the callback; changes to every other key are ignored
	 * here.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
	{
		// the app takes the device manager's common settings again (getScannerCommonSettings)
		if (vibrateOnScanKey.equals(key)) CallbacksSender.getInstance().onUpdatedScannerCommonSettings();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		SharedPreferences sharedPreferences = (PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()));
		// The listener starts on each resume and is removed in onStop.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		updateSummaries();
		// android 8.0
		if (Build.VERSION.SDK_INT >= 26) {
			// Reads the out-of-range channel back from the system, so the summary and the vibrate
			// box show what was set in the channel settings that openNotificationSettings opens
			// with the same channel id.
			NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			String soundId = "SDM_Channel_out_of_range";
			NotificationChannel mChannel = notificationManager.getNotificationChannel(soundId);
			Uri sound_file_Iri = mChannel.getSound();
			if (sound_file_Iri != null) {
				Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), sound_file_Iri);
				String fileName = r.getTitle(getActivity().getApplicationContext());
				alarmOutOfRangeSoundPref.setSummary(fileName);
				// This null guard only affects the log line; the summary has already been set with
				// the raw title.
				if (fileName == null) {
					fileName = "";
				}
				SdmHandler.gLogger.putt("CommonSettingsFragmentSDM.sound_file_on_out_of_rangePref= %s\n%s\n", new Object[]{fileName, sound_file_Iri.toString()});
			}
			// setChecked saves the channel's vibration flag under alarmOutOfRangeVibrateKey but
			// does not call the change listener, so the channel settings are not reopened.
			boolean bVibrate = mChannel.shouldVibrate();
			if (alarmOutOfRangeVibratePref != null) {
				alarmOutOfRangeVibratePref.setChecked(bVibrate);
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * OK goes on to the picker; Cancel leaves the checkbox on with no sound stored.
	 */
	private void showSoundOnScanPresentDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setCancelable(false);
		dialog.setTitle("Sound on scan present");
		dialog.setMessage("This control works only for devices that provide 'Card Present' status.\nFor example like the idChamp RS4-5127");
		dialog.setPositiveButton("Ok, Select sound", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				pickRingtone(ACTIVITY_SET_RINGTONE_FOR_SCAN_PRESENT);
			}
		});
		// user doesn't want to set ringtone
		dialog.setNegativeButton("Cancel", null);
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * Called only below API 26. "Set default" resolves a URI, shows that ringtone's title and
	 * stores the URI under alarmOutOfRangeSoundKey; "Select" opens the picker for the same key.
	 */
	private void showOutOfRangeRingtoneDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setCancelable(false);
		dialog.setTitle("Out of range ringtone");
		dialog.setMessage("Do you want to select ringtone?");
		dialog.setPositiveButton("Set default", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// Fallback order: reuse an existing BTDisconnect alarm file, else copy
				// R.raw.disconnect into the alarms, else point at the raw resource inside the app.
				String filePath = "BTDisconnect";
				// if disconnect file doesn't exist in Alarms then save it there
				Uri uri = UtilsSDM.pathAlarmsFileToUri(getActivity(), filePath);
				if (uri == null) {
					uri = UtilsSDM.saveas(getActivity(), R.raw.disconnect, filePath);
					if (uri == null) {
						uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.disconnect);
					}
				}
				String uriPath = uri.toString();
				Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uri);
				String fileName = r.getTitle(getActivity().getApplicationContext());
				alarmOutOfRangeSoundPref.setSummary(fileName);
				saveSoundFileName(CommonSettingsFragmentSDM.alarmOutOfRangeSoundKey, uriPath);
			}
		});
		dialog.setNegativeButton("Select", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				pickRingtone(ACTIVITY_SET_RINGTONE_FOR_OUT_OF_RANGE);
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * Offered only on "PDT-90P" models. "Set default" makes sure both default files exist among
	 * the alarms, copying the raw resources when absent, but stores only the barcode URI under
	 * soundFileOnScanKey.
	 */
	private void showSoundOnScanDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setCancelable(false);
		dialog.setTitle("Sound on scan");
		dialog.setMessage("Do you want to select ringtone or set default?\n" + "Default: substitute these files to change sounds:\n" + "Barcode scanner - A9barcode.mp3\n"
				+ "UHF scanner - A9uhf.mp3");
		dialog.setPositiveButton("Set default", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				String filePath = "A9Barcode";
				Uri uri = UtilsSDM.pathAlarmsFileToUri(getActivity(), filePath);
				// The UHF file is only copied into the alarms when missing; its URI is neither
				// shown nor stored here.
				String uhfFilePath = "A9UHF";
				// if UHF file doesn't exist in Alarms then save it there
				if (UtilsSDM.pathAlarmsFileToUri(getActivity(), uhfFilePath) == null) {
					UtilsSDM.saveas(getActivity(), R.raw.a9uhf, uhfFilePath);
				}
				if (uri == null) {
					// if barcode file doesn't exist in Alarms then save it there
					uri = UtilsSDM.saveas(getActivity(), R.raw.a9barcode, filePath);
					if (uri == null) {
						uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.a9barcode);
					}
				}
				String uriPath = uri.toString();
				Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uri);
				String fileName = r.getTitle(getActivity().getApplicationContext());
				soundFileOnScanPref.setSummary(fileName);
				saveSoundFileName(CommonSettingsFragmentSDM.soundFileOnScanKey, uriPath);
			}
		});
		dialog.setNegativeButton("Select", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				pickRingtone(ACTIVITY_SET_RINGTONE_FOR_SCAN);
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * The picker lists notification sounds, and resultId sends the chosen URI through
	 * onActivityResult to the matching entry and key.
	 */
	private void pickRingtone(int resultId)
	{
		Intent ringIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		ringIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		startActivityForResult(ringIntent, resultId);
	}

	/**
	 * Request codes for the picker; they must differ from each other and from
	 * ACTIVITY_OPEN_DATA_FILTER_SETTINGS (3), which matches no case in onActivityResult.
	 */
	private static final int ACTIVITY_SET_RINGTONE_FOR_SCAN = 1;
	private static final int ACTIVITY_SET_RINGTONE_FOR_OUT_OF_RANGE = 2;
	private static final int ACTIVITY_SET_RINGTONE_FOR_SCAN_PRESENT = 4;

	/**
	 * Each case acts only on RESULT_OK with a non-null picked URI, showing its title as the
	 * summary and storing the URI string under the key for that request code; any other result
	 * leaves the summary and the stored value as they were.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) {
		case ACTIVITY_SET_RINGTONE_FOR_SCAN:
			if (resultCode == android.app.Activity.RESULT_OK) {
				Uri sound_file_Iri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (sound_file_Iri != null) {
					SdmHandler.gLogger.putt("ACTIVITY_SET_RINGTONE_FOR_SCAN.sound_file_Iri=%s\n", new Object[]{sound_file_Iri.toString()});
					String soundIri = sound_file_Iri.toString();
					Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), sound_file_Iri);
					String fileName = r.getTitle(getActivity().getApplicationContext());
					soundFileOnScanPref.setSummary(fileName);
					saveSoundFileName(CommonSettingsFragmentSDM.soundFileOnScanKey, soundIri);
				}
			}
			break;
		case ACTIVITY_SET_RINGTONE_FOR_SCAN_PRESENT:
			if (resultCode == android.app.Activity.RESULT_OK) {
				Uri sound_file_Iri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (sound_file_Iri != null) {
					SdmHandler.gLogger.putt("ACTIVITY_SET_RINGTONE_FOR_SCAN_PRESENT.sound_file_Iri=%s\n", new Object[]{sound_file_Iri.toString()});
					String soundIri = sound_file_Iri.toString();
					Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), sound_file_Iri);
					String fileName = r.getTitle(getActivity().getApplicationContext());
					soundFileOnScanPresentPref.setSummary(fileName);
					saveSoundFileName(CommonSettingsFragmentSDM.soundFileOnScanPresentKey, soundIri);
				}
			}
			break;
		case ACTIVITY_SET_RINGTONE_FOR_OUT_OF_RANGE:
			if (resultCode == android.app.Activity.RESULT_OK) {
				Uri sound_file_Iri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (sound_file_Iri != null) {
					SdmHandler.gLogger.putt("ACTIVITY_SET_RINGTONE_FOR_OUT_OF_RANGE.sound_file_Iri=%s\n", new Object[]{sound_file_Iri.toString()});
					String soundIri = sound_file_Iri.toString();
					Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), sound_file_Iri);
					String fileName = r.getTitle(getActivity().getApplicationContext());
					alarmOutOfRangeSoundPref.setSummary(fileName);
					saveSoundFileName(CommonSettingsFragmentSDM.alarmOutOfRangeSoundKey, soundIri);
				}
			}
			break;
		}
	}

	/**
	 * The data-filter screen returns nothing that is read; its summary refreshes because onResume
	 * runs again on return.
	 */
	private void openDataFilterSettings()
	{
		Intent intent = new Intent(getActivity(), DataFilterSettingsActivitySDM.class);
		startActivityForResult(intent, ACTIVITY_OPEN_DATA_FILTER_SETTINGS);
	}

	private void openScanModificationSettings()
	{
		Intent intent = new Intent(getActivity(), ScanModificationSettingsActivitySDM.class);
		startActivity(intent);
	}

	private void updateSummaries()
	{
		SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
		// clipSummary starts as "Disabled"; with clipping on, start "AB" and end "3" give "Clip at
		// start:AB\nClip at end:3".
		boolean bEnableClip = sharedPreferences.getBoolean("pref_clip_scan_data_btn", false);
		// clipping summary
		String clipSummary = "Disabled";
		String clipStart;
		String clipEnd;
		if (bEnableClip) {
			clipStart = sharedPreferences.getString("clip_at_start_sdm", "");
			clipEnd = sharedPreferences.getString("clip_at_end_sdm", "");
			String clippingOptions = String.format("Clip at start:%s\nClip at end:%s", clipStart, clipEnd);
			clipSummary = clippingOptions;
		}
		boolean bEnableCollectScans = sharedPreferences.getBoolean("collect_scan_data_sdm", false);
		// Collect text follows a newline when clipping is on, or replaces "Disabled"; with
		// clipping off and pref_collect_time unset (default 10) the summary is "Collect Scan:10
		// sec".
		if (bEnableCollectScans) {
			if (!clipSummary.equals("Disabled")) {
				if (clipSummary.length() > 0)
					clipSummary += "\n";
			} else {
				clipSummary = "";
			}
			int collectTime = sharedPreferences.getInt("pref_collect_time", 10);
			String collectScanOptions = String.format("Collect Scan:%d sec", collectTime);
			clipSummary += collectScanOptions;
		}
		boolean bFiltersEnabled = sharedPreferences.getBoolean("pref_tag_type_filters_enable_sdm", false);
		// filtering summary
		boolean bEnableLengthFilter = sharedPreferences.getBoolean("pref_tag_enable_filter_by_length", false);
		// A length of "0" counts as off even when the length filter is enabled, so the summary
		// then says OFF.
		String lengthAllowed = sharedPreferences.getString("pref_allow_length_equals", "0");
		getResources().getStringArray(R.array.tag_filter_pattern_list_sdm);
		String filterSummary = "Tag Filters: Disabled";
		// Exact and starts-with filters are counted together per mode: 2 IGNORE, 1
		// IGNORE_START_WITH and 4 ALLOW give "Tag Filters. Block: 3 Allow: 4".
		if (bFiltersEnabled) {
			DataFilterSingleton filterList = DataFilterSingleton.getInstance(getActivity());
			long countBlockFilters = 0;
			long countAllowFilters = 0;
			countBlockFilters = filterList.getFilterEnabledCount(FilterMode.IGNORE) + filterList.getFilterEnabledCount(FilterMode.IGNORE_START_WITH);
			filterSummary = "Tag Filters";
			filterSummary += String.format(". Block: %d", countBlockFilters);
			countAllowFilters = filterList.getFilterEnabledCount(FilterMode.ALLOW) + filterList.getFilterEnabledCount(FilterMode.ALLOW_START_WITH);
			filterSummary += String.format(" Allow: %d", countAllowFilters);
		}
		filterSummary += "\n";
		// Never-post-duplicate takes precedence, so see-as-new is described only when the first
		// option is off.
		if (sharedPreferences.getBoolean("pref_data_filter_no_dup_post_db_sdm", false)) {
			filterSummary += "Never post duplicate";
		} else if (sharedPreferences.getBoolean("pref_data_filter_see_as_new_sdm", false)) {
			filterSummary += "See as new after: " + sharedPreferences.getString("pref_data_filter_see_as_new_value_sdm", "0");
		}
		// add length
		if (bEnableLengthFilter && !lengthAllowed.equals("0")) {
			filterSummary += ", Allowed scan length: " + lengthAllowed;
		} else {
			filterSummary += ", Allowed scan length: OFF";
		}
		filterPref.setSummary(filterSummary);
		scanModificationPref.setSummary(clipSummary);
		// This runs on every summary rebuild, so SioLLRP's location list is cleared on each
		// resume.
		SioLLRP.getInstance().clearLocationList();
	}

	/**
	 * Selectors for openNotificationSettings, which are separate from the request codes even
	 * though 2 appears in both.
	 */
	private static final int NOTIFICATION_CHANNEL_SETTINGS_OUT_OF_RANGE = 2;
	private static final int NOTIFICATION_CHANNEL_SETTINGS_LOW_BATT = 5;
	private static final int ACTIVITY_OPEN_DATA_FILTER_SETTINGS = 3;

	/**
	 * An intent is built only on API 26+ and only for the out-of-range or low-battery channel; any
	 * other type or an older version opens nothing. resolveActivity keeps startActivity from
	 * throwing when nothing handles the action.
	 */
	void openNotificationSettings(int settingsType)
	{
		Intent intent = null;
		if (settingsType == NOTIFICATION_CHANNEL_SETTINGS_OUT_OF_RANGE) {
			if (Build.VERSION.SDK_INT >= 26) {
				intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
						.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName())
						.putExtra(Settings.EXTRA_CHANNEL_ID, "SDM_Channel_out_of_range");
			}
		} else if (settingsType == NOTIFICATION_CHANNEL_SETTINGS_LOW_BATT) {
			if (Build.VERSION.SDK_INT >= 26) {
				intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
						.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName())
						.putExtra(Settings.EXTRA_CHANNEL_ID, "SDM_Channel_low_battery");
			}
		}
		// open notification settings
		if (intent != null) {
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	}

	private void saveSoundFileName(String key, String strUri)
	{
		// Store the uri of the Ringtone selection
		SharedPreferences.Editor editor = (PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())).edit();
		editor.putString(key, strUri);
		SdmHandler.gLogger.putt("CommonSettingsFragmentSDM.save saveSoundFileName=%s\n", new Object[]{strUri});
		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background; the stored key then reaches onSharedPreferenceChanged, which ignores it.
		editor.apply();
	}
}
