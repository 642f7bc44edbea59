package com.garrobex.mobilegrid.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Advertises this device over BLE while it runs. MobileGrid starts it when the advertise option
 * is on and stops it when the option goes off. The advertisement carries the adapter's name,
 * which MobileGrid has set to the advertise value. A failure to start, or TIMEOUT without a stop,
 * ends the service and is broadcast as ADVERTISING_FAILED with its code in "failureCode"
 * (6 for the timeout), which MobileGrid shows.
 */
public class AdvertiserService extends Service {
	private static final String ADVERTISING_FAILED = "com.example.android.bluetoothadvertisements.advertising_failed";
	private static final int ADVERTISING_TIMED_OUT = 6;
	/**
	 * 10 * 60 * 1000 = 600000 ms, i.e. ten minutes of advertising before the timeout failure.
	 */
	private static final long TIMEOUT = 10 * 60 * 1000; //ms

	private BluetoothLeAdvertiser advertiser;
	private AdvertiseCallback advertiseCallback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			sendFailure(ADVERTISING_TIMED_OUT);
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
		if (advertiser == null) {
			// There is no adapter or no LE advertiser. advertiseCallback stays null, so onDestroy
			// never touches the advertiser.
			sendFailure(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED);
			stopSelf();
			return;
		}
		// The settings timeout is 0 (none). The handler's TIMEOUT ends advertising instead, so
		// that the failure broadcast is sent.
		AdvertiseSettings settings = new AdvertiseSettings.Builder()
				.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
				.setTimeout(0)
				.build();
		AdvertiseData data = new AdvertiseData.Builder().setIncludeDeviceName(true).build();
		advertiseCallback = new AdvertiseCallback() {
			@Override
			public void onStartFailure(int errorCode) {
				sendFailure(errorCode);
				stopSelf();
			}
		};
		advertiser.startAdvertising(settings, data, advertiseCallback);
		handler.postDelayed(timeoutRunnable, TIMEOUT);
	}

	@Override
	public void onDestroy() {
		// The timeout is removed first so that a stopped service cannot broadcast a timeout
		// afterwards.
		handler.removeCallbacks(timeoutRunnable);
		// advertiseCallback is set only after the advertiser was found, so advertiser is non-null
		// here.
		if (advertiseCallback != null) advertiser.stopAdvertising(advertiseCallback);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void sendFailure(int code) {
		// setPackage limits the broadcast to this app's own receivers.
		sendBroadcast(new Intent(ADVERTISING_FAILED).putExtra("failureCode", code).setPackage(getPackageName()));
	}
}
