/*
 * Preference screen that reads and writes which credential types an RS4 reader accepts, with one
 * checkbox per type. On create it takes the device and device handler from singletons, registers a
 * local receiver for "rs4_configuration" and asks the handler to read the configuration; the
 * reply's RS4ContactlessConfig fills the checkboxes. writeConfig copies all checkbox states into a
 * new config and hands it to the handler. Reading and writing go ahead only when the device state
 * is 3, otherwise a toast says no device is connected.
 */
package com.garrobex.serialdevicemanager.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.utilssio.ToastSdm;
import com.garrobex.sioutils.RS4ContactlessConfig;

@SuppressWarnings("deprecation")
public class RS4ContactlessConfigSettingsFragmentSDM extends PreferenceFragment implements RS4ContactlessConfigSettingsActivitySDM.OnBackPressedListener {
	DeviceHandler deviceHandler;
	CheckBoxPreference iso14443aPref, iso14443bPref, felicaPref, iclass14443bPref, iclass15693Pref, iso15693Pref,
			proxPref, blePref, configCardsPref;
	String deviceAddress;
	SioDevice device;

	/**
	 * The address travels in the arguments bundle, which onCreate reads back; building the
	 * fragment without this method leaves no arguments.
	 */
	public static RS4ContactlessConfigSettingsFragmentSDM newInstance(String deviceAddress) {
		RS4ContactlessConfigSettingsFragmentSDM fragment = new RS4ContactlessConfigSettingsFragmentSDM();
		Bundle args = new Bundle();
		args.putString("deviceAddress", deviceAddress);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The state check uses the device found in onCreate, while the config is sent to the address
	 * passed in.
	 */
	public void writeConfig(String address) {
		if (this.device.getDeviceState() == 3) {
			RS4ContactlessConfig rs4ContactlessConfig = new RS4ContactlessConfig();
			rs4ContactlessConfig.setIso14443a(iso14443aPref.isChecked());
			rs4ContactlessConfig.setIso14443b(iso14443bPref.isChecked());
			rs4ContactlessConfig.setFelica(felicaPref.isChecked());
			rs4ContactlessConfig.setIclass14443b(iclass14443bPref.isChecked());
			rs4ContactlessConfig.setIclass15693(iclass15693Pref.isChecked());
			rs4ContactlessConfig.setIso15693(iso15693Pref.isChecked());
			rs4ContactlessConfig.setProx(proxPref.isChecked());
			rs4ContactlessConfig.setBle(blePref.isChecked());
			rs4ContactlessConfig.setConfigCards(configCardsPref.isChecked());
			// All nine flags go to the device in one config; the toast only reports that the write
			// started.
			deviceHandler.startRS4ContactlessConfig(address, rs4ContactlessConfig);
			ToastSdm.toastInfo(getActivity(), "Writing RS4 Credential Types ...", Toast.LENGTH_SHORT);
		} else {
			ToastSdm.toastInfo(getActivity(), "No device connected", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.deviceAddress = getArguments().getString("deviceAddress");
		this.device = DeviceListSingleton.getInstance().getDevice(this.deviceAddress);
		this.deviceHandler = SdmSingleton.getInstance().getDeviceHandler();
		// Preferences must be inflated before findPreference; the keys must match the XML or the
		// casts and later calls fail.
		addPreferencesFromResource(R.xml.rs4_contactlessconfig);
		this.iso14443aPref = (CheckBoxPreference) findPreference("pref_sdm_rs4_iso14443a");
		this.iso14443bPref = (CheckBoxPreference) findPreference("pref_sdm_rs4_iso14443b");
		this.felicaPref = (CheckBoxPreference) findPreference("pref_sdm_rs4_felica");
		this.iclass14443bPref = (CheckBoxPreference) findPreference("pref_sdm_rs4_iclass14443b");
		this.iclass15693Pref = (CheckBoxPreference) findPreference("pref_sdm_rs4_iclass15693");
		this.iso15693Pref = (CheckBoxPreference) findPreference("pref_sdm_rs4_iso15693");
		this.proxPref = (CheckBoxPreference) findPreference("pref_sdm_rs4_prox");
		this.blePref = (CheckBoxPreference) findPreference("pref_sdm_rs4_ble");
		this.configCardsPref = (CheckBoxPreference) findPreference("pref_sdm_rs4_config_cards");
		// Registered before readConfig so the reply to the read request below has a receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				this.configReceiver, new IntentFilter("rs4_configuration"));
		readConfig();
	}

	@Override
	public void onDestroy() {
		// Paired with the registration in onCreate.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.configReceiver);
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		// The host activity is cast to the RS4 settings activity so back presses reach this
		// fragment.
		super.onViewCreated(view, bundle);
		((RS4ContactlessConfigSettingsActivitySDM) getActivity()).setOnBackPressedListener(this);
	}

	/**
	 * receiver RS4Config data
	 */
	private BroadcastReceiver configReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// updateCheckboxes dereferences the config, so the broadcast must carry the
			// "rs4_config" extra.
			RS4ContactlessConfig config = (RS4ContactlessConfig) intent.getSerializableExtra("rs4_config");
			updateCheckboxes(config);
		}
	};

	private void updateCheckboxes(RS4ContactlessConfig config) {
		iso14443aPref.setChecked(config.isIso14443a());
		iso14443bPref.setChecked(config.isIso14443b());
		felicaPref.setChecked(config.isFelica());
		iclass14443bPref.setChecked(config.isIclass14443b());
		iclass15693Pref.setChecked(config.isIclass15693());
		iso15693Pref.setChecked(config.isIso15693());
		proxPref.setChecked(config.isProx());
		blePref.setChecked(config.isBle());
		configCardsPref.setChecked(config.isConfigCards());
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen without writing; checkbox changes reach the device only through
		// writeConfig.
		getActivity().finish();
	}

	public void readConfig() {
		if (this.device.getDeviceState() == 3) {
			// The result comes back asynchronously through configReceiver.
			deviceHandler.startRS4ContactlessConfigReading(deviceAddress);
			ToastSdm.toastInfo(getActivity(), "Reading RS4 Credential Types ...", Toast.LENGTH_SHORT);
		} else {
			ToastSdm.toastInfo(getActivity(), "No device connected", Toast.LENGTH_SHORT);
		}
	}
}
