package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Shows the picture "file" (handler message 22): in the app's item view, or with "viewer" 0 in
 * the device's image viewer. A missing file is told in a toast. The profile goes on at once.
 */
public class ShowImageAction extends BaseAction {

	public ShowImageAction() {
		super();
	}

	public ShowImageAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SHOW_IMAGE;
	}

	public static String getActionName() {
		return "SHOW-IMAGE";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	private int getViewer() {
		try {
			return Integer.parseInt(m_hmParams.get("viewer").trim());
		} catch (Exception e) {
			return 1;
		}
	}

	@Override
	public boolean checkAction() {
		return m_hmParams.get("file") != null && m_hmParams.get("file").length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no file";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ShowImageAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		m_handler.obtainMessage(MobileGrid.MESSAGE_SHOW_IMAGE, getViewer(), 0, m_hmParams.get("file")).sendToTarget();
		return true;
	}
}
