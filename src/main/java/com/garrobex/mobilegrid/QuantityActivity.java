/*
 * Asks for the quantity of a scanned item and posts the answer once, as a message with a bundle,
 * to the handler set through setParentHandler. While the prompt is open, new scans arrive through
 * onNewIntent. Depending on the launch flags, a scan becomes the quantity, adds one for the same
 * item, closes the prompt with OK for a different item, or switches the prompt to the new item.
 * Static flags report visibility and the post_each_scan option to other code; post_each_scan is
 * read at each launch and cleared in onDestroy.
 */
package com.garrobex.mobilegrid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Quantity prompt for a scanned item. The answer goes to the parent handler as message 37
 * (MESSAGE_NEW_QTY) with "com.garrobex.mobilegrid.result" true on OK and false on cancel.
 * While it is visible, MobileGrid starts it again for each new scan (onNewIntent).
 */
public class QuantityActivity extends MainBroadcastActivity {
	private static boolean m_bVisible = false;
	private static boolean m_bPostEachScan = false;

	private static Handler m_parentHandler;						// handler of the parent

	private String m_strUpc;
	private String m_strDesc;
	private String[] m_strRow;
	private boolean m_bCloseWhenDiff;
	private boolean m_bProcessScans;
	private boolean m_bScanQty;
	/**
	 * Set only when a different item closed the prompt; it is sent as diff_scan so the parent can
	 * tell that case apart.
	 */
	private boolean m_bDiffScan = false;
	/**
	 * Guards sendResult so that OK, cancel, back and a different scan together post at most one
	 * message per instance.
	 */
	private boolean m_bSent = false;

	private TextView m_txtDesc;
	private TextView m_txtUpc;
	private EditText m_editQty;

	public static boolean isVisible() {
		return m_bVisible;
	}

	public static boolean isPostEachScan() {
		return m_bPostEachScan;
	}

	public static void setParentHandler(Handler handler) {
		m_parentHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quantity);

		m_txtDesc = (TextView) findViewById(R.id.textDescription);
		m_txtUpc = (TextView) findViewById(R.id.textUpc);
		m_editQty = (EditText) findViewById(R.id.editQty);

		((Button) findViewById(R.id.buttonOK)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendResult(true);
				finish();
			}
		});
		((Button) findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendResult(false);
				finish();
			}
		});

		Bundle extras = getIntent().getExtras();
		// A launch with no extras uses an empty bundle, so every string read is null and every
		// flag is false.
		if (extras == null)
			extras = new Bundle();
		m_strUpc = extras.getString("com.garrobex.mobilegrid.upc");
		m_strDesc = extras.getString("com.garrobex.mobilegrid.description");
		m_strRow = extras.getStringArray("com.garrobex.mobilegrid.row");
		m_bCloseWhenDiff = extras.getBoolean("com.garrobex.mobilegrid.close_when_diff");
		m_bProcessScans = extras.getBoolean("com.garrobex.mobilegrid.process_scans");
		m_bScanQty = extras.getBoolean("com.garrobex.mobilegrid.scan_qty");
		m_bPostEachScan = extras.getBoolean("com.garrobex.mobilegrid.post_each_scan");

		String strLabel = extras.getString("com.garrobex.mobilegrid.label");
		if (strLabel != null)
			setTitle(strLabel);
		// "allow_dot" lets a decimal point be typed
		if (extras.getBoolean("com.garrobex.mobilegrid.allow_dot"))
			m_editQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The last value is shown only when use_old_value is set and a value was passed.
		if (extras.getBoolean("com.garrobex.mobilegrid.use_old_value") && extras.getString("com.garrobex.mobilegrid.last_value") != null)
			m_editQty.setText(extras.getString("com.garrobex.mobilegrid.last_value"));
		showItem();
	}

	/** A scan while the prompt is open: the same item counts one more (or, with scan_qty, gives the quantity). */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		// Scans are ignored unless process_scans was set at launch; the flag is not re-read from
		// the new intent.
		if (extras == null || !m_bProcessScans)
			return;
		String strUpc = extras.getString("com.garrobex.mobilegrid.upc");
		if (m_bScanQty) {
			// With scan_qty, the scanned text itself becomes the quantity, whatever item it
			// belongs to.
			m_editQty.setText(strUpc);
		} else if (strUpc != null && strUpc.equals(m_strUpc)) {
			int iQty = 0;
			try {
				// The text is parsed as a double and truncated, so "2.7" counts up to 3, and text
				// that is not a number starts from 0 and becomes 1.
				iQty = (int) Double.parseDouble(m_editQty.getText().toString());
			} catch (NumberFormatException e) {
			}
			m_editQty.setText(String.valueOf(iQty + 1));
		} else if (m_bCloseWhenDiff) {
			// A different item closes the prompt with OK and the current quantity for the old
			// item, flagged as a different scan.
			m_bDiffScan = true;
			sendResult(true);
			finish();
		} else {
			// Otherwise the prompt moves to the new item and clears the quantity, without posting
			// anything for the old item.
			m_strUpc = strUpc;
			m_strDesc = extras.getString("com.garrobex.mobilegrid.description");
			m_strRow = extras.getStringArray("com.garrobex.mobilegrid.row");
			m_editQty.setText("");
			showItem();
		}
	}

	private void showItem() {
		m_txtDesc.setText(m_strDesc);
		m_txtUpc.setText(m_strUpc);
	}

	private void sendResult(boolean bOK) {
		// Second and later calls do nothing; for example, a back press after a different scan has
		// already posted.
		if (m_bSent)
			return;
		m_bSent = true;
		String strQty = m_editQty.getText().toString();
		if (strQty.length() == 0)
			strQty = "1";
		Bundle bundle = new Bundle();
		bundle.putBoolean("com.garrobex.mobilegrid.result", bOK);
		bundle.putString("com.garrobex.mobilegrid.upc", m_strUpc);
		bundle.putString("com.garrobex.mobilegrid.description", m_strDesc);
		bundle.putString("com.garrobex.mobilegrid.quantity", strQty);
		bundle.putStringArray("com.garrobex.mobilegrid.row", m_strRow);
		bundle.putBoolean("com.garrobex.mobilegrid.diff_scan", m_bDiffScan);
		// The bundle is posted only when a parent handler has been set.
		if (m_parentHandler != null) {
			Message msg = m_parentHandler.obtainMessage(MobileGrid.MESSAGE_NEW_QTY);
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	@Override
	public void onBackPressed() {
		// Back posts a cancel before the activity closes, just as the cancel button does.
		sendResult(false);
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

	@Override
	protected void onDestroy() {
		// Cleared here rather than in onPause, so the option stays reported while another screen
		// covers the prompt.
		m_bPostEachScan = false;
		super.onDestroy();
	}
}
