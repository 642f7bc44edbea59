package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Posts the distance in metres between the last two location fixes that POST-LOCATION posted
 * into the current grid cell (the running total is in the variable VAR_TOTAL_DISTANCE).
 */
public class PostDistanceAction extends BasePostAction {

	public PostDistanceAction() {
		super();
	}

	public PostDistanceAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_DISTANCE;
	}

	public static String getActionName() {
		return "POST-DISTANCE";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		// No value goes with the message; only the grid slot is sent.
		return post(MESSAGE_POST_DISTANCE, m_iGridSlot, 0, null);
	}
}
