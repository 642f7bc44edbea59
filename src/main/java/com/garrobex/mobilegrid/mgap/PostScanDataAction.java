package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Posts the scan as it came in (the raw data, whatever the actions before did to the processed
 * data) into the current grid cell.
 */
public class PostScanDataAction extends BasePostAction {

	public PostScanDataAction() {
		super();
	}

	public PostScanDataAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_SCAN_DATA;
	}

	public static String getActionName() {
		return "POST-SCAN-DATA";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		// Uses m_strDatainString, not m_strProcessedString, so edits by earlier actions never show
		// here.
		return postData(m_strDatainString);
	}
}
