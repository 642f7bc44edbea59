// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.os.Handler;

public class PromptScaleValueActivity extends MainBroadcastActivity {
	public static boolean isVisible() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static Handler getHandler() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void setParentHandler(Handler handler) {
		throw new UnsupportedOperationException("scaffold");
	}
}
