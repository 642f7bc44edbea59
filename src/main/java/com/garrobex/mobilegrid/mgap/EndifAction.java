package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * ENDIF: marks the end of an IF; the profile goes on with the next action.
 */
public class EndifAction extends BaseAction {

	public EndifAction() {
		super();
		m_iActionType = ACTION_ENDIF;
	}

	public EndifAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_ENDIF;
	}

	public static String getActionName() {
		return "ENDIF";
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
		MobileGrid.gLogger.putt("ACTION_ENDIF execute\n");
		// Nothing happens here but the base execute. Pairing with IF and ELSE is done by
		// ProfileInfo.
		return super.execute();
	}
}
