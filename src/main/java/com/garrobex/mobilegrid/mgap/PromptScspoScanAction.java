package com.garrobex.mobilegrid.mgap;

import android.content.Intent;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.PromptScspoScanActivity;

import java.util.HashMap;

/**
 * SCSPO count screen (PromptScspoScanActivity). It stays open for scan after scan; each Save
 * puts the entered values into the prompt_scspo_* variables and runs the profile again (message
 * 62, a scan event of device 1). So: while the screen is open the action lets the profile go on
 * with those values; otherwise it opens the screen for the login held in prompt_scspo_inv /
 * prompt_scspo_team and ends the profile.
 */
public class PromptScspoScanAction extends BaseAction {

	public PromptScspoScanAction() {
		super();
	}

	public PromptScspoScanAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_SCSPO_SCAN;
	}

	public static String getActionName() {
		return "PROMPT-SCSPO-SCAN";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	public String getDBName() {
		String strDb = m_hmParams.get("db_name");
		return strDb != null ? strDb : "";
	}

	@Override
	public boolean checkAction() {
		return getDBName().length() > 0 && m_hmParams.get("db_table_data") != null && m_hmParams.get("db_table_uom") != null;
	}

	@Override
	public String getCheckActionErrorString() {
		return "PROMPT-SCSPO-SCAN: db_name, db_table_data and db_table_uom are needed";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PromptScspoScanAction.execute\n");
		// This is checked before anything else. A run triggered by the open screen's Save must not
		// open a second screen; it lets the profile use the saved values.
		if (PromptScspoScanActivity.isVisible())
			return true;	// a Save of the open screen
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			// A bad setup stops the profile and no screen opens.
			return false;
		}
		String strLevel = m_hmParams.get("level");
		final Intent intent = new Intent(m_context, PromptScspoScanActivity.class);
		intent.putExtra("db_name", getDBName());
		intent.putExtra("db_table_data", m_hmParams.get("db_table_data"));
		intent.putExtra("db_table_uom", m_hmParams.get("db_table_uom"));
		intent.putExtra("db_field_asset", getParam("db_field_asset", "asset"));
		intent.putExtra("db_field_desc", getParam("db_field_desc", "desc"));
		intent.putExtra("db_field_uom", getParam("db_field_uom", "uom"));
		intent.putExtra("db_field_uom_code", getParam("db_field_uom_code", "uom_code"));
		intent.putExtra("inv", getVariable(VAR_PROMPT_SCSPO_INV));
		intent.putExtra("team", getVariable(VAR_PROMPT_SCSPO_TEAM));
		// A "level" parameter wins over prompt_scspo_level, even when it is empty.
		intent.putExtra("level", strLevel != null ? strLevel : getVariable(VAR_PROMPT_SCSPO_LEVEL));
		// There is no lock here: the screen is opened without waiting for a result.
		m_handler.post(new Runnable() {
			public void run() {
				MobileGrid.m_MobileGrid.startActivity(intent);
			}
		});
		// False ends this run. The rest of the profile runs on each Save instead.
		return false;
	}

	private String getParam(String name, String def) {
		String value = m_hmParams.get(name);
		return (value != null && value.length() > 0) ? value : def;
	}
}
