/*
 * Starts the employee lookup screen: execute checks the parameters, packs the database, table,
 * prompt and column settings into an Intent with defaults for the optional ones, calls lock(),
 * then posts startActivityForResult to the handler. The screen's result comes back later under
 * REQUEST_SHOW_TEXTFIND.
 */
package com.garrobex.mobilegrid.mgap;

import android.content.Intent;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.PromptTextFindActivity;

import java.util.HashMap;

/**
 * Finds an employee by id, typed or scanned, in the lookup DB (PromptTextFindActivity, result 29).
 * The id goes into the variable named by "id_column", the name into the one named by
 * "name_column", and "result_var" gets "1" when the id was found, else "0".
 */
public class FindSfEmployeeAction extends BaseAction {

	public FindSfEmployeeAction() {
		super();
	}

	public FindSfEmployeeAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_FIND_SF_EMPLOYEE;
	}

	public static String getActionName() {
		return "FIND-SF-EMPLOYEE";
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
		// Only a null id_column or name_column is refused, so an empty string passes; db_table,
		// prompt and result_var are optional.
		return getDBName().length() > 0 && m_hmParams.get("id_column") != null && m_hmParams.get("name_column") != null;
	}

	@Override
	public String getCheckActionErrorString() {
		// The same message is returned whether or not the check fails.
		return "FIND-SF-EMPLOYEE: db_name, id_column and name_column are needed";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("FindSfEmployeeAction.execute\n");
		// An invalid action returns true, so the profile moves on to its next action instead of
		// stopping.
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return true;
		}
		String strTable = m_hmParams.get("db_table");
		String strPrompt = m_hmParams.get("prompt");
		String strResultVar = m_hmParams.get("result_var");
		final Intent intent = new Intent(m_context, PromptTextFindActivity.class);
		// Defaults when absent: prompt "Employee ID", table "main", result_var "employee_found".
		intent.putExtra("com.garrobex.mobilegrid.prompt", strPrompt != null ? strPrompt : "Employee ID");
		intent.putExtra("database", getDBName());
		intent.putExtra("table", strTable != null ? strTable : "main");
		intent.putExtra("employee_id_column", m_hmParams.get("id_column"));
		intent.putExtra("student_name_column", m_hmParams.get("name_column"));
		intent.putExtra("result_var", strResultVar != null ? strResultVar : "employee_found");

		lock();
		// The final intent is captured by the Runnable, which starts the activity on the handler's
		// thread rather than this one.
		m_handler.post(new Runnable() {
			public void run() {
				MobileGrid.m_MobileGrid.startActivityForResult(intent, MobileGrid.REQUEST_SHOW_TEXTFIND);
			}
		});
		return super.execute();
	}
}
