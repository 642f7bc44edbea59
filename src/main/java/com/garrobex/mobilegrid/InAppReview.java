package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Stand-in for the app-store review prompt (a store service, not rebuilt here): it only keeps what
 * the prompt would be decided on - data posted, a device connected, a crash - and calls no store.
 */
public class InAppReview {
	private static InAppReview instance;
	private final SharedPreferences state;

	public InAppReview(Activity activity, View view) {
		state = activity.getSharedPreferences("in_app_review", Context.MODE_PRIVATE);
	}

	public static InAppReview getInstance() {
		return instance;
	}

	public void initReviews() {
		instance = this;
	}

	public void deinitReviews() {
		if (instance == this) instance = null;
	}

	public void setDataPosted() {
		state.edit().putBoolean("data_posted", true).apply();
	}

	public void setCrash() {
		state.edit().putBoolean("crash", true).apply();
	}

	public void setDeviceConnected() {
		state.edit().putBoolean("device_connected", true).apply();
	}
}
