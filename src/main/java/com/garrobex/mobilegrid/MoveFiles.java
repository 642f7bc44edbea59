package com.garrobex.mobilegrid;

import android.content.Context;
import android.os.Environment;
import java.io.File;

/**
 * Moves the files an earlier install kept in the shared storage folder "MobileGrid" into the app's
 * own folders (same layout), keeping what is there already, then hands on to the caller.
 */
public class MoveFiles {
	public interface iMoveFiles {
		void endMoveFiles();
	}

	private final Context mContext;
	private final iMoveFiles mCallback;
	private final boolean mMove;

	public MoveFiles(Context context, iMoveFiles callback, boolean bMove) {
		mContext = context;
		mCallback = callback;
		mMove = bMove;
	}

	public void preSetup() {
		// MGAP_PATH's parent is the app folder the shared layout is copied into. When there is
		// none, or no move is wanted, nothing moves.
		File appRoot = new File(MobileGridApp.MGAP_PATH).getParentFile();
		if (mMove && appRoot != null) {
			move(new File(Environment.getExternalStorageDirectory(), "MobileGrid"), appRoot);
		}
		// The callback runs in every case, moved or not.
		mCallback.endMoveFiles();
	}

	private void move(File from, File to) {
		File[] files = from.listFiles();
		// listFiles gives null when the source is missing or not a folder, so the target is not
		// created either.
		if (files == null) return;
		to.mkdirs();
		for (File file : files) {
			File target = new File(to, file.getName());
			if (file.isDirectory()) {
				move(file, target);
				// Only an emptied folder can be deleted, so a folder still holding skipped files
				// stays.
				file.delete();
			} else if (!target.exists()) {
				// A file already in the app folder wins, and the shared copy is left where it is.
				file.renameTo(target);
			}
		}
	}
}
