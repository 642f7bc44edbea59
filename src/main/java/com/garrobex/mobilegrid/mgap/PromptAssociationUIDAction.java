package com.garrobex.mobilegrid.mgap;

import android.content.Intent;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.PromptAssociationUIDActivity;

import java.util.HashMap;

/**
 * Opens the association screen (PromptAssociationUIDActivity): item and tag UID scanned in pairs,
 * each pair posted to the grid as a row by the screen. The profile goes on. "db_name" names the
 * lookup DB the profile needs downloaded with it.
 */
public class PromptAssociationUIDAction extends BaseAction {

	public PromptAssociationUIDAction() {
		super();
	}

	public PromptAssociationUIDAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_ASSOCIATION_UID;
	}

	public static String getActionName() {
		return "PROMPT-ASSOCIATION-UID";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	public String getDBName() {
		// Returns "" when db_name is not given.
		String strDb = m_hmParams.get("db_name");
		return strDb != null ? strDb : "";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PromptAssociationUIDAction.execute\n");
		// If the screen is already showing, a second one is not started; this still returns true.
		if (PromptAssociationUIDActivity.isVisible())
			return true;
		final Intent intent = new Intent(m_context, PromptAssociationUIDActivity.class);
		// The start is posted to m_handler, so MobileGrid starts the screen on the handler's
		// thread.
		m_handler.post(new Runnable() {
			public void run() {
				MobileGrid.m_MobileGrid.startActivity(intent);
			}
		});
		// Returns at once without waiting for the screen, so the profile carries on while it is
		// open.
		return true;
	}
}
