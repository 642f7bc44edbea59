/*
 * Starts another app by asking the package manager for the package's launch intent and starting it
 * from m_context. Each return in execute is true, so a missing package parameter or an app with no
 * launch intent is only logged and the profile goes on.
 */
package com.garrobex.mobilegrid.mgap;

import android.content.Intent;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Starts another app by its package name ("package"). An app that is not installed is logged and
 * the profile goes on.
 */
public class LaunchAppAction extends BaseAction {

	public LaunchAppAction() {
		super();
	}

	public LaunchAppAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_LAUNCH_APP;
	}

	public static String getActionName() {
		return "LAUNCH-APP";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean checkAction() {
		String strPackage = m_hmParams.get("package");
		// trim makes a whitespace-only package fail.
		return strPackage != null && strPackage.trim().length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return "LAUNCH-APP: package is missing";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("LaunchAppAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return true;
		}
		// Trimmed again because checkAction doesn't store its trimmed value.
		String strPackage = m_hmParams.get("package").trim();
		Intent intent = m_context.getPackageManager().getLaunchIntentForPackage(strPackage);
		// getLaunchIntentForPackage gives null when it finds no launchable activity for the
		// package.
		if (intent == null) {
			MobileGrid.gLogger.putt("LaunchAppAction: %s is not installed\n", strPackage);
			return true;
		}
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that isn't an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
		return true;
	}
}
