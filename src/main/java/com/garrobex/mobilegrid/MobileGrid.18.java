package com.garrobex.mobilegrid;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.ble.AdvertiserService;
import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;
import com.garrobex.mobilegrid.settings.MainPreferenceActivity;
import com.garrobex.mobilegrid.utils.GridLogger;
import com.garrobex.mobilegrid.utils.GridLoggerSinglton;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.ScannerCommonParams;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import com.garrobex.serialdevicemanager.utilssio.UtilsSDM;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MobileGrid extends RootActivity implements LocationListener, Camera.PictureCallback, NavigationView.OnNavigationItemSelectedListener, CheckPermissions.iCheckPermission, MoveFiles.iMoveFiles {

	public static Logger gLogger = LoggerSinglton.getInstance();
	public static GridLogger gridLogger = GridLoggerSinglton.getInstance();

	public static String SDM_VER = "";

	static String m_strDeviceID = "";
	public static boolean m_bCameraPresent = false;

	DrawerLayout drawer;
	MobileGridApp app;
	TextView mGridName = null;
	public FloatingActionButton recconectBtn = null;
	FloatingActionButtonCustom m_fabButton = null;
	SQLiteHelper sqlHelper = null, sqlHelperTicket = null;
	Camera m_camera = null;
	MgapEngine m_MgapEngine = null;
	GridUploadEngine m_GridEngine = null;


	int m_iSeqNum;
	String m_strScannerSN;
	Boolean bOptionsOpened;
	Boolean splash_logo, install_shortcut, install_shortcutOld;
	Boolean bMgapTimerEnabled;

	boolean m_bKeepScreen;

	private BluetoothAdapter m_BtAdapter = null;

	GridMagic m_Grid;
	int m_iAutouploadTimer, iCurrentTimerUploadGrid;
	Boolean m_bUseMgap;
	boolean m_bRemoveGrids;
	long m_lRemovePeriod;

	Context mContext;

	private LocationManager m_locationManager;
	public Location m_lastLocation;
	HashMap<String, String> triggerKeyMap;

	boolean bAdvertiseEnabled;
	private boolean advertise_enable;

	private String m_strAdvertiseValue;
	SearchableList<SioDevice> reconnectList;
	SearchableList<SioDevice> mActiveDevices;
	SearchableList<SioDevice> mConnectedDevices;
	public SDM sdm;
	iSdmHandler sdmHandler;
	ScannerCommonParams mCommonScanParams;
	public final Handler handler;
	PackageManager packageManager;

	boolean hasBLE;
	private KeyReceiverR1102 keyReceiverR1102;

	PendingIntent pIntent1;

	private void setupShortcut() {
		gLogger.putt("setupShortcut\n");
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, getClass().getName());
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name_temp));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher));
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(intent);
		install_shortcut = false;
	}

	private void uninstallShortcut() {
		gLogger.putt("uninstallShortcut\n");
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, getClass().getName());
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name_temp));
		intent.putExtra("duplicate", false);
		intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		sendBroadcast(intent);
	}


	private void setKeepScreenOn(boolean bOn) {
		gLogger.putt("setKeepScreenOn: %d\n", bOn ? 1 : 0);
		if (bOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void processAPI(Intent i) {
		gLogger.putt("processAPI\n");
		// An intent without the command extra reads as -1, and any code other than 100 or 101 is
		// ignored without a log entry beyond "processAPI".
		switch (i.getIntExtra("com.garrobex.mobilegrid.API.cmd", -1)) {
			case 100:
				processiRuntGetStatus();
				break;
			case 101:
				processiRuntSetLed(i);
				break;
		}
	}

	private void processiRuntGetStatus() {
		// Fixed 20-byte request sent to device 0. Its first byte matches its last, which fits the
		// same add-up checksum used for set_led.
		doSendCommand(0, new byte[]{0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01});
	}

	private void processiRuntSetLed(Intent i) {
		byte[] bytesIn = i.getByteArrayExtra("com.garrobex.mobilegrid.API.iRunt.set_led.data");
		// A missing extra sends nothing to the device. The handler only logs it.
		if (bytesIn == null) {
			gLogger.putt("processiRuntSetLed: no data\n");
			return;
		}
		// frame: command byte, payload, checksum of all preceding bytes
		byte[] data = new byte[bytesIn.length + 2];
		data[0] = 0x03;
		System.arraycopy(bytesIn, 0, data, 1, bytesIn.length);
		int sum = 0;
		// Sums the command byte and every payload byte (indices 0..bytesIn.length), but not the
		// checksum slot itself. Bytes are signed, so a payload byte of 0xF0 adds -16 here. The low
		// 8 bits of the result match an unsigned sum: 0x03 + 0x10 + 0xF0 = 0x103 keeps 0x03.
		for (int z = 0; z <= bytesIn.length; ++z) {
			sum += data[z];
		}
		data[data.length - 1] = (byte) (sum & 0xFF);

		doSendCommand(0, data);
	}

	private boolean loadIdleImage() {

		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout01);

		Drawable myDrawables = Drawable.createFromPath(MobileGridApp.DEFAULT_IDLE_IMAGE);

		if (myDrawables != null) {
			layout.setBackgroundDrawable(myDrawables);
			return true;
		}
		return false;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		Calendar ncal = Calendar.getInstance();
		// Name is local time down to the second, e.g. 20240105_143007_boat.jpg. Two pictures in
		// the same second share a name and the later overwrites the earlier.
		String strFileName = String.format("%tY%tm%td_%tH%tM%tS_%s.jpg", ncal, ncal, ncal, ncal, ncal, ncal, "boat");
		Camera.Size s = camera.getParameters().getPictureSize();

		gLogger.putt("store photo: %s with res %dx%d\n", strFileName, s.width, s.height);

		File newImage = new File(MobileGridApp.MGAP_PATH, strFileName);
		try {
			FileOutputStream fos = new FileOutputStream(newImage);
			fos.write(data);
			fos.close();
			gLogger.putt("photo stored\n");
		} catch (Exception e) {
			gLogger.putt("File %s not saved: ", strFileName, e.getMessage());
		}

		// Runs even when saving failed, so the image reference may point to a file that was not
		// written.
		doSetImage(-1, -1, strFileName);

		// The camera is released and the engine unlocked only on this path. An exception above
		// these lines would leave both held.
		m_camera.release();
		m_MgapEngine.unlock();
	}

	private void updateGridName(String strGridName) {
		mGridName.setText("Grid name: " + strGridName);
	}


	public void startAutoCompleteDBColumnAvtivity(String title, String dbPath, String tabel_name, String[] columns,
			String uniqName, String resultName) {
		Intent intent = new Intent(MobileGrid.this, AutoCompleteDBColumnActivity.class);
		intent.putExtra("com.garrobex.db_path", dbPath);
		intent.putExtra("com.garrobex.table_name", tabel_name);
		// This key is written again below with resultName, so the "N" value is overwritten.
		// columns needs at least three entries.
		intent.putExtra("com.garrobex.column_id_name", "N");
		intent.putExtra("com.garrobex.columns_city", columns[0]);
		intent.putExtra("com.garrobex.columns_strname", columns[1]);
		intent.putExtra("com.garrobex.columns_srtnum", columns[2]);
		intent.putExtra("com.garrobex.column_result", uniqName);
		intent.putExtra("com.garrobex.column_id_name", resultName);
		intent.putExtra("com.garrobex.activity_title", title);
		startActivityForResult(intent, 47);
	}

	private void startAdvertising() {
		BluetoothAdapter btAdapter = sdmHandler.getBluetoothAdapter(this);
		if (btAdapter != null) {
			String currentAdapterName = btAdapter.getName();

			// An empty advertise value adopts the adapter's current name. Otherwise the adapter is
			// renamed to the configured value before the service starts, so the advertised name is
			// the adapter name.
			if (m_strAdvertiseValue == null || m_strAdvertiseValue.length() <= 0 || currentAdapterName.equals(m_strAdvertiseValue)) {
				m_strAdvertiseValue = currentAdapterName;
			} else {
				boolean bSet = btAdapter.setName(m_strAdvertiseValue);
				Log.d("AdvertiserFragment",
						String.format("BtAdapret. SetName[%s]=%B", m_strAdvertiseValue, bSet));
			}

			bAdvertiseEnabled = true;
			gLogger.putt("startAdvertising. Name:%s\n", m_strAdvertiseValue);

			// Only started when an adapter exists. bAdvertiseEnabled stays unchanged if there is
			// no adapter.
			startService(getServiceIntent(MobileGrid.this));
		}
	}

	private void stopAdvertising() {
		gLogger.putt("stopAdvertising. Name:%s\n", m_strAdvertiseValue);
		bAdvertiseEnabled = false;
		stopService(getServiceIntent(MobileGrid.this));
	}

	private static Intent getServiceIntent(Context c) {
		return new Intent(c, AdvertiserService.class);
	}

	public void CheckShowButonnReconnect() {
		if (drawer == null || recconectBtn == null)
			return;
		boolean bResult = false, bSideOpened;
		bSideOpened = drawer.isDrawerOpen(GravityCompat.START);
		// The button shows only when nothing is connected, a last-connected list exists, Bluetooth
		// is on, and the side drawer is closed. Every other case hides it.
		if (mConnectedDevices != null && mConnectedDevices.size() == 0 && reconnectList != null && reconnectList.size() > 0 &&
				m_BtAdapter != null && m_BtAdapter.isEnabled() && !bSideOpened) {
			// nothing connected but known scanners exist: offer reconnecting them
			recconectBtn.setVisibility(View.VISIBLE);
			bResult = true;
		} else {
			recconectBtn.setVisibility(View.GONE);
		}
		gLogger.putt("ShowButonnReconnect:%B\n", bResult);
	}

	void initApp() {

		// Display a notification about us starting in the status bar.
		updateStatusNotification(R.drawable.icon_status, "Cloud-In-Hand Mobile Grid",
				"Cloud-In-Hand Mobile Grid launched", System.currentTimeMillis() + 20);
		if (copyRawSounds()) {
			setRingtone();
		}

		gLogger.putt("GplayVersion = %b, instalshortcut = %b, installshortcutOld = %b\n", true, install_shortcut, install_shortcutOld);

		if (splash_logo) {
			showSplash();
		} else {
			// With the splash shown, the autostart timer is not started here.
			if (m_MgapEngine != null && m_bUseMgap && m_MgapEngine.isAutostartRequired()) {
				m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
				m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
				m_MgapEngine.startTimerEvent();
			}
		}

		// set handlers
		QuantityActivity.setParentHandler(handler);
		PromptScspoScanActivity.setParentHandler(handler);
		PromptContainerTagActivity.setParentHandler(handler);
		PromptAssociationUIDActivity.setParentHandler(handler);

		if (m_bUseMgap) {
			// The floating button becomes visible only when some profile is assigned to event 11.
			// It is never hidden here.
			if (m_MgapEngine.isProfileAssignToEvent(11)) {
				m_fabButton.setVisibility(View.VISIBLE);
			}

			m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
			m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());

			m_MgapEngine.startGihLaunchEvent();
			if (m_MgapEngine.getFirstActiveProfile(1) != null) {
				enableMultiGrid(m_MgapEngine.getFirstActiveProfile(1).getMultiGrid());
			} else {
				enableMultiGrid(false);
			}
		} else {
			enableMultiGrid(false);
		}
		setKeepScreenOn(m_bKeepScreen);

		testGetSettings();

		// Reuses the background service's SDM objects when the service is up and fully
		// initialised. The local sdm field stays null on that path. Otherwise a local SDM is
		// created and given this activity's handler.
		if (app.m_bMgaService && MobileGridApp.mService != null && MobileGridApp.mService.sdmHandler != null && MobileGridApp.mService.sdm != null) {
			sdmHandler = MobileGridApp.mService.sdmHandler;
			m_BtAdapter = MobileGridApp.mService.sdmHandler.getBluetoothAdapter(this);
			MobileGridApp.mService.sdm.setHandler(handler);

			mActiveDevices = MobileGridApp.mService.mActiveDevices;
			mConnectedDevices = MobileGridApp.mService.mConnectedDevices;
			mCommonScanParams = MobileGridApp.mService.mCommonScanParams;
			reconnectList = MobileGridApp.mService.reconnectList;
		} else {
			gLogger.putt("completionInit(). app.mService.sdmHandler = null\n");
			sdm = new SDM(getApplicationContext(), this, MobileGridApp.MGAP_PATH, MobileGridApp.LOG_FULLPATH);
			sdm.setHandler(handler);
			sdmHandler = sdm.sdmHandler;
			m_BtAdapter = sdmHandler.getBluetoothAdapter(this);
			mActiveDevices = sdmHandler.getActiveDeviceList();
			mConnectedDevices = sdmHandler.getConnectedDeviceList();
			mCommonScanParams = sdmHandler.getScannerCommonSettings();
			reconnectList = sdmHandler.getListLastConnected();
		}

		SDM_VER = String.format("SDM ver: %s", sdmHandler.getSDMVersionInfo());

		m_strDeviceID = UtilsSDM.detectDeviceID(this);

		gLogger.putt("Device ID: %s\n", m_strDeviceID);

		if (m_MgapEngine != null)
			m_MgapEngine.setMobileId(m_strDeviceID);

		if (m_BtAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available.\nTry to turn it off and on.", Toast.LENGTH_LONG).show();
			gLogger.putt("Bluetooth is not available. Try to turn it off and on.\n");
		}

		if (advertise_enable)
			startAdvertising();

		m_bCameraPresent = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);

		m_locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		if (CheckPermissions.hasLocationPermissions(mContext)) {
			// Returning here skips everything after, including uploading, old-grid cleanup, BLE
			// detection and the auto-upload timer, when neither location permission is actually
			// granted.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			// Prefers the GPS fix and falls back to the network provider. Both may be null, which
			// the log below reports.
			m_lastLocation = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (m_lastLocation == null) {
				m_lastLocation = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}

		if (m_lastLocation != null) {
			gLogger.putt("Last Lat: %f\n", m_lastLocation.getLatitude());
			gLogger.putt("Last Lon: %f\n", m_lastLocation.getLongitude());
		} else {
			gLogger.putt("Location not detected\n");
		}

		if (m_MgapEngine != null)
			m_MgapEngine.setCurrentLocation(m_lastLocation);

		if (isGPSNeeded())
			startLocation();

		gLogger.putt("MobileGrid. oncreate upload\n");

		m_GridEngine.doStartUploading(this, CloudPreferenceFragment.getDecryptedUserLogin(this), CloudPreferenceFragment.getDecryptedUserPW(this), m_strScannerSN, m_iSeqNum);

		if (m_bRemoveGrids && m_lRemovePeriod > 0)
			deleteOldGrids();

		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			gLogger.putt("%s\n", getResources().getString(R.string.ble_not_supported));
		} else {
			hasBLE = true;
		}

		invalidateOptionsMenu();

		Log.d("CIHMobileGrid", "Start pIntent1 " + (pIntent1 == null ? "null" : "not null"));
		Log.d("CIHMobileGrid", "Start m_iAutouploadTimer" + m_iAutouploadTimer);
		gLogger.putt("Start try startAutoUploadTimer %d\n", m_iAutouploadTimer);
		gridLogger.putt("Start try startAutoUploadTimer pIntent1 %s\n", pIntent1 == null ? "null" : "not null");
		// Only schedules when a positive interval is set and no pending intent exists yet, so
		// calling initApp again does not register a second alarm.
		if (m_iAutouploadTimer > 0 && pIntent1 == null) {
			startAutoUploadTimer();
		}


		// These models deliver their hardware trigger as broadcasts instead of key events, so a
		// receiver is registered for the two FUN_KEY actions.
		if (Build.MODEL.contains("SG7100") || Build.MODEL.contains("SG8108") || Build.MODEL.contains("ax6753_66_sh_n") || Build.MODEL.contains("C5100")) {
			keyReceiverR1102 = new KeyReceiverR1102();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.rfid.FUN_KEY");
			filter.addAction("android.intent.action.FUN_KEY");
			this.registerReceiver(keyReceiverR1102, filter);
		}

		gLogger.putt("***** AsyncTaskStartApp. onPostExecute Stop *****\n");
		Log.d("CIHMobileGrid", "StartingMGASDM.MobileGrid.AsyncTaskStartApp.onPostExecute end");

	}

	@Override
	public void onBackPressed() {
		gLogger.putt("onBackPressed\n");
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		}

	}

	void doOpenSettings(String category) {

		gLogger.putt("Options 1\n");

		// Keeps the interval in force before settings open, so a changed value can be detected
		// when settings return (request code 5).
		iCurrentTimerUploadGrid = m_iAutouploadTimer;

		if (m_MgapEngine != null) {
			// Remembers that the timer event was running so it can be resumed after settings. The
			// flag is only ever set to true here.
			if (m_MgapEngine.isTimerEventWorking()) {
				bMgapTimerEnabled = true;
				m_MgapEngine.stopTimerEvent();
			}

			m_MgapEngine.stop();
		}

		bOptionsOpened = true;

		// Databases are closed before settings open, presumably so settings can change them
		// without open handles. Both helpers are null-checked and only closed if open.
		if (sqlHelper != null && sqlHelper.isOpened()) {
			sqlHelper.closeDB();
		}

		if (sqlHelperTicket != null && sqlHelperTicket.isOpened()) {
			sqlHelperTicket.closeDB();
		}

		Intent settings = new Intent(this, MainPreferenceActivity.class);
		settings.putExtra("settings_open_mode", category);
		startActivityForResult(settings, 5);
		gLogger.putt("Options 2\n");

	}

	private void initTriggerKeyMap() {
		// The first run seeds the map with -1 (Disable), 24 and 25, which are Android's volume-up
		// and volume-down key codes, and persists it. Later runs load the saved map.
		if (((MobileGridApp) getApplication()).isTriggerKeyMapEmpty()) {
			triggerKeyMap = new HashMap<String, String>();
			triggerKeyMap.put(String.valueOf(-1), "Disable");
			triggerKeyMap.put(String.valueOf(24), "Volume UP");
			triggerKeyMap.put(String.valueOf(25), "Volume Down");
			((MobileGridApp) getApplication()).saveTriggerKeyMap(triggerKeyMap);
		} else {
			triggerKeyMap = ((MobileGridApp) getApplication()).loadTriggerKeyMap();
		}
	}

	TimerTask taskShowSingleRead;
	Timer timerShowSingleRead;

	/**
	 * Shows the single-read state on the main logo and resets it after one second
	 */
	protected void startShowSingleRead() {
		// Cancels any pending reset first, so rapid reads restart the one-second window rather
		// than stacking timers.
		stopShowSingleRead();
		updateMainLogo(true);
		taskShowSingleRead = new TimerTask() {
			@Override
			public void run() {
				stopShowSingleRead();
				updateMainLogo(false);
				ScannerHandler.gLogger.putt("MobileGrid.startShowSingleRead.run()\n");
			}
		};
		timerShowSingleRead = new Timer();
		// The task cancels its own timer on the first run, so the repeat period never fires. The
		// logo reverts once, after one second. The task runs on the Timer thread, not the UI
		// thread.
		timerShowSingleRead.scheduleAtFixedRate(taskShowSingleRead, 1000, 1000);
	}


	/**
	 * Stops the single-read timer
	 */
	protected void stopShowSingleRead() {
		if (taskShowSingleRead != null) {
			// Both task and timer are cancelled and nulled, so calling this twice or before any
			// start is harmless.
			ScannerHandler.gLogger.putt("MobileGrid.stopScanningTimer\n");
			taskShowSingleRead.cancel();
			taskShowSingleRead = null;
		}
		if (timerShowSingleRead != null) {
			timerShowSingleRead.cancel();
			timerShowSingleRead = null;
		}
	}

}
