package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

/**
 * Timer event: start() asks the main screen (message 29) for a repeating alarm with the period;
 * each alarm (AlarmReceiver, message 28) queues the timer event. stop() cancels it (message 30).
 */
public class TimeEvent extends BaseEvent {

	private final int m_iTime;

	/**
	 * The interval is in milliseconds, as an int.
	 */
	TimeEvent(int millis_interval) {
		super(2);
		m_iTime = millis_interval;
	}

	public int getTime() {
		return m_iTime;
	}

	@Override
	public String getEventString() {
		return "timer:period=" + m_iTime;
	}

	@Override
	public void start() {
		super.start();
		// The period is passed as both arg1 and arg2. With no handler, the base start still runs
		// but no alarm is asked for.
		if (m_handler != null) m_handler.obtainMessage(MobileGrid.MESSAGE_MGAP_EVENT_TIME_START, m_iTime, m_iTime).sendToTarget();
	}

	@Override
	public void stop() {
		super.stop();
		// With no handler, the base stop still runs but the alarm is not cancelled.
		if (m_handler != null) m_handler.obtainMessage(MobileGrid.MESSAGE_MGAP_EVENT_TIME_STOP).sendToTarget();
	}
}
