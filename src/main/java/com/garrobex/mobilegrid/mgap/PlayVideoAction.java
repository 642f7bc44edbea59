/*
 * Hands the file parameter, as given, to MobileGrid's play-video message without taking the lock.
 * Because of that, the profile doesn't wait for playback. A missing file is logged and returns
 * false, unlike PLAY-SOUND, which returns true.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Plays the video "file" (a path or URI) in the video player (handler message 21). The profile goes on at once.
 */
public class PlayVideoAction extends BaseAction {

	public PlayVideoAction() {
		super();
	}

	public PlayVideoAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PLAY_VIDEO;
	}

	public static String getActionName() {
		return "PLAY-VIDEO";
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
		// Only null or empty fails. The text isn't checked as a path or URI here.
		return m_hmParams.get("file") != null && m_hmParams.get("file").length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no file";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PlayVideoAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		// The raw string is the message object, where PLAY-SOUND sends a parsed Uri.
		m_handler.obtainMessage(MobileGrid.MESSAGE_PLAY_VIDEO, m_hmParams.get("file")).sendToTarget();
		return true;
	}
}
