// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.os.Handler;

public class AttendeeItemInfoActivity extends MainBroadcastActivity {
	public static void setParentHandler(Handler handler) {
		throw new UnsupportedOperationException("scaffold");
	}
}
