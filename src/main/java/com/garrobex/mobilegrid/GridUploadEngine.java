/*
 * Uploads grids to the cloud on a background thread, one request per grid, and reports each result
 * to a Handler. start allows one run at a time through the working flag. A run either uploads one
 * named grid DB, or every grid listed with status 2 and then marks each one 4 or 5. upload opens
 * the grid, builds the request in createXml, sends it with post and sorts the reply into ok or
 * failed. On success it advances the sequence number stored in preferences.
 */
package com.garrobex.mobilegrid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Uploads the grids waiting for upload (status 2 in the grid container) to the cloud in the
 * background, as iscanlist.send_multimapping, one grid a request; marks each 4 (uploaded) or 5
 * (failed) and tells the screen each result (MESSAGE_ISL_UPLOAD: "result", "message").
 */
public class GridUploadEngine {
	/**
	 * Single engine shared by every caller; getInstance swaps in the newest handler.
	 */
	private static GridUploadEngine instance;
	private Handler handler;

	private static final String MG_ISL_SEQNUM = "isl_seqnum";
	private static final String ATTACH_IMAGE = "IMAGE";
	private static final String ATTACH_SIGNATURE = "SIGNATURE";

	private MGListContainer gridList = null;
	/**
	 * volatile because the worker thread clears it while the UI thread reads it through isWorking.
	 */
	private volatile boolean working = false;

	/** The one engine; the screen that asks last gets its messages. */
	public static GridUploadEngine getInstance(Handler handler) {
		if (instance == null) instance = new GridUploadEngine();
		instance.handler = handler;
		return instance;
	}

	public void doStartUploading(Context context, String login, String password, String scannerSN, int seqNum) {
		// Without a cloud account nothing can be uploaded.
		if (login == null || login.length() == 0) return;
		// null dbName means upload every waiting grid of the container.
		start(context, null, login, password, scannerSN);
	}

	/** Uploads the whole grid DB dbName as one sheet of that name. */
	public void doStartUploadingDB(Context context, String dbName, String login, String password, String scannerSN, int seqNum) {
		if (login == null || login.length() == 0) return;
		start(context, dbName, login, password, scannerSN);
	}

