/*
 * Reads the picked customer's number out of the DB row through the column custnum_column names,
 * then starts PromptContainerTagActivity with that number, the scanned tag, full paths to the
 * customer and SN databases, and their table and field names. The screen is started through
 * m_handler without a lock, so execute returns true at once and the profile goes on; missing
 * parameters and a row without the customer column are logged and likewise return true.
 */
package com.garrobex.mobilegrid.mgap;

import android.content.Intent;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.MobileGridApp;
import com.garrobex.mobilegrid.PromptContainerTagActivity;

import java.util.HashMap;

/**
 * Container delivery for the customer of the DB row (column "custnum_column", as
 * PROMPT-CONTAINER-ADDRESS-DELIVERY picked it): PromptContainerTagActivity checks the containers'
 * tags, the scanned one first, against the customer DB and the SN DB ("sn_db_name") and posts the
 * delivery row ("post_columns", e.g. ["CustNum", "Address"]) to the grid itself. The profile goes on.
 */
public class PromptContainerTagAction extends BaseAction {

	public PromptContainerTagAction() {
		super();
	}

	public PromptContainerTagAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_CONTAINER_TAG;
	}

	public static String getActionName() {
		return "PROMPT-CONTAINER-TAG";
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
		String[] columns = parseArray(m_hmParams.get("post_columns"));
		// All four parameters must be present, and the first post_columns entry must not be empty.
		return getDBName().length() > 0 && m_hmParams.get("sn_db_name") != null
				&& m_hmParams.get("custnum_column") != null && columns != null && columns[0].length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return "PROMPT-CONTAINER-TAG: db_name, sn_db_name, custnum_column and post_columns are needed";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PromptContainerTagAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return true;
		}
		String strCustColumn = m_hmParams.get("custnum_column");
		// A null here means no customer row was picked before, or the row lacks that column; the
		// screen is then not opened.
		String strCustNum = m_hmDbRow.get(strCustColumn);
		if (strCustNum == null) {
			MobileGrid.gLogger.putt("PromptContainerTagAction: no customer picked\n");
			return true;
		}
		final Intent intent = new Intent(m_context, PromptContainerTagActivity.class);
		intent.putExtra(PromptContainerTagActivity.TAG_VALUE, m_strProcessedString);
		// The DB names are file names inside MobileGridApp.DB_PATH, joined to it with "/".
		intent.putExtra(PromptContainerTagActivity.DB_PATH, MobileGridApp.DB_PATH + "/" + getDBName());
		intent.putExtra(PromptContainerTagActivity.DB_TABLE_NAME, getParam("db_table", "main"));
		intent.putExtra(PromptContainerTagActivity.DB_COLUMN_CUST_NUM, strCustColumn);
		intent.putExtra(PromptContainerTagActivity.CUST_NUM, strCustNum);
		intent.putExtra(PromptContainerTagActivity.DB_SN_PATH, MobileGridApp.DB_PATH + "/" + m_hmParams.get("sn_db_name"));
		intent.putExtra(PromptContainerTagActivity.DB_SN_TABLE_NAME, getParam("sn_table", "main"));
		// With no sn_field_sn or sn_field_rfid given, the SN database is read through its SN and
		// RFID columns.
		intent.putExtra(PromptContainerTagActivity.DB_SN_FIELD_SN, getParam("sn_field_sn", "SN"));
		intent.putExtra(PromptContainerTagActivity.DB_SN_FIELD_RFID, getParam("sn_field_rfid", "RFID"));
		intent.putExtra(PromptContainerTagActivity.POST_COLUMNS, parseArray(m_hmParams.get("post_columns")));
		m_handler.post(new Runnable() {
			public void run() {
				MobileGrid.m_MobileGrid.startActivity(intent);
			}
		});
		return true;
	}

	/**
	 * Unlike getDBName, which only replaces null, this treats an empty value as missing too, so
	 * db_table "" gives main.
	 */
	private String getParam(String name, String def) {
		String value = m_hmParams.get(name);
		return (value != null && value.length() > 0) ? value : def;
	}
}
