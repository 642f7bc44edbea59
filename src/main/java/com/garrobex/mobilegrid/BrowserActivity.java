// Skeleton: members as the first commit calls them; the browser itself is filled by a later issue.
package com.garrobex.mobilegrid;

public class BrowserActivity extends MainBroadcastActivity {
	private static boolean active;

	/** True while the browser is in front: scans then go to it instead of the grid. */
	public static boolean isActive() {
		return active;
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	protected void onPause() {
		active = false;
		super.onPause();
	}
}
