package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * EXECUTE-PROFILE: runs the profile named by the parameter "profile_name" on this thread
 * (MgapEngine.executeProfile). That profile sees the shared variable pool but its own last data
 * (ProfileInfo.execute sets it); afterwards this profile goes on with its own data.
 */
public class ExecuteProfileAction extends BaseAction {

	public ExecuteProfileAction() {
		super();
		m_iActionType = ACTION_EXECUTE_PROFILE;
	}

	public ExecuteProfileAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_EXECUTE_PROFILE;
	}

	public static String getActionName() {
		return "EXECUTE-PROFILE";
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
		String strProfileName = m_hmParams.get("profile_name");
		MobileGrid.gLogger.putt("ACTION_EXECUTE_PROFILE execute (%s)\n", strProfileName);
		// The base execute runs before the nested profile starts, not after it returns.
		super.execute();
		// Without a name or an engine, nothing runs, yet true is still returned.
		if (strProfileName != null && MobileGrid.m_MobileGrid != null && MobileGrid.m_MobileGrid.m_MgapEngine != null) {
			// These are saved, and restored below, so the rest of this profile sees its own data,
			// not the nested profile's.
			String strProcessed = m_strProcessedString;
			String strDatain = m_strDatainString;
			byte[] btDatain = m_btDatain;

			MobileGrid.m_MobileGrid.m_MgapEngine.executeProfile(strProfileName);

			m_strProcessedString = strProcessed;
			m_strDatainString = strDatain;
			m_btDatain = btDatain;
		}
		// The profile goes on even if the nested profile ended with DONE.
		return true;
	}

	@Override
	public boolean checkAction() {
		String strProfileName = m_hmParams.get("profile_name");
		return strProfileName != null && strProfileName.length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no profile name";
	}
}
