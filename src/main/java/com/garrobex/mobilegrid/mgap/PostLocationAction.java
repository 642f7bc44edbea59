package com.garrobex.mobilegrid.mgap;

import android.location.Location;
import android.os.Bundle;

import com.garrobex.mobilegrid.ProfileInfo;

import java.util.HashMap;
import java.util.IllegalFormatException;

/**
 * Posts the location into the current grid cell: latitude and longitude through "post_format"
 * ("%f,%f" by default), or only the coordinate "one_param" names ("latitude" or "longitude",
 * format "%f"), or the altitude ("post_altitude"). "use_last_known" (default 1) takes MobileGrid's
 * last fix, which also adds to the distance POST-DISTANCE posts; 0 takes the location the engine
 * was last given. With no location an empty text is posted.
 */
public class PostLocationAction extends BasePostAction {

	private boolean m_bUseLastKnown;
	private boolean m_bPostAltitude;
	private int m_iLocationTimeout;
	private String m_strPostFormat;
	private String m_strOneParam;

	public PostLocationAction() {
		super();
	}

	public PostLocationAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_LOCATION;
		// Absent means on; once given, the value is read as a boolean, so "0" turns it off.
		m_bUseLastKnown = getParam("use_last_known") == null || getBoolParam("use_last_known");
		m_bPostAltitude = getBoolParam("post_altitude");
		m_iLocationTimeout = getIntParam("location_timeout", 30);
		m_strOneParam = getParam("one_param");
		if (m_strOneParam == null)
			m_strOneParam = "";
		boolean bOne = m_strOneParam.length() > 0;
		// Any other one_param is reported and dropped, so both coordinates are posted with
		// "%f,%f".
		if (bOne && !m_strOneParam.equalsIgnoreCase("latitude") && !m_strOneParam.equalsIgnoreCase("longitude")) {
			setError("one_param must be latitude or longitude");
			m_strOneParam = "";
			bOne = false;
		}
		String strDefault = bOne ? "%f" : "%f,%f";
		m_strPostFormat = getParam("post_format");
		if (m_strPostFormat == null || m_strPostFormat.length() == 0) {
			m_strPostFormat = strDefault;
		} else {
			// MobileGrid formats with this on its UI thread: a format that takes other values would stop it
			try {
				if (bOne)
					String.format(m_strPostFormat, 0.0);
				else
					String.format(m_strPostFormat, 0.0, 0.0);
			} catch (IllegalFormatException e) {
				setError("bad post_format: " + m_strPostFormat);
				m_strPostFormat = strDefault;
			}
		}
	}

	public static String getActionName() {
		return "POST-LOCATION";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		String strData = "";
		// With no location, strData stays "" but the message still goes out with the settings.
		Location location = ProfileInfo.m_currentLocation;
		if (location != null) {
			// Altitude wins over one_param and post_format and always uses "%f".
			if (m_bPostAltitude)
				strData = String.format("%f", location.getAltitude());
			else if (m_strOneParam.equalsIgnoreCase("latitude"))
				strData = String.format(m_strPostFormat, location.getLatitude());
			else if (m_strOneParam.equalsIgnoreCase("longitude"))
				strData = String.format(m_strPostFormat, location.getLongitude());
			else
				strData = String.format(m_strPostFormat, location.getLatitude(), location.getLongitude());
		}

		Bundle bundle = new Bundle();
		bundle.putInt("location_timeout", m_iLocationTimeout);
		bundle.putInt("grid_slot", m_iGridSlot);
		bundle.putString("post_format", m_strPostFormat);
		bundle.putBoolean("concatenate", m_bConcatenate);
		bundle.putString("one_param", m_strOneParam);

		// The two ints carry use_last_known and post_altitude as 1 or 0.
		return post(MESSAGE_POST_LOCATION, m_bUseLastKnown ? 1 : 0, m_bPostAltitude ? 1 : 0, strData, bundle);
	}
}
