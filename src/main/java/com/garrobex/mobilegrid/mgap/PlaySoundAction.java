package com.garrobex.mobilegrid.mgap;

import android.net.Uri;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Plays a sound (handler message 20). "sound" is a notification sound's title ("sound_type"
 * predefined, as the profile manager's sound picker sets it through setSound) or a file path or
 * content URI; "mode" 0 plays it as a sound, 1 in the video player. The profile goes on at once.
 */
public class PlaySoundAction extends BaseAction {

	public PlaySoundAction() {
		super();
	}

	public PlaySoundAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PLAY_SOUND;
	}

	public static String getActionName() {
		return "PLAY-SOUND";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	/**
	 * iSound is stored as text in "mode"; execute parses it back.
	 */
	public void setSound(String strType, String strSound, int iSound) {
		m_hmParams.put("sound_type", strType);
		m_hmParams.put("sound", strSound);
		m_hmParams.put("mode", String.valueOf(iSound));
	}

	/** false until a sound is chosen: the profile manager then asks for one. */
	@Override
	public boolean checkAction() {
		return m_hmParams.get("sound") != null && m_hmParams.get("sound").length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no sound chosen";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PlaySoundAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			// A failed check is logged and returns true, so the profile goes on with no sound.
			return true;
		}
		int iMode = 0;
		try {
			// A missing mode throws on trim and is caught along with parse errors; both fall back
			// to 0, a plain sound.
			iMode = Integer.parseInt(m_hmParams.get("mode").trim());
		} catch (Exception e) {
			iMode = 0;
		}
		// There is no lock: the profile goes on while the sound plays.
		m_handler.obtainMessage(MobileGrid.MESSAGE_PLAY_SOUND, iMode, 0, Uri.parse(m_hmParams.get("sound"))).sendToTarget();
		return true;
	}
}
