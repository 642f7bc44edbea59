package com.garrobex.mobilegrid;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.mgap.BaseAction;
import com.garrobex.mobilegrid.mgap.DbGetRowAction;
import com.garrobex.mobilegrid.mgap.DbGetValueAction;
import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;
import com.garrobex.mobilegrid.utils.GridLogger;
import com.garrobex.mobilegrid.utils.GridLoggerSinglton;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity that routes the results of every sub-activity it starts back into the grid, the MGAP
 * engine, the item database and the registration state. Many helper screens are opened while the
 * MGAP engine is locked, so most result branches end by unlocking it.
 */
public class MobileGrid extends RootActivity implements
	LocationListener, Camera.PictureCallback, NavigationView.OnNavigationItemSelectedListener, CheckPermissions.iCheckPermission, MoveFiles.iMoveFiles {
	public static Logger gLogger = LoggerSinglton.getInstance();
	public static GridLogger gridLogger = GridLoggerSinglton.getInstance();

	static String m_strDeviceID = "";
	static String m_strRegKey = "";
	
	private MGListContainer m_GridContainer;
	iSdmHandler sdmHandler;
	ImageButton m_ScreenLockBtn = null;
	FloatingActionButtonCustom m_fabButton = null;
	SQLiteHelper sqlHelper = null;
	List<ISLFile> islFiles = null;
	ISLFile m_islFile = null;
	MgapEngine m_MgapEngine = null;
	GridUploadEngine m_GridEngine = null;
	StorageHeader m_storageHeader = null;
	int m_iGridSlot;
	int m_iIslFilePos;
	NavigationView navigationView;
	
	String latestScan;
	int m_iSeqNum;
	String m_strScannerSN;
	Boolean waitingForBluetooth, isl_upload_pending, applyOIHOption,
		bOptionsOpened, bMgapTimerEnabled, m_bUseGlobalGrid, m_bClearOnUpload, 
		m_bRegistered;
	boolean m_bShowIdleImage, m_bActionbarEnable;
	GridMagic m_Grid;
	int m_iTextSize, m_iAutouploadTimer, iCurrentTimerUploadGrid;
	String strItemDBFile, strTicketAutoUpdateTime, m_strGridGroupId;
	Boolean lock_icon, bEnableOIH, bEnableTicket, bAuditOrAddMode, bQtyPrompt, m_bUseMgap; 
	public Boolean logging_on;
	long logging_size;
	Boolean m_bOIHAutoUpdate, m_bTicketAutoUpdate, m_bTicketDownloadOnLogin;
	private boolean advertise_enable;
	private String m_strAdvertiseValue;
	PendingIntent pIntent1;
	boolean bAdvertiseEnabled;
	
	Context mContext;
	Menu mgMenu;
	
	private LocationManager m_locationManager;
	public Location m_lastLocation;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BluetoothAdapter bluetoothAdapter;
		String deviceName = "";
		
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					doSendCommand(0, data.getStringExtra("com.garrobex.mobilegrid.bt_message_data"));
				} else {
					Toast.makeText(this, "No payload", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case 22:
		case 24:
			gLogger.putt("MobileGrid.onActivityResult - REQUEST_CAMERA_VIEW: %d\n", resultCode);
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String picData = data.getStringExtra("image");
					int pic_row, pic_col;
					pic_row = data.getIntExtra("row", m_Grid.getCurrentRow());
					pic_col = data.getIntExtra("col", m_Grid.getCurrentCol());
					doSetImage(pic_row, pic_col, picData);
				}
			}
			if (m_MgapEngine.isLocked() == true)
				m_MgapEngine.unlock();
			break;
			
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled
				gLogger.putt("Bluetooth enabled!\n");
				if (waitingForBluetooth == true) {
					waitingForBluetooth = false;
					sdmHandler.showDeviceManager();
				}
				setupMG(m_iGridSlot);
			} else {
				// User did not enable Bluetooth or an error occurred
				Log.d("CIHMobileGrid", "BT not enabled");
			}
			break;

		case 8:
			gLogger.putt("REQUEST_SETTING_CLOUD\n");
			loadPreferences();
			if (isl_upload_pending) {
				isl_upload_pending = false;
				doUpload(false, m_iGridSlot);
			}
			break;

		case 10: {
			// The message extra is read before data is checked for null, so this branch requires a
			// non-null data intent.
			StringBuffer strBuffer = new StringBuffer(data.getStringExtra("msg"));
			gLogger.putt("result code: %d, msg: %s\n", resultCode, strBuffer.toString());
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					int iCommand = data.getIntExtra("command", -1);
					boolean bStatus = data.getBooleanExtra("status", false);
					switch (iCommand) {
					case 1:
						islFiles = new XMLFileListParser().parse(strBuffer);
						// The first file still needing download is fetched. The rest of the list
						// appears to be handled through m_iIslFilePos by later calls.
						if (islFiles.size() > 0) {
							m_iIslFilePos = 0;
							ISLFile nextFile = getNextDownloadFile();
							if (nextFile != null)
								doGetFile(nextFile);
							else
								Toast.makeText(getApplicationContext(), "All files are up to date",
										Toast.LENGTH_LONG).show();
						}
						break;
					case 2: {
						XMLFileListParser parser = new XMLFileListParser();
						islFiles = parser.parse(strBuffer);
						if (islFiles.size() > 0) {
							// Only the first active profile is consulted when choosing the
							// database to offer.
							ArrayList activeProfiles = m_MgapEngine.getActiveProfiles(1);
							if (activeProfiles.size() > 0) {
								ProfileInfo profile = (ProfileInfo) activeProfiles.get(0);
								String strDbName = "";
								// the database name comes from the first "get row" or "get value" action
								int actionPos = profile.getActionPos(0, 33);
								if (actionPos >= 0) {
									strDbName = ((DbGetRowAction) profile.getAction(actionPos)).getDBName();
								} else {
									actionPos = profile.getActionPos(0, 31);
									if (actionPos >= 0)
										strDbName = ((DbGetValueAction) profile.getAction(actionPos)).getDBName();
								}
								if (strDbName.length() > 0) {
									for (ISLFile file : islFiles) {
										// The match is a substring test, and only the first
										// matching file is offered.
										if (file.getFilename().contains(strDbName)) {
											doAskForDownloadDb(file);
											break;
										}
									}
								}
							}
						} else if (!bStatus) {
							if (strBuffer.toString().contains("maintenance mode"))
								showAlert("Cloud-In-Hand Mobile Grid", "Get file list: " + strBuffer.toString());
							else
								Toast.makeText(this, strBuffer, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(this, parser.getLastCodeString(), Toast.LENGTH_LONG).show();
						}
						break;
					}
					case 3:
						if (resultCode == Activity.RESULT_OK) {
							// The download is acknowledged and the engine reloads the database
							// file before it is unlocked.
							doSendAck(m_islFile);
							if (m_MgapEngine != null)
								m_MgapEngine.reloadDatabase(m_islFile.getFilename());
						}
						if (m_MgapEngine != null)
							m_MgapEngine.unlock();
						break;
					case 4:
						Toast.makeText(this, "Files downloaded successfully.", Toast.LENGTH_LONG).show();
						break;
					}
				}
			} else {
				Toast.makeText(this, strBuffer, Toast.LENGTH_LONG).show();
			}
			break;
		}

		case 15:
			if (resultCode == RegisterActivity.REG_RESULT_OK) {
				// The old key is kept so it can be put back if the new key fails validation.
				// Preferences are saved only for a valid key.
				String strOldRegKey = m_strRegKey;
				m_strRegKey = data.getStringExtra(RegisterActivity.EXTRA_REG_KEY);
				if (isRegistered() > 0) {
					savePreferences();
					Toast.makeText(this, "Cloud-In-Hand Mobile Grid is REGISTERED", Toast.LENGTH_SHORT).show();
					navigationView.getMenu().findItem(R.id.nav_registration).setIcon(R.drawable.ic_menu_registered);
				} else {
					navigationView.getMenu().findItem(R.id.nav_registration).setIcon(R.drawable.ic_menu_unregistered);
					Toast.makeText(this, "Key is invalid", Toast.LENGTH_SHORT).show();
					// restore the previous key
					m_strRegKey = strOldRegKey;
				}
			} else if (resultCode == RegisterActivity.REG_RESULT_RVW) {
				doRVW();
			} else if (resultCode == RegisterActivity.REG_RESULT_RVW_DEVICEID) {
				askForDeviceNik();
			}
			break;

		case 16:
			gLogger.putt("MobileGrid.onActivityResult - REQUEST_RVW\n");
			if (resultCode == Activity.RESULT_OK) {
				if(data!=null) {
					String msg = data.getStringExtra("msg");
					
					// This particular license message leads to an order prompt instead of a plain
					// alert.
					if (msg.startsWith("A license token matching your scanner serial number"))
						askForOrder(msg);
					else 
						showAlert("Cloud-In-Hand Mobile Grid", msg);
					
					// check RVW return code
					if (msg.contains("Success")){
						m_bRegistered = true;
						savePreferences();
					}
					loadPreferences();
					if(isRegistered() > 0) {
						if(mgMenu != null && mgMenu.findItem(R.drawable.ic_menu_registered) != null)
							mgMenu.findItem(R.id.btnRegister).setIcon(R.drawable.ic_menu_registered);
					} else {
						if(mgMenu != null && mgMenu.findItem(R.drawable.ic_menu_unregistered) != null)
							mgMenu.findItem(R.id.btnRegister).setIcon(R.drawable.ic_menu_unregistered);
					}
				}
			}			
			break;
			
		case 12:
			if (resultCode == Activity.RESULT_OK) {
				String item_upc, item_desc;
				item_upc = data.getExtras().getString("com.garrobex.mobilegrid.upc");
				item_desc = data.getExtras().getString("com.garrobex.mobilegrid.description");

				doShowQuantity(item_upc, item_desc, null, null, false, false,
					true, false, true, false, null);
			}
			break;
			
		case 14:
			if (data != null) {
				Bundle extras = data.getExtras();

				String item_upc = extras.getString("com.garrobex.mobilegrid.upc");
				String item_desc = extras
						.getString("com.garrobex.mobilegrid.description");
				
				if (item_upc != null) {
					gLogger.putt("Result from FindItemActivity: %s\n", item_upc);
					latestScan = item_upc;
					// The item database is opened only if it is not already open. When it is
					// already open, the scan falls through to the ticket, MGAP or plain-grid path.
					if((sqlHelper != null) && !sqlHelper.isOpened() && bEnableOIH) {
						if (resultCode == Activity.RESULT_OK) {
							sqlHelper.openDB(MobileGridApp.DB_PATH + "/"
									+ strItemDBFile, true);

							if (bQtyPrompt)
								doShowQuantity(item_upc, item_desc, null, null,
										false, false, true, false, true, false, null);
							else
								doProcessNewQty(item_upc, item_desc, "1", null);
						}
					}
					else {
						if (bEnableTicket) {
							doTicketCheckin(latestScan);
						}
						else {
							// Under MGAP the scan goes into the engine as one record with device
							// id 0. Without MGAP it is added directly to the grid slot.
							if (m_bUseMgap)
								m_MgapEngine.putData(latestScan, latestScan.getBytes(), 1, 0, -1);
							else
								addScan(m_iGridSlot, latestScan, false, true);
						}
					}
				}
				
			}
			break;

		case 18:
			if (resultCode == Activity.RESULT_OK) {
				loadPreferences();
				
				if (data != null) {
					// The grid container is closed and reloaded so that changes made by the grid
					// manager screen are picked up.
					m_GridContainer.close();
					int requestCode2 = data.getIntExtra("action", -1);
					String strGridName = data.getStringExtra("grid");
					m_GridContainer.load();
					if (requestCode2 == 1) {
						loadGrid(strGridName);
					}
					if (requestCode2 == 3) {
						gLogger.putt("MobileGrid.onActivityResult - GM_UPLOAD_NOW\n");
						m_GridEngine.doStartUploading(this, CloudPreferenceFragment.getDecryptedUserLogin(this), 
								CloudPreferenceFragment.getDecryptedUserPW(this), m_strScannerSN, m_iSeqNum);
					}
				}
			}
			break;
			
		case 33:
			if (data != null) {
				String strData = data.getStringExtra("msg");
				boolean bUploadOk = data.getBooleanExtra("upload_ok", false);
				
				if (bUploadOk == false)
					showAlert("Cloud-In-Hand Mobile Grid", strData);
				else {
					Toast.makeText(getApplicationContext(), strData,
							Toast.LENGTH_LONG).show();
					gLogger.putt("request upload file\n");
					// After a successful upload, a new grid is started when the clear-on-upload
					// option is set.
					if (m_bClearOnUpload) {
						doNewGrid();
					}
				}
			}
			break;

		case 5: {
			// REQUEST_SET_OPTIONS
			bOptionsOpened = false;
			gLogger.putt("REQUEST_SET_OPTIONS\n");
			loadPreferences();
			initTriggerKeyMap();
			// Below API 11 there is no action bar, so the connection status is shown in the title
			// instead.
			if (Integer.parseInt(android.os.Build.VERSION.SDK) < 11) {
				updateConnectionTitle();
			} else {
				updateActionBarStatus();
				showActionBar(m_bActionbarEnable);
			}
			m_storageHeader = (StorageHeader) StorageHeader.deserializeObject();
			
			m_ScreenLockBtn = (ImageButton) findViewById(R.id.buttonLockScreen);
			
			if (m_ScreenLockBtn != null) {
				
				m_ScreenLockBtn.setVisibility(lock_icon==true?View.VISIBLE:View.GONE);
			}
	
			if (logging_on==true) {
				gLogger.setFileLengthLimit(logging_size);
				if (gLogger.isOpened() == false) {
					gLogger.open(MobileGridApp.LOG_FULLPATH, true);
					gLogger.putt(String.format("=== Start log [max size: %d]===\n", logging_size));
				}
			} else {
				if (gLogger.isOpened() == true)
					gLogger.close();
			}

			if (bAuditOrAddMode || bEnableOIH) {
				gLogger.putt("REQUEST_SET_OPTIONS bAuditOrAddMode || bEnableOIH\n");
				if (sqlHelper != null && sqlHelper.isOpened())
					sqlHelper.closeDB();
				sqlHelper = new SQLiteHelper(MobileGridApp.DB_PATH + "/"
					+ strItemDBFile, false, true);
			}
			
			boolean bNeedUpdateGrid = false;
			boolean bNeedRebuildDB = false;
			boolean bNeedReloadProfiles = false;
			
			if (data != null) {
				// A "quit" extra exits at once and skips all the remaining option handling below.
				if (data.getBooleanExtra("quit", false)) {
					doExit();
					return;
				}
				bNeedUpdateGrid = data.getBooleanExtra("update_grid", false);
				bNeedRebuildDB = data.getBooleanExtra("rebuild_db", false);
				bNeedReloadProfiles = data.getBooleanExtra("reload_profiles", false);
			}
			gLogger.putt("bNeedUpdateGrid=%s\n", bNeedUpdateGrid ? "true" : "false");
			gLogger.putt("bNeedRebuildDB=%s\n", bNeedRebuildDB ? "true" : "false");
			gLogger.putt("bNeedReloadProfiles=%s\n", bNeedReloadProfiles? "true" : "false");

			// The current grid is saved before the database is rebuilt. It is saved again further
			// down, once the engine and location state have been refreshed.
			if (bNeedRebuildDB)
				saveCurrentGrid(1, m_iGridSlot, m_strGridGroupId);			
			if (bAuditOrAddMode) {
				if (m_bTicketDownloadOnLogin==true) {
					gLogger.putt("Download on login enabled\n");
					//need to start now
					Date dt = Calendar.getInstance().getTime();
					// The 2-second offset is applied to dt, but dt is not used afterwards. The
					// scheduler receives the current wall-clock time formatted as HH:mm:ss.
					dt.setTime(dt.getTime() + (2 * 1000));//2sec
					String timeString = new SimpleDateFormat("HH:mm:ss").format(new Date());
					startOihDbAutoupdateScheduler(timeString);
				} else if (m_bOIHAutoUpdate) {
					startOihDbAutoupdateScheduler(strTicketAutoUpdateTime);
				}
				updateOIHDB();
			} else if (bEnableOIH) {
				if (m_bTicketDownloadOnLogin==true) {
					gLogger.putt("Download on login enabled\n");
					//need to start now
					Date dt = Calendar.getInstance().getTime();
					dt.setTime(dt.getTime() + (2 * 1000));//2sec
					String timeString = new SimpleDateFormat("HH:mm:ss").format(new Date());
					startOihDbAutoupdateScheduler(timeString);
				} else if (m_bOIHAutoUpdate) {
					startOihDbAutoupdateScheduler(strTicketAutoUpdateTime);
				}
				updateOIHDB();
				if (applyOIHOption == true) {
					applyOIHOption = false;
					// If the grid format changed while the grid holds rows, the user is asked
					// about uploading, and applyOIHOption is set again so the option is re-applied
					// later. The early return skips the rest of the options refresh.
					if (bNeedRebuildDB == true) {
						if (m_Grid.getRowCount() > 0) {
							askForUploadGrid("Grid format changed.\nUpload current grid data?");
							applyOIHOption = true;
							enableFindItem(bEnableOIH);
							return;
						} else
							updateGridHeader(m_iGridSlot);
					}
				}
			} else if (bEnableTicket) {
				if (m_bTicketDownloadOnLogin==true) {
					gLogger.putt("Download on login enabled\n");
					//need to start now
					Date dt = Calendar.getInstance().getTime();
					dt.setTime(dt.getTime() + (2 * 1000));//2sec
					String timeString = new SimpleDateFormat("HH:mm:ss").format(new Date());
					startOihDbAutoupdateScheduler(timeString);
				} else if (m_bTicketAutoUpdate) {
					startOihDbAutoupdateScheduler(strTicketAutoUpdateTime);
				}
				updateTicketDB();
				if (bNeedRebuildDB == true)
					updateGridHeader(m_iGridSlot);
			}
				
			if (m_bUseMgap) {
				
				if (bNeedReloadProfiles  || m_MgapEngine.isProfileLoaded() == false) {
					m_MgapEngine.loadMgap();
					m_MgapEngine.constructMgap();
					Toast.makeText(this, "Profiles reloaded.\nInternal variables cleared", Toast.LENGTH_LONG).show();
					gLogger.putt("CheckToNeedNewGrid\n");
					String strListname = m_Grid.getCurrentListname();
					// A row count of 1 is taken to mean the grid holds only its starting row. That
					// grid is removed after doNewGrid so an empty list is not left behind.
					boolean isDeletableEmptyGrid = m_Grid.getRowCount() == 1;
					doNewGrid();
					if (isDeletableEmptyGrid) {
						m_GridContainer.removeGrid(strListname, true);
					}
				}
				// The columns are set only while the grid still has just its starting row, so a
				// grid that already holds data keeps its layout.
				if (m_Grid.getRowCount() == 1)
					m_MgapEngine.setGihSetColumns(m_iGridSlot);
				updatePreferencesFromMgap();
				m_MgapEngine.start();
				m_MgapEngine.setMobileId(m_strDeviceID);
				if (bMgapTimerEnabled == true) {
					m_MgapEngine.startTimerEvent();
					bMgapTimerEnabled = false;
				}
				enableMgapStartStopButton(m_MgapEngine.isStartStopButtonAllowed());
				if(m_MgapEngine.getFirstActiveProfile(1)!=null)
					enableMultiGrid(m_MgapEngine.getFirstActiveProfile(1).getMultiGrid());
				else
					enableMultiGrid(false);

				enableFindItem(m_MgapEngine.isSearchAllowed());
				m_Grid.setPersistentDataStorageEnable(m_bUseGlobalGrid);

				if (m_MgapEngine.isProfileAssignToEvent(11))
					m_fabButton.setVisibility(View.VISIBLE);
				else m_fabButton.setVisibility(View.GONE);
			} else {
				m_MgapEngine.stop();
				m_Grid.allowEditing(true);
				enableMultiGrid(false);
				m_fabButton.setVisibility(View.GONE);
			}
			
			if (isGPSNeeded()) {
				startLocation();
				if(CheckPermissions.hasLocationPermissions(mContext)) {
					m_lastLocation = m_locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (m_lastLocation == null)
						m_lastLocation = m_locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if(m_MgapEngine != null)
						m_MgapEngine.setCurrentLocation(m_lastLocation);
				}
			} else {
				stopLocation();
			}

			if (bNeedRebuildDB) {
				saveCurrentGrid(1, m_iGridSlot, m_strGridGroupId);
				// More than one row means the grid holds data beyond its starting row. In that
				// case the user is asked about uploading before the header changes. Otherwise the
				// header is rebuilt and a fresh row is added.
				if (m_Grid.getRowCount() > 1) {
					askForUploadGrid("Grid format changed.\nUpload current grid data?");
				} else {
					updateGridHeader(m_iGridSlot);
					m_Grid.addRow();
				}

			}
			if (bNeedUpdateGrid) {
				m_Grid.refresh();
				m_Grid.setTextSize(m_iTextSize);
			}
			Log.d("CIHMobileGrid", "Setting pIntent1 " + (pIntent1 == null ? "null" : "not null"));
			Log.d("CIHMobileGrid", "Setting m_iAutouploadTimer" + m_iAutouploadTimer);
			gLogger.putt("Setting try startAutoUploadTimer %d (cur value: %d)\n", m_iAutouploadTimer, iCurrentTimerUploadGrid);
			gridLogger.putt("Setting try startAutoUploadTimer pIntent1 %s\n", (pIntent1 == null) ? "null" : "not null");
			// The timer is started only when none is already scheduled, so repeated visits to the
			// options screen do not stack alarms.
			if (m_iAutouploadTimer > 0 && pIntent1 == null)
				startAutoUploadTimer();
			setupHiddenColumns(m_Grid);
			applyOIHOption = true;
			enableFindItem(bEnableOIH);
			// The grid view is hidden only when the idle image is enabled and also loads. If
			// loading fails, the grid stays visible.
			m_Grid.getView().setVisibility(((m_bShowIdleImage && loadIdleImage()) ? View.GONE : View.VISIBLE));
		
			bluetoothAdapter = sdmHandler.getBluetoothAdapter(this);
			if (bluetoothAdapter!=null){
				deviceName = bluetoothAdapter.getName();
			}
			// Advertising is started or stopped to match the option. If it is already running, it
			// is restarted when the adapter name no longer matches the advertised value.
			if (advertise_enable && !bAdvertiseEnabled) {
				startAdvertising();
			} else if (!advertise_enable && bAdvertiseEnabled) {
				stopAdvertising();
			} else if (advertise_enable && !deviceName.equals(m_strAdvertiseValue)) {
				// restart advertising with the new device name
				stopAdvertising();
				// A short pause between stop and start lets the stop take effect first.
				SystemClock.sleep(200);
				startAdvertising();
			}
			
			break;
		}

		case 34:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String[] valArray = data.getStringArrayExtra("data");
				String strUpc = data.getStringExtra("UPC");
				List<String> headerList = new ArrayList<String>();

				String strValues[] = valArray;
				for (int i = 0; i < strValues.length; i++) {
					headerList.add(strValues[i]);
				}
				String colValues[] = (String[]) headerList.toArray(new String[headerList
						.size()]);
				if (bQtyPrompt)
					doShowQuantity(strUpc, valArray[1], null, null, false,
							false, true, false, true, false, valArray);
				else
					doProcessNewQty(strUpc, valArray[1], "1", valArray);

				String colName[] = sqlHelper.getHeader("main");
				
				sqlHelper.insertData("main", colName, colValues, true);
				sqlHelper.insertData("mainFTS", colName, colValues, true);
			}
			break;
			
		case 44:
			m_MgapEngine.unlock();
			
			// The engine is unlocked before the autostart check. Current row and column are copied
			// in so the timer event works on the cell the user is on.
			if (m_MgapEngine != null && m_bUseMgap && m_MgapEngine.isAutostartRequired()) {
				m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
				m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
				m_MgapEngine.startTimerEvent();
			}
			break;

		case 49:
			m_MgapEngine.unlock();
			break;
			
		case 29: {
			gLogger.putt("REQUEST_SHOW_TEXTFIND\n");
			
			String strBtnText = data.getExtras().getString("com.garrobex.mobilegrid.button");
			
			if (resultCode == Activity.RESULT_OK) {
				String strStudentId = data.getExtras().getString("employee_id");
				String strStudentName = data.getExtras().getString("student_name");
				String strStudentIdColumn = data.getExtras().getString("employee_id_column");
				String strStudentNameColumn = data.getExtras().getString("student_name_column");
				String strResultVar = data.getExtras().getString("result_var");
				// The result variable's value is read from the extra whose key is the result
				// variable's name.
				String strResultVar2 = data.getExtras().getString(strResultVar);

				gLogger.putt("%s:%s, %s:%s, result: %s\n", strStudentIdColumn,
					strStudentId, strStudentNameColumn, strStudentName, strResultVar2);
				
				if (m_bUseMgap && m_MgapEngine != null) {
					m_MgapEngine.setVariable(strResultVar, strResultVar2);
					m_MgapEngine.setVariable(strStudentNameColumn, strStudentName);
					m_MgapEngine.setVariable(strStudentIdColumn, strStudentId);
				}
			}
			// The button label is recorded even when the dialog was cancelled.
			m_MgapEngine.setVariable("prompt_text_button", strBtnText);
			m_MgapEngine.unlock();
			break;
		}
			
		case 28: {
			gLogger.putt("REQUEST_SHOW_TEXT\n");
			
			String prompt_text_button = "";
			String prompt_message = "";
			String prompt_sdata = "";
			
			boolean bTextManual = true;
			
			if (resultCode == Activity.RESULT_OK) {
				prompt_text_button = data.getExtras().getString("com.garrobex.mobilegrid.button");
				prompt_message = data.getExtras().getString("com.garrobex.mobilegrid.text");
				prompt_sdata = data.getExtras().getString("com.garrobex.mobilegrid.selected_data");
				bTextManual = data.getExtras().getBoolean("com.garrobex.mobilegrid.manual", true);
				
				gLogger.putt("data: %s\n", prompt_message);
				if (m_bUseMgap && m_MgapEngine != null) {
					if (prompt_sdata!=null)
						m_MgapEngine.setPromptChoice(prompt_sdata);
					m_MgapEngine.setPromptText(prompt_message);
					m_MgapEngine.setPromptTextManual(bTextManual);
				}
			} else {
				if (m_bUseMgap && m_MgapEngine != null)
					m_MgapEngine.setPromptText(null);
			}
			// On cancel the prompt text is cleared, and the button label is set to an empty
			// string.
			m_MgapEngine.setPromptTextButton(prompt_text_button);
			m_MgapEngine.unlock();
			break;
		}
			
		case 40: {
			gLogger.putt("REQUEST_PROMPT_SCSPO_LOGIN\n");
			String strVarInv = data.getStringExtra("var_inv");
			String strVarTeam = data.getStringExtra("var_team");
			if (resultCode == Activity.RESULT_OK) {
				String strInvId = data.getStringExtra("inv_id");
				String strTeamCode = data.getStringExtra("team_code");
				String strTeamPassw = data.getStringExtra("team_passw");
	
				m_MgapEngine.setVariable(strVarInv, strInvId);
				m_MgapEngine.setVariable(strVarTeam, strTeamCode);
				m_MgapEngine.setVariable("prompt_scspo_passw", strTeamPassw);
			} else {
				gLogger.putt("login canceled\n");
				// When login is cancelled, both target variables are set to empty strings so the
				// profile can tell no login took place.
				m_MgapEngine.setVariable(strVarInv, "");
				m_MgapEngine.setVariable(strVarTeam, "");
			}
			m_MgapEngine.unlock();
			break;
		}

		case 42:
			showAlert("Cloud-In-Hand Mobile Grid",
					"NFC Gears installer downloaded.\n\nSwipe down to show notifications,\nthen tap to install.");
			break;
			
		case 43: {
			String strFirstName = null;
			String strLastName = null;
			String strClassification = null;
			String strDrillDate = null;
			String strInServiceDate = null;
			boolean bInspectionOk = false;
			boolean bWhistleCond = false;
			boolean bBeltsClips = false;
			boolean bLightOk = false; 
			String strResult = data.getStringExtra("com.garrobex.mobilegrid.result_var");
			if (resultCode == Activity.RESULT_OK) {
				strDrillDate = data.getStringExtra("com.garrobex.mobilegrid.drilldate");
				strInServiceDate = data.getStringExtra("com.garrobex.mobilegrid.inservicedate");
				strFirstName = data.getStringExtra("com.garrobex.mobilegrid.firstname");
				strLastName = data.getStringExtra("com.garrobex.mobilegrid.lastname");
				strClassification = data.getStringExtra("com.garrobex.mobilegrid.classification");
				String strLocName = data.getStringExtra("com.garrobex.mobilegrid.locname");
				String strLocNum = data.getStringExtra("com.garrobex.mobilegrid.locnum");
				bInspectionOk = data.getBooleanExtra("com.garrobex.mobilegrid.general_cond", false);
				bWhistleCond = data.getBooleanExtra("com.garrobex.mobilegrid.whistle_cond", false);
				bBeltsClips = data.getBooleanExtra("com.garrobex.mobilegrid.belts_clips", false);
				bLightOk = data.getBooleanExtra("com.garrobex.mobilegrid.light", false);

				// The result variable becomes "1" on success and "0" on cancel. Each checkbox is
				// stored as "X" when checked and "V" otherwise.
				m_MgapEngine.setVariable(strResult, "1");
				m_MgapEngine.setVariable("lifevest_belts_clips", bBeltsClips ? "X" : "V");
				m_MgapEngine.setVariable("lifevest_classification", strClassification);
				m_MgapEngine.setVariable("lifevest_drilldate", strDrillDate);
				m_MgapEngine.setVariable("lifevest_firstname", strFirstName);
				m_MgapEngine.setVariable("lifevest_lastname", strLastName);
				m_MgapEngine.setVariable("lifevest_generalcond", bInspectionOk ? "X" : "V");
				m_MgapEngine.setVariable("lifevest_inservicesate", strInServiceDate);
				m_MgapEngine.setVariable("lifevest_light", bLightOk ? "X" : "V");
				m_MgapEngine.setVariable("lifevest_locname", strLocName);
				m_MgapEngine.setVariable("lifevest_locnum", strLocNum);
				m_MgapEngine.setVariable("lifevest_whistlecond", bWhistleCond ? "X" : "V");
			} else {
				m_MgapEngine.setVariable(strResult, "0");
			}
			m_MgapEngine.unlock();
			break;
		}
			
		case 47:
			if (resultCode == Activity.RESULT_OK) {
				if(data!=null){
					List<String> matches = data.getStringArrayListExtra("com.garrobex.result_list");
					String strVarName = data.getStringExtra("com.garrobex.result_var");
					// Only the first match is used. It is also saved as a preference, so an empty
					// list would fail here.
					BaseAction.savePreference("CDSRVS_customer",matches.get(0));
					m_MgapEngine.setVariable (strVarName, matches.get(0));
					gLogger.putt("MG. onActivityresult REQUEST_AUTO_COMPLETE_DB_COLUMN result size = %d\n", matches.size());
				} else {
					gLogger.putt("MG. onActivityresult REQUEST_AUTO_COMPLETE_DB_COLUMN data == null!!!\n");
				}
			}
			m_MgapEngine.unlock();
			break;

		// 49374 is the request code used by the ZXing IntentIntegrator. parseActivityResult
		// returns null for any other code, and getContents() is null when the user cancels.
		case 49374: {
			gLogger.putt("REQUEST_BARCODE_SCAN\n");
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (result != null) {
				if (result.getContents() == null) {
					gLogger.putt("camera scan canceled\n");
					Debug("scan canceled");
					if(m_MgapEngine != null && m_bUseMgap)
						m_MgapEngine.unlock();
				} else {
					String format = result.getFormatName();
					Toast.makeText(this, String.format("Scanned [%s]: %s", format, result.getContents()), Toast.LENGTH_LONG).show();
					String scan = result.getContents();					
					gLogger.putt("have scan [%s]: %s\n", format, scan);
					m_strScannerSN = "Camera";
					
					// The engine is unlocked before the scan is posted so that the posted data can
					// start a new engine run.
					if(m_MgapEngine != null && m_bUseMgap)
						m_MgapEngine.unlock();
					// The camera counts as the scanner here, so later records carry "Camera" as
					// their serial number.
					doMsgPost(m_iGridSlot, "Barcode", -1, scan, scan.getBytes());
				}
			} else
				gLogger.putt("REQUEST_BARCODE_SCAN: result = null\n");
			break;
		}
			
		case 35:
			gLogger.putt("REQUEST_SHOW_NEARBY\n");
			
			if (resultCode == Activity.RESULT_OK) {
				// The duplicate count defaults to 1, and coordinates default to 0.0 when absent.
				int iDupsCount = data.getIntExtra("count_dups", 1);
				String[] values = data.getStringArrayExtra("address");
				String[] header = data.getStringArrayExtra("header");
				double lon = data.getDoubleExtra("lon", 0.0);
				double lat = data.getDoubleExtra("lat", 0.0);
				
				m_MgapEngine.setRow(header, values);
				m_MgapEngine.setLastUsedLocation(lat, lon);
				m_MgapEngine.setVariable("count_dups", String.valueOf(iDupsCount));
				
			}
			m_MgapEngine.unlock();
			break;
			
		case 36:
			gLogger.putt("REQUEST_SHOW_FORM_VIEW\n");
			if (data != null) {
				String strFields[] = data.getStringArrayExtra("labels");
				String strValues[] = data.getStringArrayExtra("values");
				String strNotes = data.getStringExtra("notes");
				String strResult = data.getStringExtra("result_var");
				
				if (strNotes != null) {
					gLogger.putt("notes: %s\n", strNotes);
					m_MgapEngine.setVariable(strResult, strNotes);
				}
				if (strFields != null && strValues != null)
					m_MgapEngine.setVariables(strFields, strValues);
			}
			m_MgapEngine.unlock();
			break;
			
		case 37:
			gLogger.putt("REQUEST_SHOW_DB_RECORD\n");
			if (data != null) {
				String resultVar = data.getStringExtra("result_var");
				// store_as_row defaults to true. A true value writes the record as a grid row; a
				// false value writes it as named variables.
				boolean bStoreAsRow = data.getBooleanExtra("store_as_row", true);

				if (resultCode == Activity.RESULT_OK) {
					gLogger.putt("save row\n");
					
					String strHeaders[] = data.getStringArrayExtra("header");
					String strValues[] = data.getStringArrayExtra("values");
					
					gLogger.putt("save as row: %s\n", bStoreAsRow ? "true" : "false");
					m_MgapEngine.setVariable(resultVar, "true");
					if (bStoreAsRow)
						m_MgapEngine.setRow(strHeaders, strValues);
					else
						m_MgapEngine.setVariables(strHeaders, strValues);
				} else 
					m_MgapEngine.setVariable(resultVar, "false");
			}
			m_MgapEngine.unlock();
			break;
			
		case 38: {
			gLogger.putt("REQUEST_PROMPT_DB_RECORD\n");
			String resultVar = data.getStringExtra("result_var");
			if (resultCode == Activity.RESULT_OK) {
				String[] values = data.getStringArrayExtra("values");
				String[] header = data.getStringArrayExtra("header");
				m_MgapEngine.setVariable(resultVar, "true");
				m_MgapEngine.setRow(header, values);
			} else
				m_MgapEngine.setVariable(resultVar, "false");
			m_MgapEngine.unlock();
			break;
		}

		case 39:
			gLogger.putt("show image request\n");
			// For the image viewer, the engine is unlocked only on OK and only if it is locked.
			if (resultCode == Activity.RESULT_OK && m_MgapEngine.isLocked())
				m_MgapEngine.unlock();
			break;
	
		case 30:
			gLogger.putt("REQUEST_SHOW_MESSAGE\n");
			
			if (resultCode == Activity.RESULT_OK) {
				String strValue = data.getExtras().getString("com.garrobex.mobilegrid.prompt_message");
				gLogger.putt("button tapped: %s\n", strValue);
				if (m_bUseMgap && m_MgapEngine != null) {
					m_MgapEngine.setPromptMessageButton(strValue);
				}
			} else {
				if (m_bUseMgap && m_MgapEngine != null) {
					m_MgapEngine.setPromptMessageButton(null);
				}
			}
			m_MgapEngine.unlock();
			break;

		case 52:
			gLogger.putt("REQUEST_COLORED_ACTIVITY\n");
			
			if (resultCode == Activity.RESULT_OK && data != null) {
				String btnLabel = data.getExtras().getString("com.garrobex.mobilegrid.button");
				if (m_bUseMgap && m_MgapEngine != null) {
					m_MgapEngine.setPickButtonClicked(btnLabel);
				}
				m_MgapEngine.unlock();
			}else if(resultCode == Activity.RESULT_CANCELED && data != null){
				m_MgapEngine.setPickButtonClicked(null);
				m_MgapEngine.unlock();
				gLogger.putt("REQUEST_COLORED_ACTIVITY m_MgapEngine.putData\n");
				String strScanner = data.getExtras().getString("com.garrobex.mobilegrid.scan");
				int deviceId = data.getExtras().getInt("com.garrobex.mobilegrid.deviceId");
				m_MgapEngine.setScannerSN(m_strScannerSN);
				m_MgapEngine.setMobileId(m_strDeviceID);
				m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
				m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
				m_MgapEngine.putData(strScanner, strScanner.getBytes(), 1, deviceId, -1);
			}	else {
				if(m_MgapEngine != null)
					m_MgapEngine.unlock();
			}
			break;

		case 53:
			if (data != null) {
				String strData = data.getStringExtra("msg");
				if (!data.getBooleanExtra("upload_ok", false))
					showAlert(getString(R.string.app_name), strData);
				else
					Toast.makeText(this, strData, Toast.LENGTH_LONG).show();
			}
			break;
			
		case 1571:
			if(gLogger != null)
				gLogger.putt("onActivityResult.CheckPermissions.PERMISSION_REQUEST_CODE\n");
			// Startup continues after the permission settings screen returns, whatever the result.
			permissInitApp();
			break;

		case 54:
			gLogger.putt("MobileGrid.REQUEST_UNKNOWN_APP_SOURCES\n");
			break;
		}
	}
}
