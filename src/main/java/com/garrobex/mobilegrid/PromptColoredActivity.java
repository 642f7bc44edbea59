/*
 * Reuses the text prompt and recolours it after it is built. The publish override stores
 * visibility and the handler in this class's own statics, kept apart from the parent's, so callers
 * query this prompt through its isVisible and getHandler.
 */
package com.garrobex.mobilegrid;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

/**
 * The text prompt shown in the profile's colours ("com.garrobex.mobilegrid.back_color" and
 * "text_color", "#RRGGBB"); its answer comes back as REQUEST_COLORED_ACTIVITY (52).
 */
public class PromptColoredActivity extends PromptTextActivity {
	private static boolean m_bVisible = false;
	private static Handler m_tmpHandler;						// handler for this dialog

	public static boolean isVisible() {
		return m_bVisible;
	}

	public static Handler getHandler() {
		return m_tmpHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This class sets no layout, so the views looked up below come from super.onCreate and
		// must exist once it returns.
		super.onCreate(savedInstanceState);
		String strBack = getIntent().getStringExtra("com.garrobex.mobilegrid.back_color");
		String strText = getIntent().getStringExtra("com.garrobex.mobilegrid.text_color");
		// Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a colour name; any other text throws.
		if (strBack != null)
			findViewById(R.id.layoutPrompt).setBackgroundColor(Color.parseColor(strBack));
		if (strText != null)
			((TextView) findViewById(R.id.textPrompt)).setTextColor(Color.parseColor(strText));
	}

	@Override
	protected void publish(boolean bVisible, Handler h) {
		m_bVisible = bVisible;
		m_tmpHandler = h;
	}
}
