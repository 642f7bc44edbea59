/*
 * Packs a cell position, a picture size, an auto flag and a name suffix into a Bundle. It then
 * sends the Bundle as MobileGrid's image-take message after taking the lock. checkAction only
 * tests that the numbers given parse. An invalid set is logged and returns true, so the profile
 * goes on.
 */
package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Takes a picture with the camera (CameraViewActivity) into a grid cell. The engine waits until
 * the picture comes back (MobileGrid's result 22 unlocks it).
 */
public class ImageTakeAction extends BaseAction {

	public ImageTakeAction() {
		super();
	}

	public ImageTakeAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_IMAGE_CAPTURE;
	}

	public static String getActionName() {
		return "IMAGE-TAKE";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean checkAction() {
		return isInt("row") && isInt("col") && isInt("width") && isInt("height");
	}

	@Override
	public String getCheckActionErrorString() {
		return "IMAGE-TAKE: row, col, width and height must be numbers";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ImageTakeAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return true;
		}
		Bundle data = new Bundle();
		// -1 is the grid's current cell
		data.putInt("row", getInt("row", -1));
		data.putInt("col", getInt("col", -1));
		data.putInt("width", getInt("width", 0));
		data.putInt("height", getInt("height", 0));
		// auto is on for "1" or "true" in any case; absent or anything else is off.
		data.putBoolean("auto", "1".equals(m_hmParams.get("auto")) || "true".equalsIgnoreCase(m_hmParams.get("auto")));
		String strName = m_hmParams.get("name_suffix");
		// Without a name_suffix, "image" is used.
		data.putString("name_suffix", strName != null ? strName : "image");

		lock();
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_IMAGE_TAKE);
		msg.setData(data);
		msg.sendToTarget();
		return super.execute();
	}

	private boolean isInt(String name) {
		String value = m_hmParams.get(name);
		// Absent or empty counts as valid because getInt then falls back to the default.
		if (value == null || value.length() == 0)
			return true;
		try {
			Integer.parseInt(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private int getInt(String name, int def) {
		String value = m_hmParams.get(name);
		// Only called after checkAction passed, so parseInt gets a value isInt accepted: " 12 "
		// gives 12.
		return (value == null || value.length() == 0) ? def : Integer.parseInt(value.trim());
	}
}
