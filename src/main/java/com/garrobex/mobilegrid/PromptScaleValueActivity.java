/*
 * Shows a weight reading that updates live and reports the outcome once to the parent handler. The
 * intent extra sets the first value, and handler message 1 replaces it with later readings. OK,
 * Cancel and Back each call sendValue, which sends one message holding the result flag and the
 * shown text. The activity result is RESULT_OK only after OK.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the weight a scale sent ("com.garrobex.mobilegrid.data"); new readings arrive as handler
 * message 1. OK hands the value to the parent as a new quantity (message 37), which a profile
 * reads as prompt_num; cancel reports no quantity. Started for REQUEST_SHOW_SCALE_VALUE (49).
 */
public class PromptScaleValueActivity extends MainBroadcastActivity {
	private static boolean m_bVisible = false;
	private static Handler m_tmpHandler;						// handler for this dialog
	private static Handler m_parentHandler;						// handler of the parent

	private TextView m_textValue;
	/**
	 * Guards sendValue so that only one quantity message goes out, whichever of OK, Cancel or Back
	 * comes first.
	 */
	private boolean m_bSent = false;

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The message text is trimmed just as the starting value is.
			if (msg.what == 1)
				m_textValue.setText(((String) msg.obj).trim());
		}
	};

	public static boolean isVisible() {
		return m_bVisible;
	}

	public static Handler getHandler() {
		return m_tmpHandler;
	}

	public static void setParentHandler(Handler handler) {
		m_parentHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt_scale_value);
		// Default result, so Cancel and Back both finish as cancelled.
		setResult(Activity.RESULT_CANCELED);

		m_textValue = (TextView) findViewById(R.id.textValue);
		String strData = getIntent().getStringExtra("com.garrobex.mobilegrid.data");
		if (strData != null)
			m_textValue.setText(strData.trim());

		findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendValue(true);
				// The message to the parent goes out before the activity result is set and the
				// screen closes.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendValue(false);
				finish();
			}
		});
		m_tmpHandler = handler;
	}

	private void sendValue(boolean bOK) {
		// Without a parent handler nothing is sent, and m_bSent stays false.
		if (m_bSent || m_parentHandler == null)
			return;
		m_bSent = true;
		Bundle bundle = new Bundle();
		bundle.putBoolean("com.garrobex.mobilegrid.result", bOK);
		// The quantity is whatever text is shown, which is empty if no reading has arrived.
		bundle.putString("com.garrobex.mobilegrid.quantity", m_textValue.getText().toString());
		Message msg = m_parentHandler.obtainMessage(MobileGrid.MESSAGE_NEW_QTY);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	@Override
	public void onBackPressed() {
		// Back sends the cancel before finishing, so the parent hears of it just as with Cancel.
		sendValue(false);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_bVisible = false;
	}
}