	private synchronized void start(final Context context, final String dbName, final String login,
			final String password, final String scannerSN) {
		// A second request while a run is active is dropped, not queued.
		if (working) return;
		working = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (dbName != null) upload(context, dbName, login, password, scannerSN, false);
					else
						for (String name : waitingGrids())
							upload(context, name, login, password, scannerSN, true);
				} finally {
					// In finally so an exception in upload still frees the engine for the next
					// start.
					working = false;
				}
			}
		}, "GridUploadEngine").start();
	}

	public boolean isWorking() {
		return working;
	}

	public boolean isDatabasLoaded() {
		return gridList != null;
	}

	public void reloadDatabase() {
		releaseResources();
		container();
	}

	public void releaseResources() {
		if (gridList != null)
			gridList.close();
		gridList = null;
	}

	/**
	 * Opens gridcontainer.sql lazily; synchronized so the worker and UI threads do not open it
	 * twice.
	 */
	private synchronized MGListContainer container() {
		if (gridList == null) {
			gridList = new MGListContainer();
			gridList.load();
		}
		return gridList;
	}

	private ArrayList<String> waitingGrids() {
		ArrayList<String> grids = new ArrayList<String>();
		for (String file : container().getListFilesByStatus(2))
			grids.add(file.substring(0, file.length() - ".sql".length()));
		return grids;
	}

	private void upload(Context context, String name, String login, String password, String scannerSN,
			boolean container) {
		GridManager grid = new GridManager();
		// A grid that cannot be opened is skipped with no message, and its status stays unchanged.
		if (!grid.openGrid(name, false)) {
			MobileGrid.gLogger.putt("GridUploadEngine: can't open grid %s\n", name);
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int seqNum = prefs.getInt(MG_ISL_SEQNUM, 0);
		String xml = createXml(grid, name, login, password, scannerSN == null ? "" : scannerSN, seqNum);
		int rows = 0;
		// Counts only non-empty rows, the same rows createXml sends, for the success message.
		for (int i = 0; i < grid.getRowNumber(); i++)
			if (!grid.isEmptyRow(i)) rows++;
		// The grid is closed before the network call, so it is not held open during the 15 s
		// timeouts.
		grid.closeGrid();

		String response = post(xml);
		boolean ok;
		String message;
		// post returns null only when the reply has no body.
		if (response == null) {
			ok = false;
			message = "Upload Failed: null reply from server";
		} else if (response.contains("<string>Invalid request</string>")) {
			ok = false;
			message = "Upload failed: Invalid request";
		} else if (response.contains("Error:")) {
			message = getMessage(response);
			// a limited account still takes the upload
			ok = response.contains("Please upgrade this account to send more rows.");
		} else {
			ok = true;
			message = "Uploaded " + rows + " rows to upload-server.example";
		}
		if (ok)
			prefs.edit().putInt(MG_ISL_SEQNUM, (seqNum + 1) % 1000).commit();
		// Only container uploads change the stored status; a single named DB upload leaves the
		// list alone.
		if (container)
			container().setListStatus(name, ok ? 4 : 5);

		Message msg = handler.obtainMessage(MobileGrid.MESSAGE_ISL_UPLOAD);
		Bundle data = new Bundle();
		data.putBoolean("result", ok);
		data.putString("message", message);
		msg.setData(data);
		msg.sendToTarget();
	}

	private static String b64(String s) {
		return Base64Coder.encodeString(s);
	}

	private String createXml(GridManager grid, String sheetName, String login, String password, String scannerSN, int seqNum) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodCall>");
		sb.append("<methodName>iscanlist.send_multimapping</methodName><params>");
		// Each of the first three params is Base64 text: login, password, sheet name.
		for (String p : new String[] { login, password, sheetName })
			sb.append("<param><value><string>").append(b64(p)).append("</string></value></param>");
		sb.append("<param><value><array><data><value><array><data><value><string></string></value>");
		sb.append("<value><string></string></value><value><string></string></value></data></array></value>");
		sb.append("<value><array><data><value><string>").append(b64("products")).append("</string></value>");

		String[] headers = grid.getHeaders();
		// Column 0 is left out; headers and data both start at index 1.
		StringBuilder sbHeaders = new StringBuilder(b64(headers[1]));
		for (int i = 2; i < headers.length; i++)
			sbHeaders.append(",").append(b64(headers[i]));

		StringBuilder sbData = new StringBuilder();
		StringBuilder sbPics = new StringBuilder();
		int nRows = grid.getRowNumber();
		int nCols = grid.getColumnNumber();
		for (int i = 0; i < nRows; i++) {
			if (grid.isEmptyRow(i)) continue; // a row with all cells empty is not sent
			for (int c = 1; c < nCols; c++) {
				// Cells are joined by "," and each row ends with ";", e.g. with nCols 3 a row
				// gives "a,b;". The joined string is then Base64-coded once more as a whole.
				sbData.append(b64(grid.getData(i, c))).append(c < nCols - 1 ? "," : ";");
				String filePic = MobileGridApp.MGAP_PATH + "/" + grid.getImage(i, c);
				// getImage gives a file name relative to MGAP_PATH; a cell without an existing
				// file adds no picture entry.
				byte[] picData = Utils.isFilePresent(filePic) ? Utils.readFromFile(filePic) : null;
				if (picData != null) {
					String shortFileName = filePic.substring(filePic.lastIndexOf('/') + 1);
					// ".jpg" in any case is sent as IMAGE; any other extension is sent as
					// SIGNATURE.
					String recordType = shortFileName.toLowerCase().endsWith(".jpg") ? ATTACH_IMAGE : ATTACH_SIGNATURE;
					sbPics.append(b64(shortFileName)).append(":").append(b64(recordType)).append(":")
							.append(new String(Base64Coder.encode(picData)));
				}
				// The separator is added even for empty entries, so pictures line up cell for cell
				// with the data.
				sbPics.append(c < nCols - 1 ? "," : ";");
			}
		}
		sb.append("<value><string>").append(b64(sbHeaders.toString())).append("</string></value>");
		sb.append("<value><string>").append(b64(sbData.toString())).append("</string></value>");
		// The picture string is not Base64-coded again as a whole, unlike headers and data.
		sb.append("<value><string>").append(sbPics).append("</string></value>");
		sb.append("</data></array></value></data></array></value></param>");
		sb.append("<param><value><string>").append(b64(scannerSN)).append("</string></value></param>");
		sb.append("<param><value><string>").append(b64(String.valueOf(seqNum))).append("</string></value></param>");
		sb.append("</params></methodCall>");
		return sb.toString();
	}

	private String post(String xml) {
		HttpParams params = new DefaultHttpClient().getParams();
		// 15 s both to connect and between reads.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpPost request = new HttpPost("https://upload-server.example/upload_scanlist.php");
		request.addHeader("Accept", "text/xml");
		request.addHeader("Content-Type", "text/xml");
		request.addHeader("applicationname", "MobileGrid " + MobileGrid.VER_INFO);
		try {
			StringEntity entity = new StringEntity(xml, "UTF-8");
			entity.setContentType("application/xml");
			request.setEntity(entity);
			HttpEntity answer = client.execute(new HttpHost("upload-server.example", 443, "https"), request).getEntity();
			if (answer == null) return null;
			InputStream in = answer.getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			// Reads until read returns 0 or -1, gathering the whole body before decoding it as
			// UTF-8.
			for (int len; (len = in.read(buff)) > 0; )
				out.write(buff, 0, len);
			String response = out.toString("UTF-8").replace("&apos;", "'");
			MobileGrid.gLogger.putt("iScanList response:\n%s\n", response);
			return response;
		} catch (Exception e) {
			MobileGrid.gLogger.putt("GridUploadEngine: %s\n", e.toString());
			// The "Error:" prefix sends the caller's sorting into its error branch.
			return "Error: " + e.getMessage();
		}
	}

	/** The first string value of the reply. */
	private static String getMessage(String str) {
		int from = str.indexOf("<value><string>");
		// Takes the first closing tag after the start; without both tags in order, the whole reply
		// is returned.
		int to = str.indexOf("</string></value>");
		if (from >= 0 && to > from)
			return str.substring(from + "<value><string>".length(), to);
		return str;
	}
}
