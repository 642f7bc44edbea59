// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class AlarmReceiver extends BroadcastReceiver {
	public static void setHandler(Handler handler) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void setPeriod(int periodMSec) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		throw new UnsupportedOperationException("scaffold");
	}
}
