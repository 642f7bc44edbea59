package com.garrobex.mobilegrid.mgap;

import android.content.Intent;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.PromptScspoLoginActivity;

import java.util.HashMap;

/**
 * SCSPO inventory login (PromptScspoLoginActivity, result 40): the inventory and the team are
 * picked from the lookup DB and the team's password is checked. The inventory id goes into the
 * variable "var_inv" (default prompt_scspo_inv), the team code into "var_team" (default
 * prompt_scspo_team), the password into prompt_scspo_passw; both are empty after a cancel.
 * A login held in those variables is offered again.
 */
public class PromptScspoLoginAction extends BaseAction {

	public PromptScspoLoginAction() {
		super();
	}

	public PromptScspoLoginAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_SCSPO_LOGIN;
	}

	public static String getActionName() {
		return "PROMPT-SCSPO-LOGIN";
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
		return getDBName().length() > 0 && m_hmParams.get("db_table_inv") != null && m_hmParams.get("db_table_team") != null;
	}

	@Override
	public String getCheckActionErrorString() {
		return "PROMPT-SCSPO-LOGIN: db_name, db_table_inv and db_table_team are needed";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PromptScspoLoginAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return true;
		}
		String strVarInv = getParam("var_inv", VAR_PROMPT_SCSPO_INV);
		String strVarTeam = getParam("var_team", VAR_PROMPT_SCSPO_TEAM);
		final Intent intent = new Intent(m_context, PromptScspoLoginActivity.class);
		intent.putExtra("db_name", getDBName());
		intent.putExtra("db_table_inv", m_hmParams.get("db_table_inv"));
		intent.putExtra("db_table_team", m_hmParams.get("db_table_team"));
		intent.putExtra("db_field_inv_id", getParam("db_field_inv_id", "inv_id"));
		intent.putExtra("db_field_team_code", getParam("db_field_team_code", "team_code"));
		intent.putExtra("db_field_team_member", getParam("db_field_team_member", "team_member"));
		intent.putExtra("db_field_team_passw", getParam("db_field_team_passw", "team_passw"));
		intent.putExtra("var_inv", strVarInv);
		intent.putExtra("var_team", strVarTeam);
		intent.putExtra("inv_id", getVariable(strVarInv));
		intent.putExtra("team_code", getVariable(strVarTeam));
		intent.putExtra("team_passw", getVariable(VAR_PROMPT_SCSPO_PASSW));

		lock();
		m_handler.post(new Runnable() {
			public void run() {
				MobileGrid.m_MobileGrid.startActivityForResult(intent, MobileGrid.REQUEST_PROMPT_SCSPO_LOGIN);
			}
		});
		return super.execute();
	}

	private String getParam(String name, String def) {
		String value = m_hmParams.get(name);
		return (value != null && value.length() > 0) ? value : def;
	}
}
