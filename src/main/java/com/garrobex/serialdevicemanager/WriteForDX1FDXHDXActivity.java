/*
 * Collects the country code, national ID, bit status and data block for a tag write and checks
 * their lengths. For a connected device of type 32, it returns them to the calling activity as one
 * underscore-joined string with RESULT_OK. The fields are loaded from the default shared
 * preferences in onCreate and saved in onDestroy, so the last entered values reappear next time.
 * onCreate and onDestroy also report showing and hiding the screen through CallbacksSender.
 */
package com.garrobex.serialdevicemanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.utilssio.ToastSdm;

public class WriteForDX1FDXHDXActivity  extends MainBroadcastActivity {
    ProgressDialog progressDialog;
    EditText countryCodeEdit,nationalIdEdit,nBitStatusEdit,dataBlockEdit,transponderTypeEdit;
    /**
     * Stays -1 until sendCmodeCommand stores a mode.
     */
    int cmode = -1;
    String connectedDeviceAddress,connectedDeviceName;
    int connectedDeviceType = 0;
    private static boolean isActive;

    /**
     * Keeps the mode in cmode and broadcasts it locally under "write_epc_cmode_cmd" together with
     * the connected address.
     */
    void sendCmodeCommand(int mode) {
        SdmHandler.gLogger.putt("WriteTagActivity.sendCmodeComd: %d\n", mode);
        cmode = mode;
        Intent intent = new Intent("write_epc_cmode_cmd");
        intent.putExtra("address",connectedDeviceAddress);
        intent.putExtra("cmode",cmode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    public void loadPreferences(){
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults used when nothing is saved: country "999", an empty ID, status "1", block
        // "000000" and type "0".
        countryCodeEdit.setText(sharedPreferences.getString("edtCountryCode", "999"));
        nationalIdEdit.setText(sharedPreferences.getString("edtNationalID", ""));
        nBitStatusEdit.setText(sharedPreferences.getString("edtNBitStatus", "1"));
        dataBlockEdit.setText(sharedPreferences.getString("edtDataBlock", "000000"));
        // The transponder type is only restored here and saved in savePreferences; the write click
        // never reads it.
        transponderTypeEdit.setText(sharedPreferences.getString("edtTransponderType", "0"));
    }
    public void savePreferences(){
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("edtCountryCode", countryCodeEdit.getText().toString());
        editor.putString("edtNationalID", nationalIdEdit.getText().toString());
        editor.putString("edtNBitStatus", nBitStatusEdit.getText().toString());
        editor.putString("edtDataBlock", dataBlockEdit.getText().toString());
        editor.putString("edtTransponderType", transponderTypeEdit.getText().toString());
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdmHandler.gLogger.putt("WriteTagActivity\n");
        setContentView(R.layout.write_ndx_protocol_sdm);

        countryCodeEdit = findViewById(R.id.edtCountryCode);
        nationalIdEdit = findViewById(R.id.edtNationalID);
        nBitStatusEdit = findViewById(R.id.edtNBitStatus);
        dataBlockEdit = findViewById(R.id.edtDataBlock);
        transponderTypeEdit = findViewById(R.id.edtTransponderType);
        loadPreferences();

        Intent intent = getIntent();
        connectedDeviceAddress = intent.getStringExtra("connected_device_address");
        connectedDeviceName = intent.getStringExtra("connected_device_name");
        // Defaults to 0 when the launcher passes no type, which does not match the type-32 branch.
        connectedDeviceType = intent.getIntExtra("connected_device_type", 0);

        Button writeButton = findViewById(R.id.btn_write_hdx_tag);
        writeButton.setOnClickListener(view -> {
            String countryCode = countryCodeEdit.getText().toString();
            String nationalID = nationalIdEdit.getText().toString();
            String nBitStatus = nBitStatusEdit.getText().toString();
            String dataBlock;
            dataBlock = dataBlockEdit.getText().toString();

            Intent intent1 = new Intent();
            // All three required fields must be non-empty before any length check; otherwise a
            // single generic toast is shown.
            if (countryCode.length() > 0 && nationalID.length() > 0 && nBitStatus.length() > 0) {
                if (countryCode.length() != 3) {
                    ToastSdm.toastInfo(getApplicationContext(), R.string.must_enter_3_digit_country_code, Toast.LENGTH_LONG);
                    return;
                }
                if (nationalID.length() != 12) {
                    ToastSdm.toastInfo(getApplicationContext(), R.string.must_enter_12_digit_national_ID, Toast.LENGTH_LONG);
                    return;
                }
                if (nBitStatus.length() != 1) {
                    ToastSdm.toastInfo(getApplicationContext(), "Must enter bit status", Toast.LENGTH_LONG);
                    return;
                }
                // The data block must be exactly 6 characters, like its stored default.
                if (dataBlock!=null && dataBlock.length() != 6) {
                    ToastSdm.toastInfo(getApplicationContext(), "Data block not 6 chars", Toast.LENGTH_LONG);
                    return;
                }
                // 32: idChamp DX1 scanner
                if (connectedDeviceType == 32) {
                    SdmHandler.gLogger.putt("SCANNER_IDCHAMP_DX1 do send write tag\n");
                    // For example, "999", "000000000001", "1" and "000000" produce
                    // "999_000000000001_1_000000_1", which always ends in a fixed "_1".
                    intent1.putExtra("com.garrobex.serialdevicemanager.bt_message_data", countryCode + "_" + nationalID + "_" + nBitStatus + "_" + (dataBlock!=null?dataBlock+"_":"") + "1");
                    // Only this branch returns RESULT_OK and closes the screen; for any other
                    // device type, valid input leaves the screen open and nothing is returned.
                    setResult(RESULT_OK, intent1);
                    finish();
                }
            } else
                ToastSdm.toastInfo(getApplicationContext(), "Error: field(s) empty", Toast.LENGTH_LONG);
        });
        // Default result, so leaving without a valid type-32 write gives the caller
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        isActive = true;
        // Paired with onShowActivity(4, 0) in onDestroy.
        CallbacksSender.getInstance().onShowActivity(4, 1);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves whatever the fields hold, whether or not it passed validation.
        savePreferences();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        isActive = false;
        CallbacksSender.getInstance().onShowActivity(4, 0);
    }
    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }
    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }
    final void startProgress(String pTitle, String pMessage) {
        // Closes any spinner that is still showing before a new one replaces the field.
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling only hides the spinner.
        progressDialog.setOnCancelListener(di -> progressDialog.dismiss());
        progressDialog.setTitle(pTitle);
        progressDialog.setMessage(pMessage);
        SdmHandler.gLogger.putt("WriteTagActivity.startProgress: Title:%s Message:%s\n",pTitle,pMessage);
        progressDialog.show();
    }
}
