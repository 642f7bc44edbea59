// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

import android.content.Context;
import android.os.Handler;

public class BaseEvent {

	public static final int EVENT_ID_SCAN = 1;
	public static final int EVENT_ID_TAP_TRIG = 8;

	public int iEventID;

	public BaseEvent() {
	}

	protected static Context m_context;
	protected static Handler m_handler;

	/** The screen's context and handler that every event reports to. */
	public static void setHandler(Context context, Handler handler) {
		m_context = context;
		m_handler = handler;
	}

	public static boolean isStarted() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static BaseEvent createEvent(String strData) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static BaseEvent createScanEvent(boolean downArrow, boolean upArrow, boolean barcode, boolean keyboard, boolean pauseDownArrow, boolean pauseUpArrow, boolean pauseBarcode, boolean pauseKeyboard) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static BaseEvent createTimeEvent(int millis_interval) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static BaseEvent createGihLaunchEvent() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static BaseEvent createGihEditEvent() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static BaseEvent createGihUploadEvent() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static BaseEvent createConnectEvent() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static BaseEvent createSessionEndEvent() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static BaseEvent createTapTrigEvent(boolean[] playStop) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static BaseEvent createHotkeyEvent(int iKeycode) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static BaseEvent createFindEvent() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static BaseEvent createSoftTriggerEvent() {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getEventId() {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getEventString() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void start() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void stop() {
		throw new UnsupportedOperationException("scaffold");
	}
}
