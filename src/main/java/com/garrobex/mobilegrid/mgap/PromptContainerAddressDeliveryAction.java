/*
 * Packs the customer DB name, table, field names, location flag and search distance into a Bundle
 * for MobileGrid's address screen, then runs super.execute under a lock and returns its result.
 * checkAction guards the two inputs that can be wrong: an empty db_name and a distance that is not
 * a whole number. Bad parameters are only logged, and execute returns true, so the profile goes
 * on.
 */
package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Picks the delivery address (the customer's row) from the customer DB, near the phone's location
 * ("use_location", within "distance" m) or by street (SelectAddressActivity through message 32).
 * The row chosen becomes the DB row (PROMPT-CONTAINER-TAG takes its customer number from it),
 * count_dups the number of customers at that address.
 */
public class PromptContainerAddressDeliveryAction extends BaseAction {

	public PromptContainerAddressDeliveryAction() {
		super();
	}

	public PromptContainerAddressDeliveryAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_CONTAINER_ADDRESS;
	}

	public static String getActionName() {
		return "PROMPT-CONTAINER-ADDRESS-DELIVERY";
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
		if (getDBName().length() == 0)
			return false;
		try {
			getDistance();
			return true;
		} catch (NumberFormatException e) {
			// A distance such as "15m" or "1.5" makes parseInt throw and fails the check.
			return false;
		}
	}

	@Override
	public String getCheckActionErrorString() {
		return "PROMPT-CONTAINER-ADDRESS-DELIVERY: db_name is needed and distance must be a number";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PromptContainerAddressDeliveryAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return true;
		}
		String strTable = m_hmParams.get("db_table");
		String strUseLocation = m_hmParams.get("use_location");
		Bundle data = new Bundle();
		data.putString("database", getDBName());
		// Only a missing db_table falls back to main; an empty one is passed on as it is.
		data.putString("table", strTable != null ? strTable : "main");
		data.putString("lat_field", m_hmParams.get("lat_field"));
		data.putString("lon_field", m_hmParams.get("lon_field"));
		data.putString("street_field", m_hmParams.get("street_field"));
		data.putString("use_columns", m_hmParams.get("use_columns"));
		// "1", or "true" in any case, turns the location search on; anything else, "yes" included,
		// or no value turns it off.
		data.putBoolean("use_location", "1".equals(strUseLocation) || "true".equalsIgnoreCase(strUseLocation));
		data.putInt("distance", getDistance());

		lock();
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_SHOW_NEAREST);
		msg.setData(data);
		msg.sendToTarget();
		return super.execute();
	}

	private int getDistance() {
		String strDistance = m_hmParams.get("distance");
		// A missing or empty distance gives 15; " 20 " gives 20 after trim. checkAction has
		// already tried this parse, so the call in execute does not throw.
		return (strDistance == null || strDistance.length() == 0) ? 15 : Integer.parseInt(strDistance.trim());
	}
}
