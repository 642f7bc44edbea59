/*
 * Finds where a card's badge number sits inside its raw PAC hex data and saves that position as
 * start bit and bit count in a PACS profile format. Raw data arrives by local broadcast while the
 * screen is resumed, or is typed in once the checkbox unlocks the field. The calculate button
 * turns the hex into a zero-padded bit string and the decimal badge number into binary, searches
 * for the first match, and keeps the result in the startBit and bitCount fields; if zeros sit just
 * before the match, a dialog offers to widen it. The set-settings button reads the bit type from
 * the card type text and writes both fields to the profile, then closes the screen. On open, if
 * the connected device's user data posting format is not the first list entry, a dialog whose Ok
 * resets it is shown.
 */
package com.garrobex.serialdevicemanager.settings;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.scanners.Constants;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.MainBroadcastActivity;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.pacsprofiles.BaseFormat;
import com.garrobex.serialdevicemanager.pacsprofiles.PACSProfileEngine;
import com.garrobex.serialdevicemanager.utilssio.ToastSdm;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Pattern;

@SuppressLint("SetTextI18n")
public class NF4PacWizardActivity extends MainBroadcastActivity {
	/**
	 * True only between onResume and onPause; other code reads it through isVisible.
	 */
	private static boolean visible = false;
	/**
	 * matches() must cover the whole input, so an empty string, spaces or a "0x" prefix all fail.
	 */
	private static final Pattern hexPattern = Pattern.compile("\\p{XDigit}+");
	/**
	 * -1 means no match has been calculated yet; the set-settings button refuses to save until
	 * both are at least 0.
	 */
	int startBit = -1;
	int bitCount = -1;
	EditText rawPacEdit;
	EditText decValueEdit;
	Button calculateButton;
	Button setSettingsButton;
	TextView resultView, idTypeView;

