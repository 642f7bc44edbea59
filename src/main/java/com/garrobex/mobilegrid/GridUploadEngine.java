// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.content.Context;
import android.os.Handler;

public class GridUploadEngine {
	private static GridUploadEngine instance;
	private Handler handler;

	/** The one engine; the screen that asks last gets its messages. */
	public static GridUploadEngine getInstance(Handler handler) {
		if (instance == null) instance = new GridUploadEngine();
		instance.handler = handler;
		return instance;
	}

	public void doStartUploading(Context context, String login, String password, String scannerSN, int seqNum) {
		// Without a cloud account nothing can be uploaded.
		if (login == null || login.length() == 0) return;
		throw new UnsupportedOperationException("scaffold");
	}

	public void doStartUploadingDB(Context context, String dbName, String login, String password, String scannerSN, int seqNum) {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean isWorking() {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean isDatabasLoaded() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void reloadDatabase() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void releaseResources() {
		throw new UnsupportedOperationException("scaffold");
	}
}
