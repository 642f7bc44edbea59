package com.garrobex.mobilegrid.mgap;

import android.content.Context;
import android.os.Handler;

/**
 * The trigger a profile is bound to. Ids 0-11 (0 = unassigned). The event string is the event's
 * name, then ':' and its parameters as ProfileInfo parses them, e.g. "scan:device1=1,hid=0,...",
 * "timer:period=6000", "tap-trig:play=1,stop=0", "hotkey:num=2,key=Volume UP"; "" is unassigned.
 */
public class BaseEvent {

	public static final int EVENT_ID_SCAN = 1;
	public static final int EVENT_ID_TAP_TRIG = 8;

	/** Event names by id; the first part of an event string. */
	static final String[] NAMES = {"", "scan", "timer", "gih-launch", "gih-edit", "gih-upload",
			"connect", "session-end", "tap-trig", "find", "hotkey", "soft-trigger"};

	public int iEventID;

	public BaseEvent() {
	}

	BaseEvent(int iEventID) {
		this.iEventID = iEventID;
	}

	protected static Context m_context;
	protected static Handler m_handler;
	private static boolean m_bStarted = false;

	/** The screen's context and handler that every event reports to. */
	public static void setHandler(Context context, Handler handler) {
		m_context = context;
		m_handler = handler;
	}

	public static boolean isStarted() {
		return m_bStarted;
	}

	/** Builds an event from its event string; an empty or unknown string gives the unassigned event. */
	public static BaseEvent createEvent(String strData) {
		// A null string is treated like "", which gives the unassigned event (id 0).
		if (strData == null) strData = "";
		int colon = strData.indexOf(':');
		// The name is the text before the first ':' and is matched case-insensitively. A string
		// with no ':' has no parameters, so "timer" alone gets the default period of 6000.
		String name = (colon < 0 ? strData : strData.substring(0, colon)).trim();
		String params = colon < 0 ? "" : strData.substring(colon + 1);
		if (name.equalsIgnoreCase("scan")) {
			// A bare "scan" triggers on the down arrow and pauses on it (the first and fifth
			// flags). Any parameters go to ScanEvent to parse.
			return params.length() == 0 ? createScanEvent(true, false, false, false, true, false, false, false)
					: new ScanEvent(params);
		}
		if (name.equalsIgnoreCase("timer")) {
			int period = 6000;
			String value = param(params, "period");
			// A period that is not a number throws NumberFormatException to the caller, because it
			// is not caught here.
			if (value != null) period = Integer.parseInt(value);
			return createTimeEvent(period);
		}
		if (name.equalsIgnoreCase("tap-trig")) {
			// Only the exact value "1" sets play or stop; a missing or other value leaves it
			// false.
			return createTapTrigEvent(new boolean[]{"1".equals(param(params, "play")), "1".equals(param(params, "stop"))});
		}
		if (name.equalsIgnoreCase("hotkey")) {
			String num = param(params, "num");
			return createHotkeyEvent(num == null ? 0 : Integer.parseInt(num));
		}
		// The other names carry no parameters, so only their id is kept. The search starts at 1
		// because index 0 is the unassigned "".
		for (int id = 1; id < NAMES.length; id++) {
			if (NAMES[id].equalsIgnoreCase(name)) return new BaseEvent(id);
		}
		return new BaseEvent(0);
	}

	/** The value of key in "key=value,key=value", or null. */
	static String param(String params, String key) {
		// Values cannot hold ',' but may hold '=', since only the first '=' splits. The first
		// matching key wins.
		for (String item : params.split(",")) {
			String[] kv = item.split("=", 2);
			if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(key)) return kv[1].trim();
		}
		return null;
	}

	public static BaseEvent createScanEvent(boolean downArrow, boolean upArrow, boolean barcode, boolean keyboard, boolean pauseDownArrow, boolean pauseUpArrow, boolean pauseBarcode, boolean pauseKeyboard) {
		return new ScanEvent(new boolean[]{downArrow, upArrow, barcode, keyboard},
				new boolean[]{pauseDownArrow, pauseUpArrow, pauseBarcode, pauseKeyboard});
	}

	public static BaseEvent createTimeEvent(int millis_interval) {
		return new TimeEvent(millis_interval);
	}

	public static BaseEvent createGihLaunchEvent() {
		return new BaseEvent(3);
	}

	public static BaseEvent createGihEditEvent() {
		return new BaseEvent(4);
	}

	public static BaseEvent createGihUploadEvent() {
		return new BaseEvent(5);
	}

	public static BaseEvent createConnectEvent() {
		return new BaseEvent(6);
	}

	public static BaseEvent createSessionEndEvent() {
		return new BaseEvent(7);
	}

	public static BaseEvent createTapTrigEvent(boolean[] playStop) {
		return new TapTrigEvent(playStop);
	}

	public static BaseEvent createHotkeyEvent(int iKeycode) {
		return new HotkeyEvent(iKeycode);
	}

	public static BaseEvent createFindEvent() {
		return new BaseEvent(9);
	}

	public static BaseEvent createSoftTriggerEvent() {
		return new BaseEvent(11);
	}

	public int getEventId() {
		return iEventID;
	}

	public String getEventString() {
		// Gives the name only, not the parameters. iEventID must be 0-11, or the array lookup
		// throws.
		return NAMES[iEventID];
	}

	public void start() {
		// The flag is static and so shared by all events: stop() on any event clears it for every
		// event.
		m_bStarted = true;
	}

	public void stop() {
		m_bStarted = false;
	}
}
