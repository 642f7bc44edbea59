package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GIH-FIND-VALUE: looks the processed data up in a grid column.
 * <p>
 * Parameters: lookup_column (the column searched), get_column (the column whose value is taken;
 * default lookup_column), result_var (gets that value, "" when nothing is found), row_result_var
 * (gets the row found; default result_var + "_row"), back_order (the last match instead of the
 * first), get_value (match by row id), get_row_cnt (result_var gets the number of matches, with
 * get_value), start_from_pos (search from this row id on).
 */
public class GihFindValueAction extends BaseAction {

	public GihFindValueAction() {
		super();
		m_iActionType = ACTION_GIH_FIND_VALUE;
	}

	public GihFindValueAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_FIND_VALUE;
	}

	public static String getActionName() {
		return "GIH-FIND-VALUE";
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
		MobileGrid.gLogger.putt("ACTION_GIH_FIND_VALUE execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		String strLookup = m_hmParams.get("lookup_column");
		// A missing or empty get_column takes the value from the lookup column itself.
		String strGet = GihParams.isEmpty(m_hmParams, "get_column") ? strLookup : m_hmParams.get("get_column");
		String strResultVar = m_hmParams.get("result_var");
		// e.g. result_var "qty" with no row_result_var gives "qty_row".
		String strRowVar = GihParams.isEmpty(m_hmParams, "row_result_var") ? strResultVar + "_row"
				: m_hmParams.get("row_result_var");

		// Locked before the message goes out, so an unlock from the handler cannot come ahead of
		// the lock.
		lock();
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_FIND_VALUE);
		Bundle bundle = new Bundle();
		// With no processed string, "" is searched for.
		bundle.putString("data", m_strProcessedString == null ? "" : m_strProcessedString);
		bundle.putString("lookup_column", strLookup);
		bundle.putString("get_column", strGet);
		bundle.putString("result_var", strResultVar);
		bundle.putString("row_result_var", strRowVar);
		bundle.putBoolean("back_order", GihParams.getBool(m_hmParams, "back_order", false));
		bundle.putBoolean("get_value", GihParams.getBool(m_hmParams, "get_value", false));
		bundle.putBoolean("get_row_cnt", GihParams.getBool(m_hmParams, "get_row_cnt", false));
		bundle.putInt("start_from_pos", GihParams.getInt(m_hmParams, "start_from_pos", 0));
		msg.setData(bundle);
		msg.sendToTarget();
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		// A missing start_from_pos is 0 and passes; only a non-number fails.
		return !GihParams.isEmpty(m_hmParams, "lookup_column") && !GihParams.isEmpty(m_hmParams, "result_var")
				&& GihParams.getInt(m_hmParams, "start_from_pos", 0) != null;
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": lookup_column and result_var are needed, start_from_pos must be a number";
	}
}
