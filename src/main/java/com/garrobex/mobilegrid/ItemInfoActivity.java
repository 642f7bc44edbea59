package com.garrobex.mobilegrid;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Ticket check-in result: whether the ticket was checked in now ("new"), was already checked in
 * ("checkin" holds the time) or was not found ("not_found"), then the ticket's fields
 * ("header"/"data") and, when the "image" field names a picture in the picture folder, the picture.
 * While it runs, the app shows its notices over it (getContext).
 */
public class ItemInfoActivity extends MainBroadcastActivity {
	private static ItemInfoActivity m_instance = null;
	private static Handler m_parentHandler;						// handler of the parent

	public static boolean isRunning() {
		return m_instance != null;
	}

	public static Context getContext() {
		return m_instance;
	}

	public static void setHandler(Handler handler) {
		m_parentHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_item_info);
		m_instance = this;
		findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		showInfo();
	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showInfo();
	}

	private void showInfo() {
		String[] header = getIntent().getStringArrayExtra("header");
		String[] data = getIntent().getStringArrayExtra("data");
		String strStatus;
		if (getIntent().getBooleanExtra("not_found", false))
			strStatus = "Not found: " + getIntent().getStringExtra("barcode");
		else if (getIntent().getBooleanExtra("new", false))
			strStatus = "Checked in";
		else
			strStatus = "Already checked in: " + getIntent().getStringExtra("checkin");
		((TextView) findViewById(R.id.textStatus)).setText(strStatus);

		StringBuilder info = new StringBuilder();
		String strImageField = getIntent().getStringExtra("image");
		String strImage = null;
		for (int i = 0; header != null && data != null && i < header.length && i < data.length; i++) {
			info.append(header[i]).append(": ").append(data[i]).append("\n");
			if (strImageField != null && strImageField.equals(header[i]))
				strImage = data[i];
		}
		((TextView) findViewById(R.id.textInfo)).setText(info.toString());

		ImageView image = (ImageView) findViewById(R.id.imageItem);
		if (strImage != null && HashImageTool.isFilePresent(strImage)) {
			image.setImageBitmap(BitmapFactory.decodeFile(HashImageTool.getOutputFolderForFile(strImage) + strImage));
			image.setVisibility(View.VISIBLE);
		} else
			image.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		if (m_instance == this)
			m_instance = null;
		super.onDestroy();
	}
}
