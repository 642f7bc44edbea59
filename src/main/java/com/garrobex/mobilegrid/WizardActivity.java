/*
 * Shows the wizard layout and wires its four buttons. Three of them open the scanner device
 * manager, the cloud account screen and the trigger key screen, and the user may press them in any
 * order. None of those screens returns anything here. Only the done button sets RESULT_OK; leaving
 * with the back key keeps Android's default, RESULT_CANCELED.
 */
package com.garrobex.mobilegrid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garrobex.mobilegrid.settings.CloudPreferenceActivity;
import com.garrobex.mobilegrid.settings.TriggerSettingActivity;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;

/** The setup wizard of the options menu: opens the device manager, the cloud account and the trigger keys in turn. */
public class WizardActivity extends MainBroadcastActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard);
		findViewById(R.id.buttonWizardScanner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The device manager is reached through the shared singleton, not through an
				// intent started by this activity.
				SdmSingleton.getInstance().showDeviceManager();
			}
		});
		findViewById(R.id.buttonWizardCloud).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WizardActivity.this, CloudPreferenceActivity.class));
			}
		});
		findViewById(R.id.buttonWizardTrigger).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WizardActivity.this, TriggerSettingActivity.class));
			}
		});
		findViewById(R.id.buttonWizardDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result has to be set before finish() for it to reach the calling activity.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
