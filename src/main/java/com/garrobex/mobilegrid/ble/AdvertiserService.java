// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.ble;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AdvertiserService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("scaffold");
	}
}
