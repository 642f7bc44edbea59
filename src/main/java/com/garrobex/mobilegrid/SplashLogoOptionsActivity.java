/*
 * Shows the logo file from the logo folder and starts the download activity to fetch it. When that
 * activity returns, the logo is reloaded, and on a result whose status is false its message
 * replaces the status text.
 */
package com.garrobex.mobilegrid;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The splash logo's options (licensed: opened from the settings only when registered): shows the
 * logo and downloads the account's logo from the cloud (iScanListGetDatabaseActivity command 5).
 */
public class SplashLogoOptionsActivity extends MainBroadcastActivity {
	static final String LOGO_FILE = "splash_logo.png";
	private static final int REQUEST_DOWNLOAD_LOGO = 10;

	/**
	 * SplashActivity reads the same path, so a downloaded logo is the one shown at start.
	 */
	static String getLogoPath() {
		return MobileGridApp.MEDIA_LOGO_PATH + "/" + LOGO_FILE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_logo_options);
		showLogo();
		findViewById(R.id.buttonDownloadLogo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashLogoOptionsActivity.this, iScanListGetDatabaseActivity.class);
				intent.putExtra("command", iScanListGetDatabaseActivity.CMD_DOWNLOAD_LOGO);
				intent.putExtra("filename", LOGO_FILE);
				startActivityForResult(intent, REQUEST_DOWNLOAD_LOGO);
			}
		});
	}

	private void showLogo() {
		// Null when the file is missing or cannot be decoded, which clears the image and shows the
		// no-logo text.
		Drawable logo = Drawable.createFromPath(getLogoPath());
		((ImageView) findViewById(R.id.imageLogo)).setImageDrawable(logo);
		((TextView) findViewById(R.id.textLogoStatus)).setText(logo != null ? "Splash logo" : "No logo downloaded");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DOWNLOAD_LOGO) {
			showLogo();
			// The logo is reloaded for any result; with no data intent, the text set by showLogo
			// stays.
			if (data != null && !data.getBooleanExtra("status", false))
				((TextView) findViewById(R.id.textLogoStatus)).setText(data.getStringExtra("msg"));
		}
	}
}
