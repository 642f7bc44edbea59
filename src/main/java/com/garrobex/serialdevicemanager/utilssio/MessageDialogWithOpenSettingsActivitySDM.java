/*
 * Shows a message passed in the launching Intent, with Cancel closing the screen and Settings
 * opening DeviceSettingsActivity for the address passed in. onCreate and onNewIntent both run
 * setupActivity, so a later Intent either replaces the message and address or, when is_finish is
 * true, closes the screen. The static isActive flag is true only between onStart and onStop, so
 * other code can check whether this screen is showing.
 */
package com.garrobex.serialdevicemanager.utilssio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrobex.serialdevicemanager.DeviceSettingsActivity;
import com.garrobex.serialdevicemanager.MainBroadcastActivity;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

/**
 * Shows a message dialog with a button that opens the device settings.
 * 
 * This Activity should use as :
 * Intent intent = new Intent(parent, MessageDialogWithOpenSettingsActivitySDM.class);
 * intent.putExtra("dialog_message", "Message which will be visible in Dialog");
 * intent.putExtra("Address", "Address which is used in Settings Activity if user press Settings button");
 * parent.startActivity(intent);
 */


public class MessageDialogWithOpenSettingsActivitySDM extends MainBroadcastActivity
{
	/**
	 * Static, so every instance shares it and it can be read without a reference to the activity;
	 * it stays false until the first onStart.
	 */
	static public boolean isActive = false;	

	private void setupActivity(Intent intent)
	{
		// Checked first, and followed by a return, so a close request never rebinds the buttons or
		// text.
		if (intent.getBooleanExtra("is_finish", false) == true)
		{
			SdmHandler.gLogger.putt("MessageDialogWithOpenSettingsActivitySDM.finish1\n");
			finish();
			return;
		}		
		
		updateUI(intent);		
	}
	
	private void updateUI(final Intent intent)
	{
		TextView tvMessage = (TextView)findViewById(R.id.tvMessage);
		
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		// Read from the key "Address" but forwarded under the lowercase key "address"; it is final
		// so the Settings listener can capture it.
		final String address = intent.getStringExtra("Address");
		
		btnCancel.setOnClickListener(new View.OnClickListener() {       
            @Override
            public void onClick(View v) {
				finish();
		    }
		});
				        				
		Button btnSettings = (Button) findViewById(R.id.btnSettings);
		btnSettings.setOnClickListener(new View.OnClickListener() {       
            @Override
            public void onClick(View v) {
                // With no address the Settings button does nothing, and in both cases this screen
                // stays open.
                if (address!=null)
                {                		
		    		Intent intent = new Intent(MessageDialogWithOpenSettingsActivitySDM.this, DeviceSettingsActivity.class);
					intent.putExtra("address", address);
					// With SINGLE_TOP, a DeviceSettingsActivity already at the top of its task
					// receives onNewIntent instead of a second copy being created.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
		    }
		});
		
		String dialogMessage = intent.getStringExtra("dialog_message");
		if (dialogMessage != null)
		{
			tvMessage.setText(dialogMessage);
		}
		else
		{
			SdmHandler.gLogger.putt("MessageDialogWithOpenSettingsActivitySDM.finish2\n");
			// A dialog with no text is closed at once rather than shown empty.
			finish();
		}
	}
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_conformation_dialog_with_open_settings);
		SdmHandler.gLogger.putt("MessageDialogWithOpenSettingsActivitySDM.onCreate\n");
		setupActivity(getIntent());
    }
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		SdmHandler.gLogger.putt("MessageDialogWithOpenSettingsActivitySDM.onNewIntent\n");
		setupActivity(intent);
	}
	
	   @Override
	    protected void onStart()
	    {
		    super.onStart();   
		    isActive = true;
	    }	
	    
	    @Override
	    protected void onStop()
	    {
	        super.onStop();
	        isActive = false;
	    }	
}
