package com.garrobex.mobilegrid.mgap;

/** Tap-trig event: index 0 = play, 1 = stop (the device id the start/stop button queues). */
public class TapTrigEvent extends BaseEvent {

	private final boolean[] m_bPlayStop;

	TapTrigEvent(boolean[] playStop) {
		super(EVENT_ID_TAP_TRIG);
		// The array is held as given, not copied.
		m_bPlayStop = playStop;
	}

	public boolean getTrigState(int index) {
		// An index out of range reads as false instead of throwing.
		return index >= 0 && index < m_bPlayStop.length && m_bPlayStop[index];
	}

	@Override
	public String getEventString() {
		return "tap-trig:play=" + (getTrigState(0) ? "1" : "0") + ",stop=" + (getTrigState(1) ? "1" : "0");
	}
}
