package com.garrobex.mobilegrid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import org.json.JSONObject;

/**
 * A web browser inside the app. While it is in front, scans come to it (action
 * "com.garrobex.mobilegrid.SCAN", the scan in "data") and are typed into the page's focused field.
 */
public class BrowserActivity extends MainBroadcastActivity {
	/**
	 * Static so scan routing can read it; true only between onResume and onPause.
	 */
	private static boolean active;

	private WebView m_webView;

	/** True while the browser is in front: scans then go to it instead of the grid. */
	public static boolean isActive() {
		return active;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		m_webView = (WebView) findViewById(R.id.webView);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setWebViewClient(new WebViewClient());
		final EditText editUrl = (EditText) findViewById(R.id.editUrl);
		findViewById(R.id.buttonGo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strUrl = editUrl.getText().toString().trim();
				// A URL without a scheme is loaded over https.
				if (!strUrl.contains("://"))
					strUrl = "https://" + strUrl;
				m_webView.loadUrl(strUrl);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String strScan = intent.getStringExtra("data");
		if (strScan != null)
			m_webView.evaluateJavascript("(function(e){if(e&&'value' in e){e.value=" + JSONObject.quote(strScan)
					+ ";e.dispatchEvent(new Event('input',{bubbles:true}));}})(document.activeElement);", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so no scan is routed here once pausing starts.
		active = false;
		super.onPause();
	}
}
