package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Posts the serial number of the scanner the data came from into the current grid cell.
 * ProfileInfo.execute hands the serial number over just before execute.
 */
public class PostScannerSnAction extends BasePostAction {

	/**
	 * Starts as "", so a run without setScannerSn posts an empty text.
	 */
	private String m_strScannerSn = "";

	public PostScannerSnAction() {
		super();
	}

	public PostScannerSnAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_SCANNER_SN;
	}

	public static String getActionName() {
		return "POST-SCANNER-SN";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	/**
	 * Must come before execute; the value stays for later runs until it is set again.
	 */
	public void setScannerSn(String strScannerSn) {
		m_strScannerSn = strScannerSn;
	}

	@Override
	public boolean execute() {
		return postData(m_strScannerSn);
	}
}
