// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class ItemViewActivity extends MainBroadcastActivity {
	public static boolean isRunning() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void close() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void updateImage(String fileName) {
		throw new UnsupportedOperationException("scaffold");
	}
}
