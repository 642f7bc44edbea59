package com.garrobex.mobilegrid;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.utils.GridLogger;
import com.garrobex.mobilegrid.utils.GridLoggerSinglton;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

public class MobileGrid extends RootActivity
		implements LocationListener, Camera.PictureCallback,
		NavigationView.OnNavigationItemSelectedListener,
		CheckPermissions.iCheckPermission, MoveFiles.iMoveFiles {
	public static Logger gLogger = LoggerSinglton.getInstance();
	public static GridLogger gridLogger = GridLoggerSinglton.getInstance();
    public SDM sdm;

	static String m_strRegKey = "";
	public static MobileGrid m_MobileGrid = null;
	DrawerLayout drawer;
	private MGListContainer m_GridContainer;
	iSdmHandler sdmHandler;
	SearchableList<SioDevice> mConnectedDevices;
	InAppReview rateApp;
	int i = 2;
	SQLiteHelper sqlHelper = null;
	SQLiteHelper sqlHelperTicket = null;
	SQLiteHelper sqlHelperDevices = null;
	MgapEngine m_MgapEngine = null;
	ReceiverTimerUpload reciverTimerUpload;
	GridUploadEngine m_GridEngine = null;
	BroadcastReceiver m_bcastReceiver = null;
	private BroadcastReceiver advertisingFailureReceiver;
	NotificationManager mNotificationManager = null;
	int m_iScreenOrientation = -1;
	int m_iGridSlot;
	Boolean expectedBtDisconnect;
	String m_strScannerSN;
	Boolean waitingForBluetooth;
	Boolean m_bClearOnUpload;
	Boolean m_bEnableClearOnUpload;
	Boolean m_bEnablePostEachScan;
	Boolean m_bScreenLock;
	Boolean m_bUploadWholeGrid;
	Boolean m_bRegistered;
	boolean m_bActive;
	boolean m_bMgapStartStop;
	boolean bReleaseResource;
	private BluetoothAdapter m_BtAdapter;
	GridMagic m_Grid;
	int m_iTextSize;
	int m_iLastConnectionDate;
	String strTicketDBFile;
	Boolean bEnableOIH;
	Boolean bEnableTicket;
	Boolean m_bUseMgap;
	Boolean m_bLocationSeek;
	Boolean m_bLocationSeekEnable;
	Boolean check_for_NFC;
	Context mContext;
	Menu mgMenu;
	private LocationManager m_locationManager;
	boolean bStart;

	/**
	 * Set by other code. releaseResource() clears it once it has been checked.
	 */
	public boolean		bNeedToShect1862;	// ask to turn constant read off on U1862 devices before exit
	private KeyReceiverR1102 keyReceiverR1102;
	private BroadcastReceiver SEUICBuiltinScannerKeyReceiver;
	public final Handler handler;

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				drawer.openDrawer(Gravity.START);
				return true;
			case R.id.btscan:
				gLogger.putt("showDeviceManager\n");
				if (sdmHandler != null) {
					sdmHandler.showDeviceManager();
				}
				return true;

			case R.id.btnBrowser:
				Intent mapIntent = new Intent(MobileGrid.this, BrowserActivity.class);
				startActivity(mapIntent);

			return true;
				
			case R.id.btnWizard:
				doRunWizard();
				return true;
				
			case R.id.face_beacon:
				gLogger.putt("face_beacon\n");

				Intent wiz = new Intent(MobileGrid.this, FaceBeacon.class);
				startActivity(wiz);

				return true;
		case R.id.btnMGAP:
			if (m_MgapEngine != null) {
				if (m_MgapEngine.isTimerEventWorking()) {
					gLogger.putt("stop MGAP\n");
					m_MgapEngine.stopTimerEvent();
				} else {
					// If profile action 7 is assigned and the grid has rows, a session-end event
					// runs instead of starting the timer.
					if (m_MgapEngine.isProfileAssignToEvent(7) && !m_Grid.isGridEmpty()) {
						m_MgapEngine.startSessionEndEvent();
					} else {
						gLogger.putt("start MGAP\n");
						// Profile actions 17 and 38 need GPS. Without the GPS provider the user is
						// sent to the enable prompt and the timer is not started.
						if (m_MgapEngine.isActionInActiveProfile(17)
								|| m_MgapEngine.isActionInActiveProfile(38)) {
							if (!m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
								buildAlertMessageNoGps();
								return true;
							}
						}
						// The engine is given the current grid cell before the timer starts, so
						// the first event works on that cell.
						m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
						m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
						m_MgapEngine.startTimerEvent();
					}
				}
			}

			return true;
				
		case R.id.btnFWVersion:
			doShowFirmware();
			return true;
			
		case R.id.btnMsg:
			doSendMessage();
			return true;
			
		case R.id.upload:
			gLogger.putt("user wants to upload grid\n");
			// With "ask before upload" on, the dialog does the upload after saving the user's
			// choice of whole grid or new rows only. The direct upload below is skipped.
			if (m_MgapEngine != null && m_bUseMgap) {
				if (m_MgapEngine.isAskBeforeUploadEnabled()) {
					askForUploadNewRows();
					return true;
				}
			}
			doUpload(false, m_iGridSlot);
			return true;
			
		case R.id.bcscan:
			doCameraScan();
			return true;
			
		case R.id.btnExit:
			askForExit();
			return true;
			
		case R.id.find_item:
			doFindItem();
			// Returns false even though the search ran, so the framework still handles this item
			// itself.
			return false;

			case R.id.mgap_startstop:
				m_bMgapStartStop = !m_bMgapStartStop;
				// Flips the state, updates the icon and tells the engine. putData sends 0 for
				// start and 1 for stop.
				mgMenu.findItem(R.id.mgap_startstop).setIcon(m_bMgapStartStop ? R.drawable.ic_menu_stop : R.drawable.ic_menu_play);

				m_MgapEngine.setStartStopButton(m_bMgapStartStop);
				m_MgapEngine.putData("", null, 8, m_bMgapStartStop ? 0 : 1, -1);
			return true;
				
			default:
				return false;
		}
	}
	
	private void askForUploadNewRows() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		gLogger.putt("askForUploadNewRows\n");
		builder.setMessage("Do you want to upload new rows or whole grid?")
		.setCancelable(false)
		.setPositiveButton("New rows", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				m_bUploadWholeGrid = false;
				savePreferences();
				doUpload(false, m_iGridSlot);
			}
		})
		.setNegativeButton("Whole grid", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				m_bUploadWholeGrid = true;
				savePreferences();
				doUpload(false, m_iGridSlot);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void buildAlertMessageNoGps() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns true whenever an enable request was made. This is also true if no activity could
	 * handle the request, because waitingForBluetooth and the return value are set either way.
	 * Request code 2 matches the result handler, and the scanner id goes with the request.
	 */
	private boolean enableBluetooth(int pID) {
		boolean bEnableRequested = false;
        m_BtAdapter = sdmHandler.getBluetoothAdapter(this);

        // A null adapter means Bluetooth is unavailable. The user is told and no request is made.
        if (m_BtAdapter == null) {
        	Toast.makeText(this, "Bluetooth is not available.\nTry to turn it off and on.", Toast.LENGTH_LONG).show();
        	gLogger.putt("Bluetooth is not available. Try to turn it off and on.\n");
        } else {
	        // bluetooth adapter exists
	        if (!m_BtAdapter.isEnabled()) {
	            waitingForBluetooth = true;
				try {
		            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		            enableBtIntent.putExtra("scanner_id", pID);
		            startActivityForResult(enableBtIntent, 2);
				} catch (ActivityNotFoundException e) {
					gLogger.putt("unable to enable bluetooth: %s\n", e.toString());
		        	Toast.makeText(this, "Unable to turn Bluetooth on.\nPlease go to Wireless settings and enable Bluetooth.", Toast.LENGTH_LONG).show();
				}
	        	bEnableRequested = true;
	        }
        }

        return bEnableRequested;
	}
	
	@Override
	 public synchronized void onPause() {
		gLogger.putt("MobileGrid.onPause\n");
		super.onPause();
		m_bActive = false;
	 }
	
    @Override
    public synchronized void onResume() {
        super.onResume();
		gLogger.putt("MobileGrid.onResume\n");
		m_bActive = true;
		// bStart latches to true on the first resume and is never cleared here.
		if(!bStart) {
			bStart = true;
		}
    }

    @Override
    public void onStop() {
    	Log.d("CIHMobileGrid", "StartingMGASDM.onStop");
    	gLogger.putt("MobileGrid.onStop\n");
    	super.onStop();
    	m_bActive = false;
    }
    
    @Override
    public void onStart() {
    	Log.d("CIHMobileGrid", "StartingMGASDM.onStart");
	    super.onStart();
	    gLogger.putt("MobileGrid.onStart\n");
	    m_bActive = true;

		// The SEUIC key receiver is registered on every start, and it is never unregistered in
		// this class.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				(SEUICBuiltinScannerKeyReceiver),
				new IntentFilter("SeuicKeyService.wake up")
		);
    }
    
    @Override
    public void onRestart() {
    	Log.d("CIHMobileGrid", "StartingMGASDM.onRestart");
 	    super.onRestart();
 	    gLogger.putt("MobileGrid.onRestart\n");
 	    // Returning to the activity sends the engine the current grid cell along with a launch
 	    // event.
 	    if (m_bUseMgap && m_MgapEngine != null) {
 	    	m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
 	    	m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
 	    	m_MgapEngine.startGihLaunchEvent();
 	    }
     }
    
    private void startLocation() {
    	if (m_locationManager != null) {
			gLogger.putt("Start listen for location updates\n");
    		if (CheckPermissions.hasLocationPermissions(mContext)) {
				// Time and distance limits of 0 ask for every GPS fix. Nothing is registered
				// without location permission.
				m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			}

    	}
    }
    
    private void stopLocation() {
    	if (m_locationManager != null) {
    		m_locationManager.removeUpdates(this);
  			gLogger.putt("stopLocation\n");
    	}
    }
    
    
    private void askDisablCMode(SioDevice device) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

		builder.setCancelable(false);
		builder.setTitle("Constant Read Mode");
		builder.setMessage(String.format("%s in cMode. Do you want to cMode OFF?", device.getDeviceName()));
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	SdmHandler.gLogger.putt("Main. askDisablCMode. Selected: OK\n");
	       		sdmHandler.setConstantRead(device.getDeviceAddr(), false);
	       		// Waits 200 ms so the constant-read off command can reach the device before the
	       		// device handlers are torn down.
	       		new Handler().postDelayed(new Runnable() {
	       			@Override
	       			public void run() {
	       				releaseResource();
	       			}
	       		}, 200);
	       		}
	       		});
	       builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	SdmHandler.gLogger.putt("Main. askDisablCMode. Selected: NO\n");
		    	releaseResource();
		    }
		});

	    // Create the alert dialog using alert dialog builder
	    final AlertDialog dialog = builder.create();
	    
	    // Show the alert dialog
	    dialog.show();
    }
    
    private void releaseResource() {

		// Shutdown runs at most once. The U1862 constant-read check comes first because it may
		// open a dialog and return early; both dialog buttons call this method again, and the flag
		// is cleared first so the second pass goes past the check.
		Log.d("CIHMobileGrid", "StartingMGASDM.MobileGrid.releaseResource1");
    	gLogger.putt("releaseResource: %B\n", bReleaseResource);

    	// Only the first connected U1862 that is in constant read gets a prompt. Any others are
    	// skipped, because the flag is already false when the dialog calls back.
    	if (bNeedToShect1862) {	// ask to turn cMode off for 1862 devices first
    		bNeedToShect1862 = false;
    		if (mConnectedDevices != null && mConnectedDevices.size() > 0) {
    			for (int i = 0; i < mConnectedDevices.size(); i++) {
    				SioDevice device = mConnectedDevices.get(i);
    				if (ScannerHandler.isDeviceU1862(device.getDeviceName()) && device.getScannerParams().rfid_constant_read) {
 					askDisablCMode(device);
    					return;
    				}
    			}
    		}
    	}

    	// Set only after the constant-read check, so an early return for the dialog does not block
    	// the shutdown that follows it.
    	if (bReleaseResource) {
    		return;
    	}
    	
    	bReleaseResource = true;
    	
		if (reciverTimerUpload != null) {
			unregisterReceiver(reciverTimerUpload);
			reciverTimerUpload = null;
		}
    	stopDebugTimer();
    	stopShowSingleRead();
    	
    	if (rateApp != null)
    		rateApp.deinitReviews();
    	
    	savePreferences();
    	
    	if (m_MgapEngine != null && m_bUseMgap) {
    		m_MgapEngine.saveProfileValues(m_Grid.getCurrentListname());
    	}
		stopLocation();
		stopAutoUploadTimer();
		if (m_bcastReceiver != null) {
			unregisterReceiver(m_bcastReceiver);
			m_bcastReceiver = null;
		}
		if (advertisingFailureReceiver != null) {
			unregisterReceiver(advertisingFailureReceiver);
			advertisingFailureReceiver = null;
		}
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
			mNotificationManager = null;
		}
		// When there is no m_MobileGrid instance, shutdown stops here. The engines, grid,
		// databases and device handlers are then left as they are and the process does not exit.
		if (m_MobileGrid == null)
			return;

		if (m_GridEngine != null)
			m_GridEngine.releaseResources();
		stopOihDbAutoUpdateScheduler();

		// Marks the coming Bluetooth drop as expected before the device handlers are
		// deinitialised.
		expectedBtDisconnect = true;

		if (handler != null) {
			handler.removeMessages(3315);
		}
		
		gLogger.putt("after unbind\n");

		if (m_MgapEngine != null) {
			m_MgapEngine.stop();
			m_MgapEngine.clear();
		}

		if (m_Grid != null)
			m_Grid.close();
		m_GridContainer.close();

		gLogger.putt("try to close all local DBs\n");
		if (sqlHelper != null) {
			if (sqlHelper.isOpened())
				sqlHelper.closeDB();
		}
		if (sqlHelperTicket != null) {
			if (sqlHelperTicket.isOpened())
				sqlHelperTicket.closeDB();
		}
		if (sqlHelperDevices != null) {
			if (sqlHelperDevices.isOpened()) {
				sqlHelperDevices.closeDB();
			}
		}
		gLogger.putt("DBs closed\n");

		Log.d("CIHCIHMobileGrid", "sdmHandler.deinit 1");

		if(sdmHandler != null) {
			sdmHandler.deinit();
		}

		Log.d("CIHMobileGrid", "sdmHandler.deinit 4");
		gLogger.putt("=== End log ===\n");

		// The main log closes here, so anything logged after this point through gLogger is not
		// written to it.
		gLogger.close();
		MobileGridApp.resetDefaultExceptionHandler();
		finish();
		finishAffinity();

		if (sdm != null) {
			sdm.deinit();
		}

		if (keyReceiverR1102 != null) {
			unregisterReceiver(keyReceiverR1102);
		}

        // Ends the process, so nothing after this call runs. onDestroy's closing of the grid log
        // after releaseResource() runs only on the paths that return early.
        System.exit(0);

        Log.d("CIHMobileGrid", "StartingMGASDM.MobileGrid.releaseResource2");
    }

    
    @Override
    public void onDestroy() {
		Log.d("CIHMobileGrid", "StartingMGASDM.MobileGrid.onDestroy1");
    	gLogger.putt("MobileGrid.onDestroy\n");
    	// Shutdown goes through releaseResource(), which may show a constant-read dialog and
    	// return. Full teardown then waits for the user's answer.
    	super.onDestroy();
  		releaseResource();
   		gridLogger.putt("=== End Grid log ===\n");
   		gridLogger.close();
  	}

    @Override
    public void onNewIntent(Intent intent) {
		Log.d("CIHMobileGrid", "StartingMGASDM.MobileGrid.onNewIntent");
    	super.onNewIntent(intent);
    	gLogger.putt("MobileGrid.onNewIntent\n");

    	setIntent(intent);
        resolveIntent(intent);
    }

    /**
     * Also called from onNewIntent. The NFC tag ID is only logged, with its bytes reversed: ID
     * bytes 01 02 03 are logged as "030201".
     */
    void resolveIntent(Intent intent) {
		String action = intent.getAction();
		
		if (action != null) {
			gLogger.putt("have action: %s\n", action);
			if (action.equalsIgnoreCase(NfcAdapter.ACTION_TAG_DISCOVERED)) {
				byte[] tag_id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
				if (tag_id != null) {
					gLogger.putt("have %d ID bytes\n", tag_id.length);
					String strID = "Tag ID: ";
					for (int i = tag_id.length - 1; i >= 0 ; i--) {
						strID += String.format("%02X", (int)tag_id[i] & 0xFF);
					}
					strID += "\n";
					gLogger.putt(strID);
				}
			} else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
				 Toast.makeText(this, "Network connection changed", Toast.LENGTH_LONG).show();
			} else if (action.equalsIgnoreCase(Intent.ACTION_MAIN)) {
			} 
		}
		
		// The scanner is configured only if the address in the extra belongs to a device that is
		// already connected. Otherwise the user sees a toast.
		boolean bStartConfig =intent.getBooleanExtra("com.garrobex.mobilegrid.start_config", false); 
		if (bStartConfig) {
			gLogger.putt("start scanner configure\n");
			String strDevice = intent.getStringExtra("com.garrobex.mobilegrid.adress");
			if (mConnectedDevices.size() > 0 && mConnectedDevices.get(strDevice) != null) {
				doConfigureScanner(strDevice);
			} else {
				Toast.makeText(getApplicationContext(), "Device not connected", Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Every flag is unboxed here, so each Boolean field must be set before this runs. commit()
     * writes synchronously and is called from shutdown as well.
     */
    public void savePreferences() {
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	editor.putInt("font_size", m_iTextSize);
    	editor.putInt("last_connection_date", m_iLastConnectionDate);
    	editor.putInt("screen_orientation", m_iScreenOrientation);
    	editor.putString("m_strScannerSN", m_strScannerSN);
    	editor.putBoolean("upload_whole_grid", m_bUploadWholeGrid);
    	editor.putBoolean("screen_lock", m_bScreenLock);
    	editor.putBoolean("ticket_enable", bEnableTicket);
		editor.putBoolean("check_for_NFC", check_for_NFC);
		// install_shortcut is always stored as false.
		editor.putBoolean("install_shortcut", false);
		editor.putBoolean("location_seek_always", m_bLocationSeek);
		editor.putBoolean("location_seek_always_enable", m_bLocationSeekEnable);
		editor.putBoolean("grid_clear_on_upload", m_bClearOnUpload);
    	editor.putBoolean("grid_clear_on_upload_enableb", m_bEnableClearOnUpload);
    	editor.putBoolean("grid_post_each_scan_enabled", m_bEnablePostEachScan);

    	editor.putBoolean("cih_device_registration", m_bRegistered);
    	// An empty registration key is never written, so a key already stored stays in place.
    	if (m_strRegKey.length() > 0)
    		editor.putString("reg_key", m_strRegKey);

    	editor.putString("ticket_db_file", strTicketDBFile);
    	editor.putBoolean("OIH_enable", bEnableOIH);
    	editor.commit();
    }
}
