package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Posts the processed data (the scan as the actions before left it) into the current grid cell.
 */
public class PostDataAction extends BasePostAction {

	public PostDataAction() {
		super();
	}

	public PostDataAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_DATA;
	}

	public static String getActionName() {
		return "POST-DATA";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		// The static processed string is read at run time, so this posts whatever the earlier
		// actions left in it.
		return postData(m_strProcessedString);
	}
}
