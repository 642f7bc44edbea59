package com.garrobex.mobilegrid;

import android.os.Bundle;
import android.widget.TextView;

/** About: the app's and the device manager's versions, the device id and the registration state. */
public class AboutActivity extends MainBroadcastActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// isRegistered returns a number; only above zero counts. With no MobileGrid instance the
		// screen shows "Not registered".
		boolean bRegistered = MobileGrid.m_MobileGrid != null && MobileGrid.m_MobileGrid.isRegistered() > 0;
		((TextView) findViewById(R.id.textAbout)).setText(String.format("%s\n%s\nDevice ID: %s\n%s",
				MobileGrid.VER_INFO, MobileGrid.SDM_VER, MobileGrid.getDeviceID().toUpperCase(),
				bRegistered ? "Registered" : "Not registered"));
	}
}
