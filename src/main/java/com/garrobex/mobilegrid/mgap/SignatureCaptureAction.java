/*
 * Packs the parameters, with their defaults, into a Bundle and posts it as
 * MESSAGE_SIGNATURE_CAPTURE after lock(). It then returns the base execute's result. The private
 * helpers read m_hmParams: getString treats an empty value as missing, isSet accepts only "1" or
 * "true" in any case, and getInt falls back on a missing or non-numeric value.
 */
package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Captures a signature (SignatureViewActivity) into a picture file and a grid cell. The engine
 * waits until the screen returns (result 24), or until a cached picture was shown.
 */
public class SignatureCaptureAction extends BaseAction {

	public SignatureCaptureAction() {
		super();
	}

	public SignatureCaptureAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SIGNATURE_CAPTURE;
	}

	public static String getActionName() {
		return "SIGNATURE-CAPTURE";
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
		MobileGrid.gLogger.putt("SignatureCaptureAction.execute\n");
		Bundle data = new Bundle();
		// The Bundle key is "data" although the parameter is "file_name"; with no file_name it is
		// "signature".
		data.putString("data", getString("file_name", "signature"));
		data.putString("confirmation", getString("confirmation", ""));
		data.putString("format", getString("format", "png"));
		data.putBoolean("generate_unique_file", isSet("generate_unique_file"));
		data.putBoolean("use_cached_picture", isSet("use_cached_picture"));
		data.putInt("display_cached_picture_timeout", getInt("display_cached_picture_timeout", 0));
		data.putInt("row", getInt("row", -1));
		data.putInt("col", getInt("col", -1));
		data.putInt("height_ratio", getInt("height_ratio", -1));

		// lock() is taken before sendToTarget, so the engine is already locked when the handler
		// first gets the message.
		lock();
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_SIGNATURE_CAPTURE);
		msg.setData(data);
		msg.sendToTarget();
		return super.execute();
	}

	private String getString(String name, String def) {
		String value = m_hmParams.get(name);
		return (value == null || value.length() == 0) ? def : value;
	}

	private boolean isSet(String name) {
		String value = m_hmParams.get(name);
		// "TRUE" and "1" give true; "yes", "0" and null give false.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	private int getInt(String name, int def) {
		try {
			// A missing value throws NullPointerException and bad text throws
			// NumberFormatException, both caught as RuntimeException, so either gives def; " 7 "
			// gives 7.
			return Integer.parseInt(m_hmParams.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}
}
