// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.content.Context;

public class MoveFiles {
	public interface iMoveFiles {
		void endMoveFiles();
	}

	public MoveFiles(Context context, iMoveFiles callback, boolean bMove) {
	}

	public void preSetup() {
		throw new UnsupportedOperationException("scaffold");
	}
}
