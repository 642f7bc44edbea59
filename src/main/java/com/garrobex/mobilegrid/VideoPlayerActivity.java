// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class VideoPlayerActivity extends MainBroadcastActivity {
	public static void close() {
		throw new UnsupportedOperationException("scaffold");
	}
}
