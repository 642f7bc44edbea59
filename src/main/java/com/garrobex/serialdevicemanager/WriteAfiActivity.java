/*
 * Lets the user enter a hex AFI byte and sends it to the connected device through the shared
 * DeviceHandler. A spinner shows until a result broadcast arrives. The target address comes from
 * the launching intent. The typed text is restored from private preferences in onCreate and saved
 * back in onDestroy. The result receiver is registered in onResume and unregistered in onPause, so
 * a WRITEAFI_RESPONSE reaches this screen only while it is in the foreground; it then closes the
 * spinner and shows success or failure.
 */
package com.garrobex.serialdevicemanager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;

public class WriteAfiActivity extends MainBroadcastActivity {
    ProgressDialog progressDialog;
    /**
     * Replaced by the typed text on each write click.
     */
    String afi = "91";
    /**
     * Holds the low byte of the last successfully parsed input.
     */
    byte afiByte = 0x00;
    EditText afiEditText;
    String connectedDeviceAddress = "";
    /**
     * Static, so it is shared by all instances; it is true from onCreate or onResume until onPause
     * or onDestroy.
     */
    private static boolean isActive;

    private void showWriteAfiResult(int result){
        // Closes the spinner first so that only the result dialog remains on screen.
        stopProgress();
        SdmHandler.gLogger.putt("WriteAfiActivity.showWriteAFIResult: %d\n",result);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only 0x00 counts as success; any other code shows the failure text.
        if(result==0x00)
            builder.setMessage("Write AFI successful");
        else
            builder.setMessage("Write AFI failed");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("com.garrobex.serialdevicemanager.WRITEAFI_RESPONSE".equals(intent.getAction())) {
                String address = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS");
                // A missing state extra defaults to 0x00 and is therefore reported as success.
                int result = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE",0x00);
                SdmHandler.gLogger.putt("WriteAfiActivity.EVENT_WRITE_AFI_RESULT[%s]: %d\n",address, result);
                showWriteAfiResult(result);
            }
        }
    };
    public void loadStoredAfi(){
        SharedPreferences mSharedPreferenceManager = getApplicationContext().getSharedPreferences("SDM-prefs", Context.MODE_PRIVATE);
        // The key is written by saveStoredAfi in onDestroy, so the field shows the text from the
        // previous session.
        String s = mSharedPreferenceManager.getString("stored_afi","");
        afiEditText.setText(s);
    }
    public void saveStoredAfi(){
        SharedPreferences mSharedPreferenceManager = getApplicationContext().getSharedPreferences("SDM-prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferenceManager.edit();
        editor.putString("stored_afi", afiEditText.getText().toString());
        // commit writes synchronously, so the value is stored before onDestroy returns.
        editor.commit();
    }
    public void showMessageDialog(String s){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(s);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdmHandler.gLogger.putt("WriteAfiActivity\n");
        setContentView(R.layout.write_afi_sdm);

        afiEditText = findViewById(R.id.edt);
        loadStoredAfi();

        Intent intent = getIntent();
        // Passed on to writeAfi as received; it is null when the launcher did not supply the
        // extra.
        connectedDeviceAddress = intent.getStringExtra("connected_device_address");

        Button writeButton = (Button)findViewById(R.id.btnWriteAfi);
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                afi = afiEditText.getText().toString();
                SdmHandler.gLogger.putt("WriteAfiActivity.btnWriteAfi: %s\n", afi);
                try {
                    // the entered value is parsed as hex
                    int value = Integer.decode("0x"+ afi);
                    // For example, "91" gives 0x91 = 145, stored as byte 0x91; longer input such
                    // as "1A5" keeps only the low byte 0xA5.
                    afiByte = (byte)value;
                }
                catch (NumberFormatException nfe){
                    SdmHandler.gLogger.putt("WriteAfiActivity NumberFormatException\n");
                    // The write is not attempted when parsing fails.
                    showMessageDialog("Error: Non-HEX chars in value");
                    return;
                }
                writeAfi(connectedDeviceAddress,afiByte);
            }
        });
        // No other result is set anywhere in this activity, so the caller always gets
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        isActive = true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the spinner while the activity is being torn down and drops the reference.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        saveStoredAfi();
        isActive = false;
    }
    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }
    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        IntentFilter filter = new IntentFilter("com.garrobex.serialdevicemanager.WRITEAFI_RESPONSE");
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver,filter);
    }
    private void stopProgress(){
        SdmHandler.gLogger.putt("WriteAfiActivity.stopProgress\n");
        // Dismisses only a dialog that is still on screen; the reference is kept for startProgress
        // to replace.
        if(progressDialog!=null && progressDialog.isShowing()){
            SdmHandler.gLogger.putt("WriteTagActivity.stopProgress. stopped\n");
            progressDialog.dismiss();
        }
    }
    private void startProgress(String pTitle, String pMessage) {
        // Closes any spinner that is still showing before the field is replaced, so at most one
        // spinner is visible.
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Cancelling only hides the spinner; the pending write is not withdrawn, and its
                // result dialog still appears if the response arrives while the screen is resumed.
                progressDialog.dismiss();
            }
        });
        progressDialog.setTitle(pTitle);
        progressDialog.setMessage(pMessage);
        SdmHandler.gLogger.putt("WriteAfiActivity.startProgress: Title:%s Message:%s\n",pTitle,pMessage);
        progressDialog.show();
    }
    public void writeAfi(String address, byte afi) {
        DeviceHandler deviceHandler = SdmSingleton.getInstance().getDeviceHandler();
        if (deviceHandler!= null ){
            SdmHandler.gLogger.putt("WriteAfiActivity.writeAfi: 0x%X\n",afi);
            // Started before writeAFI so that the spinner is already showing when a fast response
            // calls stopProgress.
            startProgress("Write AFI","Waiting...");
            // The result comes back asynchronously as WRITEAFI_RESPONSE, which ends the spinner
            // in showWriteAfiResult.
            deviceHandler.writeAFI(address,afi);
        }
        else {
            // Without a device handler, nothing is sent.
            showMessageDialog("Internal SDM error");
        }
    }
}
