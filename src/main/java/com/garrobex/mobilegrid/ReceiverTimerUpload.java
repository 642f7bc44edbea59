// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverTimerUpload extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		throw new UnsupportedOperationException("scaffold");
	}
}