	/**
	 * receiver Raw Pac data
	 */
	private BroadcastReceiver rawPacReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String raw_pac_data = intent.getStringExtra("raw_pac");
			if (raw_pac_data != null) {
				// The payload is either "type,hex" or hex alone; any field count other than two is
				// treated as hex alone, taking the first field.
				String[] fields = raw_pac_data.split(",");
				if (fields.length == 2) {
					idTypeView.setVisibility(View.VISIBLE);
					idTypeView.setText("Card Type: " + fields[0]);
					rawPacEdit.setText(fields[1]);
				} else {
					idTypeView.setVisibility(View.GONE);
					rawPacEdit.setText(fields[0]);
				}
			}
		}
	};

	public static boolean isVisible() {
		return visible;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.nf4_pac_wizard_sdm);
		//when this activity is open, user data posting is automatically set to off
		Intent intent = getIntent();
		// The posting-format check runs only when the launching intent carries a device address.
		String address = intent.getStringExtra("connected_device_address");
		if (address != null) {
			//check user data posting format, if it is not off, set it to off
			SdmHandler sdmHandler = SdmSingleton.getInstance();
			if (sdmHandler != null) {
				ScannerParams usdData = sdmHandler.getScannerSettings(address);
				if (usdData != null) {
					if (!usdData.userdata_posting_format.equals(Constants.USER_DATA_POSTING_FORMAT_LIST[0])) {
						//this showResetDialog will also set user data posting format to off
						showResetDialog(address);
					}
				}
			}
		}

		rawPacEdit = findViewById(R.id.edt_raw_pac);
		// The raw field starts read-only, so it is normally filled by the broadcast receiver.
		rawPacEdit.setEnabled(false);
		rawPacEdit.setFocusable(false);
		CheckBox chbInput = findViewById(R.id.chb_raw_pac);
		chbInput.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				rawPacEdit.setEnabled(true);
				rawPacEdit.setFocusable(true);
				// setFocusable alone does not let a touch focus the field, so focus in touch mode
				// is enabled too for the keyboard to appear.
				rawPacEdit.setFocusableInTouchMode(true);
			} else {
				rawPacEdit.setEnabled(false);
				rawPacEdit.setFocusable(false);
			}
		});
		decValueEdit = findViewById(R.id.edt_dec_value);
		resultView = findViewById(R.id.result);
		idTypeView = findViewById(R.id.idType);
		calculateButton = findViewById(R.id.btnCalculate);
		setSettingsButton = findViewById(R.id.btnSetSettings);
		setSettingsButton.setOnClickListener(v -> {
			if (!TextUtils.isEmpty(idTypeView.getText().toString())) {
				String idType = idTypeView.getText().toString();
				// The bit type is the two characters before "-bit", e.g. "Card Type: 26-bit" gives
				// index 13 and substring "26"; strIndex >= 2 keeps the substring in bounds.
				int strIndex = idType.indexOf("-bit");
				if (strIndex >= 2) {
					if (startBit >= 0 && bitCount >= 0) {
						String bit_type = idType.substring(strIndex - 2, strIndex);
						try {
							int bitType = Integer.parseInt(bit_type);
							saveProfile(bitType, startBit, bitCount);
						} catch (NumberFormatException e) {
						}
					} else {
						resultView.setVisibility(View.VISIBLE);
						resultView.setTextColor(Color.RED);
						resultView.setText("Start bit or bit count not correct!");
					}
				}
			}
		});
		calculateButton.setOnClickListener(v -> {
			long decValue;
			// Checks run in order: both fields filled, raw data is hex, badge number parses as a
			// base-10 long; each failure shows red text and hides the save button.
			if (TextUtils.isEmpty(decValueEdit.getText()) || TextUtils.isEmpty(rawPacEdit.getText())) {
				resultView.setVisibility(View.VISIBLE);
				resultView.setTextColor(Color.RED);
				resultView.setText("Please enter correct data");
				setSettingsButton.setVisibility(View.GONE);
				return;
			} else if (!isHex(rawPacEdit.getText().toString())) {
				resultView.setVisibility(View.VISIBLE);
				resultView.setTextColor(Color.RED);
				resultView.setText("Please enter correct hex data");
				setSettingsButton.setVisibility(View.GONE);
				return;
			} else {
				try {
					SdmHandler.gLogger.putt("NF4PacWizardActivity btnCloneId.setOnClickListener: edt_dec:%s  edt_raw:%s\n",
							decValueEdit.getText().toString(), rawPacEdit.getText());
					decValue = Long.parseLong(decValueEdit.getText().toString(), 10);
				} catch (NumberFormatException e) {
					resultView.setVisibility(View.VISIBLE);
					resultView.setTextColor(Color.RED);
					resultView.setText("Please enter correct dec data");
					setSettingsButton.setVisibility(View.GONE);
					return;
				}
				// A badge number of -1 returns here without any message.
				if (decValue == -1) {
					return;
				}
				// Example: hex "0A" gives "00001010" and decimal 5 gives "101"; the hex bits must
				// be strictly longer, and 8 > 3 passes.
				String hexBinary = hexToBinary(rawPacEdit.getText().toString());
				String decBinary = Long.toBinaryString(decValue);
				if (hexBinary.length() <= decBinary.length()) {
					resultView.setVisibility(View.VISIBLE);
					resultView.setTextColor(Color.RED);
					resultView.setText("Please enter correct data (hex data is less then dec data)");
					setSettingsButton.setVisibility(View.GONE);
					return;
				}
				// indexOf returns the first occurrence counted from the most significant bit; for
				// the example it is 4, so start bit 4, bit count 3.
				int startInd = hexBinary.indexOf(decBinary);
				if (startInd > 0) {
					startBit = startInd;
					bitCount = decBinary.length();
					resultView.setVisibility(View.VISIBLE);
					resultView.setTextColor(Color.GREEN);
					resultView.setText("Start bit: " + startInd + ", bit length: " + decBinary.length());
					// The save button appears only when a card type text is present, since saving
					// needs the bit type parsed from it.
					if (!TextUtils.isEmpty(idTypeView.getText().toString()) && startBit != -1 && bitCount != -1) {
						//show the submit button and offer a match that also covers the zeros before the found bits
						setSettingsButton.setVisibility(View.VISIBLE);
						// For the example the four bits before index 4 are all zero, so the dialog
						// offers start bit 0, bit count 7.
						int leadingZeros = countLeadingZeros(hexBinary, startBit);
						if (leadingZeros > 0) {
							showApplyDialog(startInd, decBinary.length(), leadingZeros);
						}
					}
				} else {
					resultView.setVisibility(View.VISIBLE);
					resultView.setTextColor(Color.RED);
					resultView.setText("Match not found. Verify badge number entered");
					setSettingsButton.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * BigInteger drops leading zeros, so the result is padded back to four bits per hex digit:
	 * "0A" gives "1010", then "00001010". Non-hex input throws NumberFormatException, which is why
	 * the caller checks isHex first.
	 */
	public static String hexToBinary(String hex) {
		BigInteger big = new BigInteger(hex, 16);
		String binary = big.toString(2);
		// Fill any leading zeroes
		return String.format("%" + (hex.length() * 4) + "s", binary).replace(" ", "0");
	}

	private boolean isHex(String value) {
		return hexPattern.matcher(value).matches();
	}

	private void showResetDialog(final String address) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed without Ok, and only Ok resets the format.
		dialogBuilder.setTitle("'PAC WIZARD' used so 'User Data Post' was set to OFF")
				.setCancelable(false)

				.setNegativeButton("Ok", (dialog, id) -> {
					resetUserDataFormat(address);
				});
		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	void resetUserDataFormat(String address) {
		SdmHandler sdmHandler = SdmSingleton.getInstance();
		if (sdmHandler != null) {
			// requireNonNull throws if the known device list is null; a device not in the list
			// gets a toast instead of a reset.
			SioDevice device = Objects.requireNonNull(sdmHandler.getKnownDeviceList()).get(address);
			if (device != null) {
				ScannerParams usdData = sdmHandler.getScannerSettings(address);
				usdData.userdata_posting_format = Constants.USER_DATA_POSTING_FORMAT_LIST[0];
				sdmHandler.setScannerSettings(address, usdData);
			} else {
				ToastSdm.toastInfo(this, "Unknown device", Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	protected void onPause() {
		// Unregister receivers
		LocalBroadcastManager.getInstance(this).unregisterReceiver(rawPacReceiver);
		visible = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Register for raw PAC data broadcasts
		LocalBroadcastManager.getInstance(this).registerReceiver(rawPacReceiver,
				new IntentFilter("raw_pac_data_event"));
		visible = true;
		super.onResume();
	}

	protected static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

	/**
	 * Updates the start bit and bit count of every format with this bit type, or adds a new format
	 * when none matches. It saves nothing when the format list is null, yet always closes the
	 * screen.
	 */
	private void saveProfile(int bitType, int startBit, int bitCount) {
		SdmHandler.gLogger.putt("NF4PacWizardActivity bitType %d, startBit %d, bitCount %d\n", bitType, startBit, bitCount);
		PACSProfileEngine profiler = PACSProfileEngine.getInstance(this);
		// The profile is reloaded before editing so the save writes on top of the current stored
		// formats.
		profiler.loadProfile();
		ArrayList<BaseFormat> formats;
		formats = profiler.m_profile.getFormats();
		boolean isExist = false;
		if (formats != null) {
			if (formats.size() > 0) {
				for (int i = 0; i < formats.size(); i++) {
					if (formats.get(i).getBitType() == bitType) {
						SdmHandler.gLogger.putt("NF4PacWizardActivity saveProfile update exist\n");
						formats.get(i).setBitCount(bitCount);
						formats.get(i).setStartBit(startBit);
						// The loop does not stop at the first match, so each matching format is
						// updated, saved and toasted.
						profiler.saveProfile();
						isExist = true;
						ToastSdm.toastInfo(this, "PAC Profile " + bitType + "-bit updated", Toast.LENGTH_LONG);
						SdmHandler.gLogger.putt("NF4PacWizardActivity profiler updated\n");
					}
				}
			}
			if (!isExist) {
				SdmHandler.gLogger.putt("NF4PacWizardActivity saveProfile addNew\n");
				HashMap<String, String> values = new HashMap<>();
				values.put("bit_count", String.valueOf(bitCount));
				values.put("start_bit", String.valueOf(startBit));
				// A new format gets its values through the "bit_count" and "start_bit" keys.
				profiler.addFormat(new BaseFormat(bitType, values));
				profiler.saveProfile();
				ToastSdm.toastInfo(this, "PAC Profile " + bitType + "-bit added", Toast.LENGTH_LONG);
			}
		}
		finish();
	}

	/**
	 * Counts consecutive '0' characters immediately left of ind; ind 0 gives 0, and a null str
	 * throws only when ind is above 0.
	 */
	private static int countLeadingZeros(String str, int ind) {
		if (str != null) {
			SdmHandler.gLogger.putt("NF4PacWizardActivity calculateLeadingZeroBeforeIndex: %s[%d] ind:%d\n",
					str, str.length(), ind);
		}
		int res = 0;
		int indT = ind - 1;
		while ((indT >= 0) && (Objects.requireNonNull(str).charAt(indT) == '0')) {
			res++;
			indT--;
		}
		SdmHandler.gLogger.putt("NF4PacWizardActivity calculateLeadingZeroBeforeIndex res: %d\n", res);
		return res;
	}

	/**
	 * Cancel keeps the values already found; Apply moves the start left by the zero count and
	 * grows the length by the same amount.
	 */
	private void showApplyDialog(int startBit, int bitCount, int leadingZeros) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Note");
		dialogBuilder.setMessage("PAC wizard found also matching with start bit: " + (startBit - leadingZeros) +
						" ,bit count: " + (bitCount + leadingZeros) + " .Do you want to apply it?")
				.setCancelable(false)

				.setNegativeButton("Cancel", null)
				.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The parameters shadow the fields, so the outer instance is named to
						// update the stored values used by the save button.
						NF4PacWizardActivity.this.bitCount = bitCount + leadingZeros;
						NF4PacWizardActivity.this.startBit = startBit - leadingZeros;
						resultView.setText("Start bit: " + NF4PacWizardActivity.this.startBit + ", bit length: " + NF4PacWizardActivity.this.bitCount);
					}
				});
		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}
}
