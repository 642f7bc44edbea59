/*
 * Runs timed BLE scans on the default adapter and reports them through LIBCallbacksScanner.
 * startBLEScan clears the device list, marks the scan running and posts endScan on the main
 * looper. endScan stops the scan and then calls onScanFinished. A failed scan cancels endScan, so
 * no finish callback follows the error.
 */
package com.garrobex.blelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import static com.garrobex.blelib.BLEService.gLogger;

/**
 * The BLE library's scanner. A scan runs for SCAN_PERIOD ms and then ends with onScanFinished,
 * where the caller may start the next one. Found devices, the end of a scan and errors go to the
 * callbacks set by SetCallbacksScanner, on the main thread.
 */
public class LIBHandler implements LIBHandlerAPIscanner {
	public static int iLogMode;
	static final long SCAN_PERIOD = 10000; //ms

	private LIBCallbacksScanner callbacks;
	/**
	 * Set only by startBLEScan and cleared by stopBLEScan or a failed scan; stopBLEScan calls
	 * stopScan only while it is true.
	 */
	private boolean scanning = false;
	private BluetoothLeScanner scanner;
	private final BLEDeviceList deviceList = new BLEDeviceList();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// The contains check keeps each device in the list once, and the list is cleared at
			// each start, so it covers only the current scan.
			if (!deviceList.contains(result.getDevice())) deviceList.add(result.getDevice());
			if (callbacks != null) {
				callbacks.onFoundBLEDevice(result.getDevice(), result.getRssi(), deviceList);
				callbacks.onFoundBLEDevice(result, deviceList);
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			gLogger.putt("LIBHandler.onScanFailed: %d\n", errorCode);
			handler.removeCallbacks(endScan);
			scanning = false;
			if (callbacks != null) callbacks.onErrorScanner("BLE scan failed, error " + errorCode);
		}
	};

	private final Runnable endScan = new Runnable() {
		@Override
		public void run() {
			stopBLEScan();
			if (callbacks != null) callbacks.onScanFinished();
		}
	};

	@Override
	public void SetCallbacksScanner(LIBCallbacksScanner callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public boolean isScanning() {
		return scanning;
	}

	@Override
	public void startBLEScan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		if (scanner == null) {
			gLogger.putt("LIBHandler.startBLEScan: no BLE scanner\n");
			if (callbacks != null) callbacks.onErrorScanner("Bluetooth LE is not available");
			return;
		}
		gLogger.putt("LIBHandler.startBLEScan\n");
		deviceList.clear();
		scanning = true;
		// The timer is posted before startScan, so endScan stops this scan after SCAN_PERIOD
		// (10000 ms) even if no result arrives.
		handler.postDelayed(endScan, SCAN_PERIOD);
		scanner.startScan(scanCallback);
	}

	@Override
	public void stopBLEScan() {
		gLogger.putt("LIBHandler.stopBLEScan\n");
		handler.removeCallbacks(endScan);
		// Guarding on scanning skips stopScan after a failure or a second stop; scanning is
		// cleared either way.
		if (scanning && scanner != null) scanner.stopScan(scanCallback);
		scanning = false;
	}
}
