package com.garrobex.mobilegrid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The auto-upload timer: the alarm (one-shot) uploads the grids on show (message 36, both slots)
 * and sets itself again (message 76).
 */
public class ReceiverTimerUpload extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		MobileGrid main = MobileGrid.m_MobileGrid;
		// When the main activity is not running or the action differs, nothing is uploaded and the
		// timer is not set again.
		if (main == null || !MobileGrid.INTENT_ACTION_ALARM.equals(intent.getAction())) return;
		main.handler.obtainMessage(MobileGrid.MESSAGE_UPLOAD_GRID, 0, -1).sendToTarget();
		// The alarm is one-shot, so each firing sets the next one.
		main.handler.sendEmptyMessage(MobileGrid.MESSAGE_START_UPLOAD_TIMER_AGAIN);
	}
}
