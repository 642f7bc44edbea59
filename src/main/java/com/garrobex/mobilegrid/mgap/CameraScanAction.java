/*
 * Checks that a screen and the camera permission exist, then has the screen's handler start the
 * ZXing scanner and holds the profile through the lock taken beforehand. The scanned code does not
 * come back to this action: MobileGrid receives it and feeds it in as a new scan.
 */
package com.garrobex.mobilegrid.mgap;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.garrobex.mobilegrid.MobileGrid;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.HashMap;

/**
 * Scans a barcode with the phone's camera. The engine waits for the scanner screen: MobileGrid's
 * result for IntentIntegrator.REQUEST_CODE unlocks it and posts the scan as a new one.
 */
public class CameraScanAction extends BaseAction {

	public CameraScanAction() {
		super();
	}

	public CameraScanAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_CAMERA_SCAN;
	}

	public static String getActionName() {
		return "CAMERA-SCAN";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("CameraScanAction.execute\n");
		// The activity is read once into a final local, so the runnable uses the same instance the
		// permission was checked on.
		final MobileGrid activity = MobileGrid.m_MobileGrid;
		if (activity == null || ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			MobileGrid.gLogger.putt("CameraScanAction: no camera permission\n");
			// With no screen or no permission, the action is skipped without a lock and returns
			// true, so the profile goes on with no scan.
			return true;
		}
		final String strPrompt = m_hmParams.get("prompt");
		lock();
		// The scanner is started from a runnable posted to the screen's handler, so that UI work
		// runs on the handler's thread and not on the engine's.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
				scanIntegrator.setOrientationLocked(true);
				scanIntegrator.setRequestCode(IntentIntegrator.REQUEST_CODE);
				scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
				// A missing prompt falls back to "Scan a barcode".
				scanIntegrator.setPrompt(strPrompt != null ? strPrompt : "Scan a barcode");
				scanIntegrator.setBeepEnabled(true);
				scanIntegrator.initiateScan();
			}
		});
		return super.execute();
	}
}
