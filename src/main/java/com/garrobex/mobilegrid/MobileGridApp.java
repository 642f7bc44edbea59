// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import com.garrobex.loggerlib.Logger;
import java.util.HashMap;

public class MobileGridApp extends Application {
	public static String DB_PATH;
	public static String MGAP_PATH;
	public static String MGAP_FILENAME;
	public static String LOG_FULLPATH;
	public static String LOG_GRID_FULLPATH;
	public static String MEDIA_AUDIO_PATH;
	public static String MEDIA_VIDEO_PATH;
	public static String MEDIA_PIC_PATH;
	public static String MEDIA_PIC_TAKEN_PATH;
	public static String MEDIA_LOGO_PATH;
	public static String DEFAULT_IDLE_IMAGE;
	public static String INTERNAL_FILES_PATH;
	public static String SHARED_PREF_FILE;
	public static Context MainContext;
	public static MgaForegroundService mService;

	public Logger gLogger;
	public Thread.UncaughtExceptionHandler androidDefaultUEH;
	public boolean bSDMInitFinished;
	public boolean m_bMgaService;

	public static MobileGridApp getInstance() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static long getUsedMemorySize() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void resetDefaultExceptionHandler() {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void showSnackMessage(View view, String message, int color) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setMainActivity(MobileGrid activity) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void bindMgaService() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void enableWiFi(boolean enable) {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean isTriggerKeyMapEmpty() {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean isTriggerKeysHasKeyCode(int keyCode) {
		throw new UnsupportedOperationException("scaffold");
	}

	public HashMap<String, String> loadTriggerKeyMap() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void saveTriggerKeyMap(HashMap<String, String> keyMap) {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean removeTriggerKey(String keyCode) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void startPersistentDataEngine(Context context, String listName) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void doSendLog(Activity activity, String logFile, String gridLogFile, boolean withLogcat, String login, String password, String note) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void doWriteLogcat(String fileName) {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean isLoggingEnabled() {
		throw new UnsupportedOperationException("scaffold");
	}

	public long getFileSize(String fileName) {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean isFileExists(String fileName) {
		throw new UnsupportedOperationException("scaffold");
	}
}
