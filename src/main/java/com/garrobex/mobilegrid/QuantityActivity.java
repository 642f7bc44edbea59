// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.os.Handler;

public class QuantityActivity extends MainBroadcastActivity {
	public static boolean isVisible() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static boolean isPostEachScan() {
		throw new UnsupportedOperationException("scaffold");
	}

	private static Handler m_parentHandler;						// handler of the parent

	public static void setParentHandler(Handler handler) {
		m_parentHandler = handler;
	}
}
