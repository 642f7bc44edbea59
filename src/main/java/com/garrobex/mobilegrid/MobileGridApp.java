package com.garrobex.mobilegrid;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.utils.Zipper;
import com.google.android.material.snackbar.Snackbar;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: where the app keeps its files, the crash handler, the trigger-key map and the
 * binding of the foreground service that can hold the device manager for the main screen.
 */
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

	private static MobileGridApp instance;
	private static final String TRIGGER_KEY_MAP = "trigger_key_map";

	public Logger gLogger;
	public Thread.UncaughtExceptionHandler androidDefaultUEH;
	public boolean bSDMInitFinished;
	public boolean m_bMgaService;
	private MobileGrid mainActivity;
	private PersistentDataStorage persistentData;

	private final ServiceConnection mgaServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = ((MgaForegroundService.LocalBinder) binder).getService();
			if (mainActivity == null) return;
			mainActivity.completionInit();
			// The service's device manager is up once it is bound, so the screen finishes its
			// start as it does when it comes back to an already running service.
			if (m_bMgaService) {
				bSDMInitFinished = true;
				mainActivity.SDMInitFinished();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			bSDMInitFinished = false;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		MainContext = this;
		gLogger = LoggerSinglton.getInstance();

		File external = getExternalFilesDir(null);
		String base = (external != null ? external : getFilesDir()).getPath();
		MGAP_PATH = base + "/MobileGrid";
		MGAP_FILENAME = MGAP_PATH + "/mgap_profiles.json";
		DB_PATH = base + "/Databases";
		LOG_FULLPATH = base + "/Logs/MobileGrid.txt";
		LOG_GRID_FULLPATH = base + "/Logs/Grid.txt";
		MEDIA_AUDIO_PATH = base + "/Media/Audio";
		MEDIA_VIDEO_PATH = base + "/Media/Video";
		MEDIA_PIC_PATH = base + "/Media/Pictures";
		MEDIA_PIC_TAKEN_PATH = base + "/Media/Pictures/Taken";
		MEDIA_LOGO_PATH = base + "/Media/Logo";
		DEFAULT_IDLE_IMAGE = MEDIA_LOGO_PATH + "/idle.png";
		INTERNAL_FILES_PATH = getFilesDir().getPath();
		SHARED_PREF_FILE = getDataDir().getPath() + "/shared_prefs/" + getPackageName() + "_preferences.xml";
		new File(MGAP_PATH).mkdirs();

		androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(this));
	}

	public static MobileGridApp getInstance() {
		return instance;
	}

	public static long getUsedMemorySize() {
		Runtime runtime = Runtime.getRuntime();
		return runtime.totalMemory() - runtime.freeMemory();
	}

	/** Back to the platform's crash handling, for a deliberate exit. */
	public static void resetDefaultExceptionHandler() {
		if (instance != null) Thread.setDefaultUncaughtExceptionHandler(instance.androidDefaultUEH);
	}

	public static void showSnackMessage(View view, String message, int color) {
		Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
		((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(color);
		snackbar.show();
	}

	public void setMainActivity(MobileGrid activity) {
		mainActivity = activity;
	}

	/**
	 * Binds the foreground service. With "run as service" on, the service holds the device manager
	 * and the screen takes it over; either way the binding finishes the screen's start.
	 */
	public void bindMgaService() {
		m_bMgaService = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("run_as_service", false);
		Intent intent = new Intent(this, MgaForegroundService.class);
		if (m_bMgaService) startService(intent);
		bindService(intent, mgaServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void enableWiFi(boolean enable) {
		((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enable);
	}

	private SharedPreferences triggerKeys() {
		return getSharedPreferences(TRIGGER_KEY_MAP, Context.MODE_PRIVATE);
	}

	public boolean isTriggerKeyMapEmpty() {
		return triggerKeys().getAll().isEmpty();
	}

	public boolean isTriggerKeysHasKeyCode(int keyCode) {
		return triggerKeys().contains(String.valueOf(keyCode));
	}

	/** Key code (as text) to the name the user gave the key. */
	public HashMap<String, String> loadTriggerKeyMap() {
		HashMap<String, String> keyMap = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : triggerKeys().getAll().entrySet()) {
			keyMap.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return keyMap;
	}

	public void saveTriggerKeyMap(HashMap<String, String> keyMap) {
		SharedPreferences.Editor editor = triggerKeys().edit().clear();
		for (Map.Entry<String, String> entry : keyMap.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	public boolean removeTriggerKey(String keyCode) {
		if (keyCode == null || !triggerKeys().contains(keyCode)) return false;
		return triggerKeys().edit().remove(keyCode).commit();
	}

	/**
	 * Post-each-scan keeps every posted scan in the persistent data (the global grid): the store is
	 * opened once, on the first scan, and stays open while the app runs.
	 */
	public void startPersistentDataEngine(Context context, String listName) {
		if (persistentData == null) {
			PersistentDataStorage storage = new PersistentDataStorage();
			if (!storage.open()) return;
			persistentData = storage;
		}
		gLogger.putt("persistent data engine started for %s\n", listName);
	}

	/**
	 * Zips the log, the grid log, the settings, the user's note and (if asked) a logcat dump, and
	 * opens the upload screen with the log password, as the crash screen does. The upload's result
	 * comes back to the activity under request code 33.
	 */
	public void doSendLog(Activity activity, String logFile, String gridLogFile, boolean withLogcat, String login, String password, String note) {
		gLogger.putt("MobileGridApp.doSendLog\n");
		Calendar now = Calendar.getInstance();
		String strWhen = String.format("%tY%tm%td_%tH%tM%tS", now, now, now, now, now, now);
		String strZipname = String.format("%s/Log_%s_%s.zip", INTERNAL_FILES_PATH, MobileGrid.getDeviceID(), strWhen);
		String strLogcat = INTERNAL_FILES_PATH + "/Logcat.txt";
		String strNote = INTERNAL_FILES_PATH + "/Note.txt";
		if (withLogcat)
			doWriteLogcat(strLogcat);
		try (FileWriter writer = new FileWriter(strNote)) {
			writer.write(note == null ? "" : note);
		} catch (IOException e) {
			gLogger.putt("doSendLog note: %s\n", e.getMessage());
		}
		String[] strFiles = withLogcat ? new String[]{logFile, gridLogFile, SHARED_PREF_FILE, strNote, strLogcat}
				: new String[]{logFile, gridLogFile, SHARED_PREF_FILE, strNote};
		Zipper.addToZip(strFiles, strZipname);
		new File(strLogcat).delete();
		new File(strNote).delete();

		Intent intent = new Intent(activity, iScanListUploadFileActivity.class);
		intent.putExtra("log_password", password);
		intent.putExtra("isl_user", login);
		intent.putExtra("file_name", strZipname);
		activity.startActivityForResult(intent, MobileGrid.REQUEST_ISL_UPLOAD_FILE);
	}

	/** A bare file name is written into INTERNAL_FILES_PATH, where the crash screen zips it from. */
	public void doWriteLogcat(String fileName) {
		try {
			Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-f", new File(INTERNAL_FILES_PATH).toPath().resolve(fileName).toString()}).waitFor();
		} catch (IOException | InterruptedException e) {
			gLogger.putt("doWriteLogcat: %s\n", e.getMessage());
		}
	}

	public boolean isLoggingEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("logging", true);
	}

	public long getFileSize(String fileName) {
		return new File(fileName).length();
	}

	public boolean isFileExists(String fileName) {
		return new File(fileName).exists();
	}
}
