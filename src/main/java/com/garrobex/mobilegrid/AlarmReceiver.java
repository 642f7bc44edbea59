/*
 * The handler and the period are static, so they must be set before alarms arrive. An alarm whose
 * intent carries its own period extra overrides the stored one.
 */
package com.garrobex.mobilegrid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/** The MGAP timer event: each alarm tells the main screen's handler (message 28) with the period. */
public class AlarmReceiver extends BroadcastReceiver {
	private static Handler handler;
	private static int period;

	public static void setHandler(Handler h) {
		handler = h;
	}

	public static void setPeriod(int periodMSec) {
		period = periodMSec;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Alarms before setHandler are dropped.
		if (handler == null) return;
		Message msg = handler.obtainMessage(MobileGrid.MESSAGE_MGAP_EVENT_TIME);
		Bundle data = new Bundle();
		// The intent's extra wins; the stored period is only the fallback.
		data.putInt("period", intent.getIntExtra("com.garrobex.mobilegrid.period", period));
		msg.setData(data);
		msg.sendToTarget();
	}
}
