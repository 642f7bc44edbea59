package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GIH-SET-COLUMNS: sets the grid's column headers while the grid holds no data.
 * <p>
 * Parameters: columns (the quoted names, e.g. ["Scan","Qty"]), hidden_columns (names in the same
 * form), grid_slot (-1 the grid on screen, 0 the first, 1 the second; default -1).
 */
public class GihSetColumnsAction extends BaseAction {

	public GihSetColumnsAction() {
		super();
		m_iActionType = ACTION_GIH_SET_COLUMNS;
	}

	public GihSetColumnsAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_SET_COLUMNS;
	}

	public static String getActionName() {
		return "GIH-SET-COLUMNS";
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
		MobileGrid.gLogger.putt("ACTION_GIH_SET_COLUMNS execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		// Without locking (the profile manager runs this on the UI thread) the handler is not
		// asked to unlock and nothing waits.
		boolean bLock = m_bAllowLock;
		if (bLock) {
			lock();
		}
		sendColumns(GihParams.getInt(m_hmParams, "grid_slot", -1), bLock);
		if (bLock) {
			return super.execute();
		}
		return true;
	}

	/**
	 * Sets the columns of a new or emptied grid. Called on the UI thread, so it does not wait.
	 * 
	 * @param iGridSlot
	 *            grid slot (0 or 1)
	 */
	public void doSetupColumns(int iGridSlot) {
		MobileGrid.gLogger.putt("ACTION_GIH_SET_COLUMNS doSetupColumns slot %d\n", iGridSlot);
		// A failed check is skipped silently: nothing is logged and no columns are set.
		if (checkAction()) {
			sendColumns(iGridSlot, false);
		}
	}

	/**
	 * bUnlock must match whether lock() was taken here, because the handler unlocks only when
	 * allow_lock is true.
	 */
	private void sendColumns(int iGridSlot, boolean bUnlock) {
		// The columns text goes raw as msg.obj; only hidden_columns is parsed here.
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_SET_COLUMNS, m_hmParams.get("columns"));
		Bundle bundle = new Bundle();
		bundle.putStringArray("hidden_columns", parseArray(m_hmParams.get("hidden_columns")));
		bundle.putInt("grid_slot", iGridSlot);
		bundle.putBoolean("allow_lock", bUnlock);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	@Override
	public boolean checkAction() {
		// the handler takes the names between double quotes
		String strColumns = m_hmParams.get("columns");
		// Only one double quote anywhere is needed: e.g. [Scan,Qty] fails and ["Scan"] passes. The
		// names themselves are not checked.
		return strColumns != null && strColumns.indexOf('"') >= 0
				&& GihParams.getInt(m_hmParams, "grid_slot", -1) != null;
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": columns must be quoted names, e.g. [\"Scan\",\"Qty\"], grid_slot a number";
	}
}
