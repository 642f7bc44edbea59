/*
 * Foreground service that owns the scanner device manager when "run_as_service" is on. onCreate
 * creates the notification and the SDM_Service, then copies the device lists and common settings
 * from its handler into public fields. MobileGridApp binds to the service and reaches it through
 * LocalBinder. With the setting off, onCreate returns early and every field stays null.
 */
package com.garrobex.mobilegrid;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import com.garrobex.serialdevicemanager.devicemanager.ScannerCommonParams;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import java.util.ArrayList;

/**
 * With "run as service" on, this foreground service holds the device manager and its device lists,
 * so scanners stay connected while the screen is gone; the main screen takes them over when bound.
 */
public class MgaForegroundService extends Service {
	public static int mBuildInReader;
	private static final String CHANNEL_ID = "MGA_Channel";

	public iSdmHandler sdmHandler;
	public SDM_Service sdm;
	public SearchableList<SioDevice> mKnownDevices;
	public SearchableList<SioDevice> mActiveDevices;
	public SearchableList<SioDevice> mConnectedDevices;
	public SearchableList<SioDevice> reconnectList;
	public ArrayList<String> mLastConnectedAdressesOnCurSession;
	public ScannerCommonParams mCommonScanParams;

	public class LocalBinder extends Binder {
		/**
		 * Only for same-process binding: it hands back the service object itself.
		 */
		MgaForegroundService getService() {
			return MgaForegroundService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// With the setting off the service is not made foreground and no device manager is
		// created, but binding still succeeds.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("run_as_service", false)) return;
		// Notification channels exist only from API 26; older systems build the notification
		// without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "MobileGrid", NotificationManager.IMPORTANCE_LOW));
		}
		// A foreground service must post an ongoing notification, here with id 1.
		startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon_status)
				.setContentTitle("MobileGrid")
				.setContentText("Device manager running")
				.build());
		sdm = SDM_Service.createInstance(this, MobileGridApp.MGAP_PATH, MobileGridApp.LOG_FULLPATH, this);
		sdmHandler = sdm.sdmHandler;
		// References taken once from the handler, so the main screen reads the same lists the
		// device manager keeps.
		mKnownDevices = sdmHandler.getKnownDeviceList();
		mActiveDevices = sdmHandler.getActiveDeviceList();
		mConnectedDevices = sdmHandler.getConnectedDeviceList();
		reconnectList = sdmHandler.getListLastConnected();
		mLastConnectedAdressesOnCurSession = sdmHandler.getLastConnectedDeviceInCurSession();
		mCommonScanParams = sdmHandler.getScannerCommonSettings();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// sdm is null when the setting was off, so there is nothing to shut down.
		if (sdm != null) sdm.deinit();
		super.onDestroy();
	}
}
