package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * ASSIGN-PROFILE: assigns the profile "profile_name" to the event "event" ("scan", "timer",
 * "tap-trig"; "" unassigns it) with the event's parameters "event_params" (e.g. "period=60000",
 * "device1=1,hid=1"), and saves the profiles when "save_profiles" is "1" or "true". An empty
 * profile name clears every assignment. The main screen does it (message 38) and unlocks.
 */
public class AssignProfileAction extends BaseAction {

	/**
	 * The "" entry lets an empty event pass checkAction, which unassigns the profile; matching
	 * ignores case.
	 */
	private static final String[] EVENTS = { "", "scan", "timer", "tap-trig" };

	public AssignProfileAction() {
		super();
		m_iActionType = ACTION_ASSIGN_PROFILE;
	}

	public AssignProfileAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_ASSIGN_PROFILE;
	}

	public static String getActionName() {
		return "ASSIGN-PROFILE";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	/**
	 * A missing parameter reads as "", so the bundle never holds null and the event check treats
	 * it as the unassign event.
	 */
	private String getParam(String strName) {
		String strValue = m_hmParams.get(strName);
		return strValue == null ? "" : strValue;
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ACTION_ASSIGN_PROFILE execute (%s to %s)\n", getParam("profile_name"), getParam("event"));

		String strSave = getParam("save_profiles");
		Bundle bundle = new Bundle();
		bundle.putString("profile_name", getParam("profile_name"));
		bundle.putString("event", getParam("event"));
		bundle.putString("event_params", getParam("event_params"));
		// Only "1" or "true" in any case saves; a missing or other value leaves the profiles
		// unsaved.
		bundle.putBoolean("save_profiles", strSave.equals("1") || strSave.equalsIgnoreCase("true"));

		// Locked before the message is sent, so the main screen's unlock cannot come before the
		// lock.
		lock();
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_ASSIGN_PROFILE);
		msg.setData(bundle);
		msg.sendToTarget();

		return super.execute();
	}

	@Override
	public boolean checkAction() {
		for (String strEvent : EVENTS) {
			if (strEvent.equalsIgnoreCase(getParam("event")))
				return true;
		}
		return false;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": unknown event: " + getParam("event");
	}
}
