// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

public class PlaySoundAction extends BaseAction {

	public PlaySoundAction(HashMap<String, String> params) {
		super(params);
	}

	public static String getActionName() {
		return "PLAY-SOUND";
	}

	@Override
	protected void fromJson(String json) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public String toString() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setSound(String strType, String strSound, int iSound) {
		throw new UnsupportedOperationException("scaffold");
	}
}
