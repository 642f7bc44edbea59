// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.content.Context;
import android.os.Handler;

public class ItemInfoActivity extends MainBroadcastActivity {
	public static boolean isRunning() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static Context getContext() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void setHandler(Handler handler) {
		throw new UnsupportedOperationException("scaffold");
	}
}
