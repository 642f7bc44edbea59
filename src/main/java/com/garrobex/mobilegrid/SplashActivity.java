package com.garrobex.mobilegrid;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * The licensed splash logo (SplashLogoOptionsActivity.LOGO_FILE), shown at start for a few seconds
 * or until tapped; MobileGrid shows it only with the "splash_logo" option, which needs a
 * registration.
 */
public class SplashActivity extends MainBroadcastActivity {
	private static final int SPLASH_TIME_MS = 3000;
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ImageView image = (ImageView) findViewById(R.id.imageSplash);
		// No readable logo file closes the splash at once.
		Drawable logo = Drawable.createFromPath(SplashLogoOptionsActivity.getLogoPath());
		if (logo == null) {
			finish();
			return;
		}
		image.setImageDrawable(logo);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Closes after 3 s unless tapped first.
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, SPLASH_TIME_MS);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending finish so the posted runnable does not outlive the activity.
		m_handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
