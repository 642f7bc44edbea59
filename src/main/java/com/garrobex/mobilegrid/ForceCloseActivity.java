/*
 * Shows a crash screen that asks whether to send the log. On Yes, a password dialog appears; its
 * OK handler zips the log named by the "logname" extra, the shared-preferences file and a fresh
 * logcat dump under INTERNAL_FILES_PATH, then starts the upload screen for that zip.
 * onActivityResult deletes the zip, then either reports an upload error or shows the returned
 * message and offers to clear the log. The zip path is kept in strZipname and the password in
 * m_strLogPassword, both set in the OK handler before doShowUploadFile and onActivityResult read
 * them.
 */
package com.garrobex.mobilegrid;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;
import com.garrobex.mobilegrid.utils.FileManager;
import com.garrobex.mobilegrid.utils.Zipper;

import java.io.File;
import java.util.Calendar;

public class ForceCloseActivity
		extends MainBroadcastActivity
{
	private static final String TAG = "Cloud-In-HandGrid";
	private MaterialAlertDialogBuilder dlgAskLogPassword = null;
	private String m_strLogPassword;

	private String m_strLogname;
	private String m_strDeviceId;
	private String m_strIslLog = "";

	public void loadPreferences()
	{
		m_strIslLog = CloudPreferenceFragment.getDecryptedUserLogin(this);
	}

		/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forcecloseactivity);
		loadPreferences();
		Intent i = getIntent();
		// Both extras come from the launching intent; the OK handler calls lastIndexOf on
		// m_strLogname, so a missing "logname" extra fails there.
		m_strDeviceId = i.getStringExtra("deviceid");
		m_strLogname = i.getStringExtra("logname");
		PackageManager pm = getPackageManager();
		try {
			// If the package lookup fails, VER_INFO keeps its previous value and only the stack
			// trace is printed.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0); //get VersionName
			MobileGrid.VER_INFO = String.format("Cloud-In-Hand Mobile Grid ver: %s", pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		MobileGrid.gLogger.putt("ForceCloseActivity.onCreate\n");
		Log.i(TAG, "ForceClose.onCreate");
		Button buttonYes = (Button) findViewById(R.id.buttonYes);
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "Yes");
				doSendLog();
			}
		});
		Button buttonNo = (Button) findViewById(R.id.buttonNo);
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "No");
				finish();
			}
		});
		
	}	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 	Ask for a log password, zip the log files and open the upload screen
	 */
	private void doSendLog()
	{
		MobileGrid.gLogger.putt("OptionsActiviry.doSendLog\n");
		final EditText edtPassword = new EditText(this);
		edtPassword.setInputType(/*InputType.TYPE_TEXT_VARIATION_PASSWORD*/0x00000081);
		dlgAskLogPassword = new MaterialAlertDialogBuilder(this);
		dlgAskLogPassword.setCancelable(true);
		dlgAskLogPassword.setView(edtPassword);
		dlgAskLogPassword.setMessage("Please enter password for Log");
		dlgAskLogPassword.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Calendar now = Calendar.getInstance();
				// Four-digit year, then two-digit month and day, an underscore, and two-digit
				// hour, minute and second, so these names sort by time.
				String strWhen = String.format("%tY%tm%td_%tH%tM%tS", now, now, now, now, now,now);
				// Keeps only the text after the last slash, e.g. "logs/run.txt" gives "run.txt";
				// with no slash lastIndexOf returns -1 and the whole name is kept.
				int lia = m_strLogname.lastIndexOf("/"); //find file name
				String strName = m_strLogname.substring(lia + 1);
				Log.i(TAG, "log name: " + strName);
				strZipname = String.format("%s/Crash_%s_%s_%s", MobileGridApp.INTERNAL_FILES_PATH,
						m_strDeviceId, strWhen, strName);
				// Every ".txt" in the path is replaced, so a name ending "run.txt" ends "run.zip";
				// a log name without ".txt" gets no .zip suffix.
				strZipname = strZipname.replace(".txt", ".zip");
				Log.i(TAG, "zip name: " + strZipname);

				m_strLogPassword = edtPassword.getText().toString(); //get text from input field
				((MobileGridApp)getApplication()).doWriteLogcat("Logcat.txt");

				// The third entry uses the name just given to doWriteLogcat, under
				// INTERNAL_FILES_PATH; that logcat copy is deleted once the archive is built,
				// while the zip stays until onActivityResult.
				String	strFiles[] = new String[3];
				strFiles[0] = m_strLogname;
				strFiles[1] = MobileGridApp.SHARED_PREF_FILE;
				strFiles[2] = MobileGridApp.INTERNAL_FILES_PATH + "/Logcat.txt";

				Zipper.addToZip(strFiles, strZipname);
				File fLogcat = new File(MobileGridApp.INTERNAL_FILES_PATH + "/Logcat.txt");
				if (fLogcat.exists())
					fLogcat.delete(); //remove this after archive created
				MobileGrid.gLogger.open(MobileGrid.gLogger.getFilename(), true);
				doShowUploadFile(strZipname);
			}
		});
		dlgAskLogPassword.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { }
		});

		dlgAskLogPassword.show();
	}


	/**
	 * Set by the password dialog's OK handler and read by onActivityResult, which deletes this
	 * file whatever the upload outcome.
	 */
	String strZipname = "";

	/**
	 * Hands the password, the decrypted user login and the zip path to the upload screen; its
	 * answer comes back through onActivityResult.
	 */
	void doShowUploadFile(String strFname)
	{
		Intent i = new Intent(this, iScanListUploadFileActivity.class);
		Bundle b = new Bundle();
		b.putString("log_password", m_strLogPassword);
		b.putString("isl_user", CloudPreferenceFragment.getDecryptedUserLogin(this));
		b.putString("file_name",strFname);
		i.putExtras(b);
		this.startActivityForResult(i, MobileGrid.REQUEST_ISL_UPLOAD_FILE); //ACTIVITY_UPLOAD_FILE=33
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqCode, resultCode, data);
		if (reqCode == 33) //ACTIVITY_UPLOAD_FILE
		{
			// The zip is removed before the result is inspected, so it is gone even when the
			// upload failed; with no result intent the screen just finishes.
			FileManager.DeleteFile(strZipname); //delete tmp file
			if (data != null)
			{
				String strMsg = data.getStringExtra("msg");
				// A missing "upload_ok" counts as failure; the alert's OK finishes, while on
				// success askClearLog decides whether to clear the log before finishing.
				boolean fUploadOk = data.getBooleanExtra("upload_ok", false);
				if (!fUploadOk)
					showAlert("Cloud-In-Hand Mobile Grid", "Upload file error: " + strMsg);
				else
				{
					Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
					askClearLog();
				}
			} else
				finish();
		}
	}

	private void showAlert(final String alertTitle, final String alertMsg)
	{
		MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
		alertDialog.setTitle(alertTitle);
		alertDialog.setMessage(alertMsg);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.show();
	}
	private void askClearLog()
	{
		MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage("Do you want to clear Log file?");
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobileGrid.gLogger.clear();
				finish();
			}
		});
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.show();
	}
}
