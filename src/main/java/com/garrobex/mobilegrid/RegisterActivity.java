package com.garrobex.mobilegrid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Registration: a key typed here goes back to MobileGrid, which checks it (REG_RESULT_OK); the
 * other buttons ask MobileGrid to register through the web (REG_RESULT_RVW) or to register the
 * device on the cloud (REG_RESULT_RVW_DEVICEID). Extra "com.garrobex.mobilegrid.reg_type" is
 * MobileGrid.isRegistered().
 */
public class RegisterActivity extends MainBroadcastActivity {
	public static final int REG_RESULT_OK = 1;
	public static final int REG_RESULT_RVW = 2;
	public static final int REG_RESULT_RVW_DEVICEID = 3;
	public static final String EXTRA_REG_KEY = "com.garrobex.mobilegrid.reg_key";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		MobileGrid.gLogger.putt("RegisterActivity.onCreate\n");

		// A value above 0 means registered; a missing extra reads as 0.
		int iRegType = getIntent().getIntExtra("com.garrobex.mobilegrid.reg_type", 0);
		((TextView) findViewById(R.id.textRegStatus)).setText(iRegType > 0 ? "Registered" : "Not registered");
		((TextView) findViewById(R.id.textDeviceId)).setText("Device ID: " + MobileGrid.getDeviceID().toUpperCase());

		final EditText editKey = (EditText) findViewById(R.id.editRegKey);
		findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The key is trimmed; an empty key is still returned with REG_RESULT_OK.
				intent.putExtra(EXTRA_REG_KEY, editKey.getText().toString().trim());
				// Codes 1 to 3 differ from RESULT_OK (-1) and RESULT_CANCELED (0), so back reads
				// as cancelled.
				setResult(REG_RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.buttonRegisterViaWeb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(REG_RESULT_RVW);
				finish();
			}
		});
		findViewById(R.id.buttonRegisterDeviceId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(REG_RESULT_RVW_DEVICEID);
				finish();
			}
		});
	}
}
