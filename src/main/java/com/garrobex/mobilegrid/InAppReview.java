// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.view.View;

public class InAppReview {
	public InAppReview(Activity activity, View view) {
	}

	public static InAppReview getInstance() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void initReviews() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void deinitReviews() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setDataPosted() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setCrash() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setDeviceConnected() {
		throw new UnsupportedOperationException("scaffold");
	}
}
