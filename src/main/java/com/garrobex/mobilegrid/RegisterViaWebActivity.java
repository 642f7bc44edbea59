/*
 * Builds an XML-RPC method call from the intent's method and values, sends it on a background
 * thread while a non-cancelable progress dialog is shown, and returns the server's text as msg.
 * Methods starting with "iscanlist." go to the ISL endpoint with the decrypted cloud login and
 * password, the device id and the device name. Any other method goes to the SIO endpoint with the
 * device id and either the order id or the scanner serial number. Each parameter is Base64-encoded
 * inside a string value. The result is RESULT_OK whether or not the request succeeded, so the
 * message carries the outcome.
 */
package com.garrobex.mobilegrid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends one registration request (extra "method": keygen.generate with "scanner_sn",
 * approve.deviceid with "order_id", iscanlist.registerDeviceId with "deviceName") as XML-RPC and
 * returns the server's answer as "msg"; MobileGrid takes an answer holding "Success" as registered.
 */
public class RegisterViaWebActivity extends MainBroadcastActivity {
	private ProgressDialog m_progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final String strMethod = intent.getStringExtra("method");
		MobileGrid.gLogger.putt("RegisterViaWebActivity: %s\n", strMethod);

		StringBuilder strParams = new StringBuilder();
		String strUrl = MobileGrid.SIO_XML_RPC;
		if (strMethod.startsWith("iscanlist.")) {
			// the cloud account's device registration
			strUrl = MobileGrid.ISL_XML_RPC;
			appendParam(strParams, CloudPreferenceFragment.getDecryptedUserLogin(this));
			appendParam(strParams, CloudPreferenceFragment.getDecryptedUserPW(this));
			appendParam(strParams, MobileGrid.getDeviceID());
			appendParam(strParams, intent.getStringExtra("deviceName"));
		} else {
			appendParam(strParams, MobileGrid.getDeviceID());
			// order_id takes precedence when present; otherwise scanner_sn is sent, so both
			// non-cloud methods share this branch.
			if (intent.hasExtra("order_id"))
				appendParam(strParams, intent.getStringExtra("order_id"));
			else
				appendParam(strParams, intent.getStringExtra("scanner_sn"));
		}
		final String strRequest = "<?xml version=\"1.0\"?><methodCall><methodName>" + strMethod
				+ "</methodName><params>" + strParams + "</params></methodCall>";
		// A final copy is needed so the worker thread can capture the chosen endpoint.
		final String strTarget = strUrl;

		m_progressDialog = new ProgressDialog(this);
		m_progressDialog.setMessage("Registration...");
		m_progressDialog.setCancelable(false);
		m_progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because the request can block for up to 30 s to connect
				// plus 30 s to read.
				final String strMsg = sendRequest(strTarget, strRequest);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MobileGrid.gLogger.putt("RegisterViaWebActivity result: %s\n", strMsg);
						m_progressDialog.dismiss();
						Intent result = new Intent();
						result.putExtra("msg", strMsg);
						setResult(RESULT_OK, result);
						finish();
					}
				});
			}
		}).start();
	}

	private static void appendParam(StringBuilder params, String value) {
		// A null value is sent as an empty string, so a missing deviceName still gives four
		// params.
		params.append("<param><value><string>")
				.append(Base64Coder.encodeString(value == null ? "" : value))
				.append("</string></value></param>");
	}

	/** The reply's fault string, else its first string value; a failed request gives its error. */
	private static String sendRequest(String strUrl, String strRequest) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(strRequest.getBytes("UTF-8"));
			}
			// At status 400 and above the error stream is read, so a server fault text can still
			// be returned; that stream may be null, which ends the loop at once.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Stops when read returns -1 at end of stream.
			for (int len; in != null && (len = in.read(buffer)) > 0; )
				body.write(buffer, 0, len);
			String strReply = body.toString("UTF-8");
			// Matches a fault member's value with or without a string tag; for example,
			// "faultString</name><value><string>Bad key</string>" gives "Bad key".
			Matcher fault = Pattern.compile("faultString</name>\\s*<value>\\s*(?:<string>)?([^<]*)").matcher(strReply);
			if (fault.find())
				return fault.group(1);
			Matcher value = Pattern.compile("<string>([^<]*)</string>").matcher(strReply);
			// Otherwise the text of the first string element is returned; a reply with no string
			// element gives the fixed error text.
			return value.find() ? value.group(1) : "Wrong response from server";
		} catch (Exception e) {
			// Any exception, including a timeout, becomes a message rather than an error, since
			// the caller only reads msg.
			return "Registration failed: " + e.getMessage();
		}
	}
}
