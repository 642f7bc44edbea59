package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Posts a check-in row for the scanned badge (message 5): column 1 and column 9 the name (the
 * value of the variable "name_var", else the scan), column 10 "Name:<name><br/>ID:<scan><br/>Check-in:<time>".
 * While a profile holds this action, editing a name in column 1 renames the row (MobileGrid's
 * grid-edit message 46).
 */
public class MightyMole1Action extends BaseAction {

	public MightyMole1Action() {
		super();
	}

	public MightyMole1Action(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_MIGHTLY_MOLE1;
	}

	public static String getActionName() {
		return "MIGHTY-MOLE1";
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
		MobileGrid.gLogger.putt("MightyMole1Action.execute\n");
		String strId = m_strProcessedString;
		// With no scan, it logs, posts nothing and returns true, so the profile goes on.
		if (strId == null || strId.length() == 0) {
			MobileGrid.gLogger.putt("MightyMole1Action: no scan\n");
			return true;
		}
		String strVar = m_hmParams.get("name_var");
		// An unset or empty variable falls back to the scan.
		String strName = (strVar != null && strVar.length() > 0) ? getVariable(strVar) : null;
		if (strName == null || strName.length() == 0)
			strName = strId;
		// The time is the device's local time, with a 24-hour clock and seconds.
		String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		String[] row = new String[10];
		// Columns 2 to 8 get "" rather than null.
		for (int i = 0; i < row.length; i++)
			row[i] = "";
		row[0] = strName;
		// Index 8 is column 9 and index 9 is column 10.
		row[8] = strName;
		row[9] = "Name:" + strName + "<br/>ID:" + strId + "<br/>Check-in:" + strTime;

		lock();
		// current grid, from column 1
		m_handler.obtainMessage(MobileGrid.MESSAGE_POST_ROW, -1, 1, row).sendToTarget();
		return super.execute();
	}
}
