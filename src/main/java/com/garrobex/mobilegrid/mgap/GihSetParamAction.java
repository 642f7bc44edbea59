package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GIH-SET-PARAM: stores a named value with the grid on screen (its params table).
 * <p>
 * Parameters: param (the name), value (default empty).
 */
public class GihSetParamAction extends BaseAction {

	public GihSetParamAction() {
		super();
		m_iActionType = ACTION_GIH_SET_PARAM;
	}

	public GihSetParamAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_SET_PARAM;
	}

	public static String getActionName() {
		return "GIH-SET-PARAM";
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
		MobileGrid.gLogger.putt("ACTION_GIH_SET_PARAM execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		// A missing value is stored as "", not null.
		String strValue = m_hmParams.get("value");
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_SET_PARAM);
		Bundle bundle = new Bundle();
		// param is non-empty here. The same name sent again goes to the handler again with the new
		// value.
		bundle.putString("param", m_hmParams.get("param"));
		bundle.putString("value", strValue == null ? "" : strValue);
		msg.setData(bundle);
		// the handler does not unlock for this message, so nothing waits for it
		msg.sendToTarget();
		return true;
	}

	@Override
	public boolean checkAction() {
		// Only param is required; value may be missing or empty.
		return !GihParams.isEmpty(m_hmParams, "param");
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": param is needed";
	}
}
