package com.garrobex.mobilegrid;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows a picture file ("com.garrobex.mobilegrid.filename"). While it runs the app swaps the
 * picture (updateImage) or closes it (close). With "display_picture_timeout" (seconds) above 0
 * it closes by itself after that time.
 */
public class ItemViewActivity extends MainBroadcastActivity {
	private static ItemViewActivity m_instance = null;

	private ImageView m_image;

	public static boolean isRunning() {
		return m_instance != null;
	}

	public static void close() {
		if (m_instance != null)
			m_instance.finish();
	}

	public static void updateImage(String fileName) {
		if (m_instance != null)
			m_instance.m_image.setImageBitmap(BitmapFactory.decodeFile(fileName));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_view);
		m_image = (ImageView) findViewById(R.id.imageItem);
		m_instance = this;
		updateImage(getIntent().getStringExtra("com.garrobex.mobilegrid.filename"));

		int iTimeout = getIntent().getIntExtra("display_picture_timeout", 0);
		if (iTimeout > 0) {
			m_image.postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, iTimeout * 1000L);
		}
	}

	@Override
	protected void onDestroy() {
		if (m_instance == this)
			m_instance = null;
		super.onDestroy();
	}
}
