package com.garrobex.mobilegrid;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.LocationListener;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.ScannerCommonParams;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Main activity of the app. It connects serial scanner devices through the device manager, posts
 * their data into grids, and runs the MGAP engine's commands on the UI thread through the handler
 * built in the constructor.
 */
public class MobileGrid extends RootActivity
	implements
		LocationListener,
		Camera.PictureCallback,
		NavigationView.OnNavigationItemSelectedListener,
		CheckPermissions.iCheckPermission,
		MoveFiles.iMoveFiles
{
	
	public static Logger gLogger = LoggerSinglton.getInstance();
	
	/**
	 * Index 1 ("HEX") is the default NFC data posting format used below, so the order of this list
	 * matters to that default.
	 */
	public static final String[] DATA_POSTING_FORMAT_LIST = {"OFF", "HEX", "ASCII", "DEC", "DEC BYTEWISE", "Gen-Probe1", "RFID Journal 2013"};

	/**
	 * Index 1 ("1 week") is the default remove period used below, so reordering this list changes
	 * that default.
	 */
	public static final String[] REMOVE_PERIOD_LIST = {
		"1 day",
		"1 week",
		"2 weeks",
		"1 month",
		"2 months",
		"3 months",
		"upload",
		"1 min"
	};

	SurfaceTexture dummyTexture;
	SearchableList<SioDevice> mActiveDevices;
	ScannerCommonParams mCommonScanParams;
	SearchableList<SioDevice> mConnectedDevices;
	
	private MGListContainer m_GridContainer;
	
	iSdmHandler sdmHandler;
	int i = 2;

	SQLiteHelper sqlHelperTicket = null;
	
	Camera m_camera = null;
	
	MgapEngine m_MgapEngine = null;
	GridUploadEngine m_GridEngine = null;
	
	StorageHeader m_storageHeader = null;

	private GridMagic m_Grid1 = null, m_Grid2 = null;

	int m_iLastUploadedRow = 0;
	int m_iGridSlot = 0;
	int m_iIslFilePos = 0;
	
	long scans = 0;
	long m_lastignoretime = 0;
	String latestScan = "";
	String latestCommand = "";
	
	String m_strScannerFW = "";
	String m_strScannerToken = "";
	String m_strLastProdNo = "1";
	
	String isl_prefix = "";
	
	int m_iSeqNum = 0;
	
	Calendar m_Cal = null;
	
	MaterialAlertDialogBuilder alertDlg = null;
	MaterialAlertDialogBuilder builder = null;
	
	Boolean expectedBtDisconnect = false;
	
	String m_strScannerSN = "Unknown";
	
	Boolean 
		waitingForWakeupResponse = false,
		waitingForTAGResponse = false,
		waitingForBluetooth = false,
		grid_update_pending = false,
		isl_upload_pending = false,
		grid_column_autosize = true,
		applyOIHOption = true,
		bSaveItem = true,
		bBounded = false,
		bOptionsOpened = false,
		splash_logo = false,
		install_shortcut = true,
		install_shortcutOld = true,
		bMgapTimerEnabled = false,
		m_bUseGlobalGrid = false,
		m_bUploadNewRows = false,
		m_bEachUploadOneSession = false,
		m_bClearOnUpload = true,
		m_bEnableClearOnUpload = false,
		m_bEnablePostEachScan = false,
		m_bAllowCihInventoryType = false,
		m_bScreenLock = false,
		m_bUploadWholeGrid = true,
		m_bRegistered = false;


	boolean 
		m_bActive = false, 
		m_bUseApi = false, 
		m_bKeepScreen = false, 
		m_bShowIdleImage = false, 
		m_bActionbarEnable = true,
		m_bMgapStartStop = false,
		bReleaseResource = false;
	

	/**
	 * Holds the last network state seen; it starts as UNKNOWN until the first report arrives.
	 */
	NetworkInfo.State iNetworkState = NetworkInfo.State.UNKNOWN;
	private BluetoothAdapter m_BtAdapter = null;
	
	GridMagic m_Grid = null;

	int 
		m_iTextSize = 17, 
		m_iScanningTime = 4, 
		m_iIntervalTime = 4, 
		m_iAutouploadRows = 0, 
		m_iAutouploadTimer = 0,
		iCurrentTimerUploadGrid = 0,
		m_iLastConnectionDate = 0;
	
	String
		strItemDBFile = "", 
		strUPCField = "", 
		strItemIdField =  "", 
		strDescField = "",
		strTicketDBFile = "", 
		strTicketUPCField = "", 
		strTicketNameField = "",
		strTicketAutoUpdateTime =  "",
		strCheckingField = "", 
		strImageField = "",
		strDuplicatedSound = "", 
		strCheckinSound = "", 
		strNotFoundSound = "",
		strUploadMode = "",
		m_strNfcFormat = "",
		m_strNfcDataFormat = DATA_POSTING_FORMAT_LIST[1],
		m_strScanfobNfcMode = "",
		strCustomerId = "",
		strTriggerCam = "", strTriggerCMode = "", strTriggerScan1 = "",
		strTriggerScan2 = "", strTriggerScanType1 = "", strTriggerScanType2 = "",
		strTrigger2 = "", strTrigger3 = "", strTrigger4 = "", strCommand1 = "",
		strCommand2 = "", strCommand3 = "",
		m_strRemovePeriod = REMOVE_PERIOD_LIST[1],
		m_strGridGroupId = "",
		m_strBlueSnapDeviceType = "";

	Boolean 
		connect_on_launch = false, 
		lock_icon = false, 
		bEnableOIH = false, 
		bEnableTicket = false,
		bTicketShowAllColumns = false, 
		bAuditOrAddMode = false, 
		bQtyPrompt = true, 
		bIncludeLocation = false, 
		bIncludeTimestamp = false,
		m_bUseMgap = false;

	boolean isWaitingMGAPExecutedToUploadGrid = false;

	Boolean
		m_bLocationSeek = false,
		m_bLocationSeekEnable = true,
		m_bPostEachScan = false;

	public Boolean logging_on = true;

	Boolean check_for_NFC = true;
	boolean bDataFromNFCGears = true;
	Boolean launch_on_reboot = false;

	Boolean m_bOIHAutoUpdate = false;
	Boolean m_bTicketAutoUpdate = false;
	
	long logging_size = 4096;


    /**
     * All wiring happens here rather than in onCreate: the receiver, the runnables and the message
     * handler are created once per instance. mMessenger is created last because it wraps the
     * handler and needs it to exist.
     */
    public MobileGrid() {
		m_bTicketDownloadOnLogin = false;
		bTrigger2Hex = false;
		bTrigger3Hex = false;
		bTrigger4Hex = false;
		m_bRemoveGrids = false;
		m_lRemovePeriod = 0L;
		mContext = null;
		mgMenu = null;
		m_ProgressDlg = null;
		m_bManualConnect = false;
		taskStatusUpdate = null;
		timerStatusUpdate = null;
		taskOihDbAutoUpdate = null;
		timerOihDbAutoUpdate = null;
		m_hidPacket = new HIDPacket();
		m_locationManager = null;
		m_lastLocation = null;
		m_prevLocation = null;
		m_distance = 0.0F;
		m_LastAltitude = 0.0;
		bShowConnectActivity = false;
		bAdvertiseEnabled = false;
		advertise_enable = false;
		m_strAdvertiseValue = "";
		bStart = false;
		bNeedToShect1862 = true;
		hasBLE = false;
		m_timerDebug = null;
		m_taskDebug = null;
		handler_timer = new Handler();
		isMultipleAdvertisementSupported = false;
		bProcVibrate = false;
		iTagFilterPattern = 0;
		bShowConstantModeIcon = false;
		bDoWhilePressed = false;
		bInit = false;
		keyReceiverR1102 = null;
		mHandlerFocus = new Handler();

		// wakes the app up when the built-in scanner key is pressed while inactive
		SEUICBuiltinScannerKeyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!m_bActive) {
					Log.d("MGA SEUICBuilt", "wakeup");
					wakeUpSleep();
				}
			}
		};
	
	    // Takes a picture without a visible preview. The camera needs a preview surface and a
	    // started preview before takePicture, which is why a throwaway SurfaceTexture is attached
	    // first.
	    runTakePhoto = new Runnable() {
	        @Override
	        public void run() {
	        	gLogger.putt("runTakePhoto.run\n");

	            // dummy texture for the camera preview
	            dummyTexture = new SurfaceTexture(0);
	            try {
	            	m_camera.setPreviewTexture(dummyTexture);
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            m_camera.startPreview();

	            gLogger.putt("try to take picture\n");
	       
	            // Asks for a collection before the capture so the picture buffers have room. The
	            // callback target is this activity, as a Camera.PictureCallback.
	            System.gc();
	            m_camera.takePicture(null, null, MobileGrid.this);
	        }
	    };

	    // Starts a grid upload only when none is running, so repeated start requests never start a
	    // second upload session on top of the first.
	    runUploading = new Runnable() {
	        @Override
	        public void run() {
	        	gLogger.putt("runUploading.run\n");
	        	
	        	if (m_GridEngine.isWorking()){
	            	gLogger.putt("uploading engine already running\n");
	        	} else {
	        		// The cloud login and password are decrypted at the moment of each upload. The
	        		// scanner serial number and sequence number travel with the upload.
	        		m_GridEngine.doStartUploading(
						mContext, 
						CloudPreferenceFragment.getDecryptedUserLogin(MobileGrid.this), 
						CloudPreferenceFragment.getDecryptedUserPW(MobileGrid.this), 
						m_strScannerSN, 
						m_iSeqNum
					);
	        	}
	        }
	    };  

	    runProgressDialog = new Runnable() {
	        @Override
	        public void run() {
	        	gLogger.putt("runProgressDialog.run\n");
	        	showDialog(42);
	        }
	    };  


	    // Central message loop. Many cases serve a command from the MGAP engine and end with
	    // m_MgapEngine.unlock(), which lets the engine go on. Any new path through such a case
	    // must also reach unlock, or the engine stays blocked.
	    handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

		        switch (msg.what) {
		        
	            case 103: {
	            	// send raw data to the scanner
	            	gLogger.putt("MSG_SEND_DATA\n");
	            	
	                // Only the device stored under the empty address is used here. A missing
	                // device or missing payload skips the send but still unlocks the engine.
	                SioDevice device = mActiveDevices.get(""); 
	                
	                if (device != null && msg.obj != null){
	                	int iDataPacketDest = msg.arg1;
	                	// State 3 is the connected state; this matches the connection status
	                	// switch further down. Any other state only logs and drops the command.
	                	if (device.getDeviceState() != 3){
	                		gLogger.putt("Scanner %d not connected. command ignored\n", iDataPacketDest);
	                	} else {
	    	            	// The payload is cloned so the sender can reuse its array after
	    	            	// posting. The 100 ms sleep spaces consecutive commands, but it also
	    	            	// blocks the handler thread for that time.
	    	            	byte[] dataPacket = ((byte[]) msg.obj).clone();
	    	            	doSendCommand(0, dataPacket);
	    	            	try {
	    	            		Thread.sleep(100);
	    					} catch (InterruptedException e) {
	    						e.printStackTrace();
	    					}
	                	}
	                }
	            
	            	m_MgapEngine.unlock();
	            	break;
	            }
	            
		        case 109: {
	                gLogger.putt("Handler.HandleMessage: MSG_GET_SN_RESP\n");

	    		    String strAddr = msg.getData().getString("address");
	                m_strScannerSN = (String) msg.obj;
	                gLogger.putt("scanner SN [%s]: %s\n", strAddr,  m_strScannerSN);
		        	break;
		        }
		        	
		        case 119: {
	                gLogger.putt("Handler.HandleMessage: MSG_GET_TOKEN_RESP\n");

	    		    String strAddr = msg.getData().getString("address");
	                m_strScannerToken = (String) msg.obj;
	                gLogger.putt("scanner token[%s]: %s\n", strAddr, m_strScannerToken);
		        	break;
		        }

		        case 123:
		        	gLogger.putt("MESSAGE_BAD_DATA_FORMAT\n");
					showNotification();
					break;
		        	
		        case 125: {
				    Bundle data = msg.getData();
				    data.getString("address");
	            	int level = data.getInt("level");
	            	gLogger.putt("SioCommands.MSG_GET_BAT_LVL_RESP: %d\n", level);
	            	
	    			// notify the battery level of the connected devices
	    			String strBattLvl = "Battery:\n";
	    			// Only devices that report a non-negative level are listed. With no such
	    			// device, the notification shows just "Battery:".
	    			for (int i = 0; i < mConnectedDevices.size(); i++){
	        			SioDevice sioDevice = mConnectedDevices.get(i);
	        			
	        			int iDeviceBattLvl = sioDevice.getLastBattLevel();
	        			
	        			if (iDeviceBattLvl >= 0){
		        			strBattLvl = strBattLvl + String.format(
		        					"%s %d%%\n",
		       						sioDevice.getDeviceName(),
		       						iDeviceBattLvl 
		       					);
	        			}
	        		}	                   
		            updateStatusNotification(
		            	R.drawable.icon_status,
		            	getString(R.string.app_name),
		            	strBattLvl,
		                System.currentTimeMillis()
	                );
		            break;
		        }
		        	
		        case 129: {
		        	int iError = msg.arg1;
		        	gLogger.putt("SioCommands.MSG_WRITE_USERDATA_RESP: %d\n", iError);
		        	hideProgressDialog(44);
		        	m_MgapEngine.unlock();
		        	break;
		        }
		        
		        case 150: {
		        	int iStatus = msg.arg1;
		        	gLogger.putt("SioCommands.MSG_LOCK_TAG_RESP: %d\n", iStatus);
		        	hideProgressDialog(44);
		        	m_MgapEngine.unlock();
		        	break;
		        }
		        
		        case 173: {
		        	// data from the built-in scanner
		        	Bundle data = msg.getData();
		        	String strAddr = data.getString("address");
		        	data.getInt("type");
		        	byte[] byteArray = data.getByteArray("data");
		        	// A missing text payload is logged and dropped, so no empty scan is posted for
		        	// built-in scanner data.
		        	if (msg.obj == null) {
		        		gLogger.putt("MSG_RECEIVE_BUILT_IN_SCANNER_DATA no data!!!\n");
		        	} else {
		        		doMsgPost(m_iGridSlot, strAddr, -1, new String((String) msg.obj), byteArray);
		        	}
		        	break;
		        }
		        
		        case 116:
		        	showRfidSearchDialog((String) msg.obj);
		        	break;
		        	
		        case 117:
		        	hideRfidSearchDialog();
		        	break;
		        	
		        case 3312:
		        case 3313:
		        	debug((String) msg.obj);
		        	break;
		        	
		        case 3315: {
		        	Log.e("CIHMobileGrid", "+++ reconnecting BT now");
		        	gLogger.putt("MSG_TYPE_BT_RECONNECT\n");
		        	String strAddr = (String) msg.obj;
		        	connectDisconnect(strAddr, 2);
		        	break;
		        }
		        
		        case 3316: {
		        	gLogger.putt("MSG_ATTENDEE_NEW_RECORD\n");
		        	Bundle data = msg.getData();
		        	String[] strItemInfo = data.getStringArray("item_info");
		        	String[] strHeader = sqlHelperTicket.getHeader("mainFTS");
		        	String strUpc = data.getString("UPC");
		        	String strCheckin = data.getString("checkin");
		        	String strName = data.getString("name");
		        	sqlHelperTicket.insertData("mainFTS", strHeader, strItemInfo, true);
		        	sqlHelperTicket.insertData("main", strHeader, strItemInfo, true);
		        	
		        	// A grid is created first if none exists, so the new attendee row always has a
		        	// target. The row written is the one before the current row.
		        	addGridIfNone(0, true, m_strGridGroupId);
		        	int iRow = m_Grid.getCurrentRow() - 1;
		        	gLogger.putt("current row: %d\n", iRow);
		        	
		        	if (bTicketShowAllColumns) {
		        		gLogger.putt("show all columns\n");
		        		// Each item field goes to the grid column whose header matches. Fields
		        		// with no matching header (position -1) are skipped. Grid columns are
		        		// offset by one from header positions, hence col_pos + 1.
		        		for (int i = 0; i < strItemInfo.length; i++) {
		        			int col_pos = m_storageHeader.getColumnPos(strHeader[i]);
		        			if (col_pos != -1) {
		        				m_Grid.setText(iRow, col_pos + 1, strItemInfo[i], true);
		        			}
		        		}
		        	} else {
		        		m_Grid.setText(iRow, 1, strUpc, true);
		        		m_Grid.setText(iRow, 2, strCheckin, true);
		        		m_Grid.setText(iRow, 3, strName, true);
		        	}
		        	m_Grid.addRow();
		        	break;
		        }
		        
		        case 4: {
		        	String strDeviceName = msg.getData().getString("device_name");
		        	Toast.makeText(getApplicationContext(), "Connected to " + strDeviceName, Toast.LENGTH_SHORT).show();
		        	break;
		        }

				case 5: {
					gLogger.putt("MESSAGE_POST_ROW\n");

					int iSlotId = msg.arg1;
					int iColumn = msg.arg2;

					GridMagic grid;

					// Slot -1 means the current grid, slot 0 the first grid, and any other value
					// the second grid. The same mapping is used in several cases below.
					if (iSlotId == -1) {
						grid = m_Grid;
					} else if (iSlotId == 0) {
						grid = m_Grid1;
					} else {
						grid = m_Grid2;
					}

					// convert Object to String array
					String[] strArr = ((String[]) msg.obj).clone();
					gLogger.putt("post values into slot %d at pos %d\n", iSlotId,
							iColumn);
					gLogger.putt("grid has %d columns\n", m_Grid.getColCount());

					if (iColumn > 0) {
						grid.setCurrentCol(iColumn);
					}

					addRow(iSlotId, iColumn, strArr);

					// shift column
					if (grid.getCurrentCol() + 1 < grid.getColCount()) {
						grid.setCurrentCol(grid.getCurrentCol() + 1);
						
					} else {
						grid.addRow();
					}

					m_MgapEngine.setCurrentColumn(grid.getCurrentCol());
					
					m_MgapEngine.unlock();
					break;
				}
					
				case 6: {
	                String scanData = new String((String) msg.obj);
	                boolean bConcatenate = (msg.arg2 == 1);
	                int iDataPacketId = msg.arg1;
	                	
	                gLogger.putt(
	                	"MESSAGE_POST_DATA: %s, concatenate=%d\n", 
						scanData, 
						msg.arg2
					);
	                
					addScan(iDataPacketId, scanData, bConcatenate, false);
					
					m_MgapEngine.unlock();
	                break;
				}
	            
	            case 7: {
	            	if (m_MgapEngine.isStopCellEdit() && m_Grid.isInEditMode()){
	            		m_Grid.stopEdit();
	            	}
	            	
	                String scanKeyString = new String((String) msg.obj);
	                int iKeyDataPacketId = msg.arg1;
	                byte keyCode = (byte) scanKeyString.charAt(0);

	                GridMagic post_key_grid;
	                
	    			// The slot mapping is the same as for MESSAGE_POST_ROW: -1 is the current
	    			// grid, 0 the first grid, anything else the second grid.
	    			if ( iKeyDataPacketId == -1 ){
	    				post_key_grid = m_Grid;
	    			} else if (iKeyDataPacketId == 0) {
	    				post_key_grid = m_Grid1;
	    			} else {
	    				post_key_grid = m_Grid2;
	    			}
	                
	    			gLogger.putt("MESSAGE_POST_KEY: %s\n", Byte.toString(keyCode));

	                addGridIfNone(iKeyDataPacketId, true, m_strGridGroupId);
	                
					// check keycode
					KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);
					    
					// The key is matched by comparing the posted byte with the display label of
					// TAB, ENTER or DPAD_DOWN on the built-in keyboard map. Any other key changes
					// no cursor position but still updates the MGAP row and column.
					if(keyCode == keyCharacterMap.getDisplayLabel(KeyEvent.KEYCODE_TAB)){
						if (post_key_grid.getCurrentCol() + 1 < post_key_grid.getColCount()){
							gLogger.putt("move cursor RIGHT\n");
							post_key_grid.setCurrentCol(post_key_grid.getCurrentCol()+1);
						} else {
							gLogger.putt("this is last column - add row\n");
							post_key_grid.addRow();
						}
					} 
					else if(keyCode == keyCharacterMap.getDisplayLabel(KeyEvent.KEYCODE_ENTER)) {
						//move cursor to beginning of next row
						gLogger.putt("move cursor BEGINE of next string\n");

						gLogger.putt("KEYCODE_ENTER: getRowCount=%d m_iAutouploadRows=%d m_iAutouploadTimer=%d\n", post_key_grid.getRowCount(), m_iAutouploadRows, m_iAutouploadTimer);
						// Upload is triggered only when the row count is an exact multiple of
						// m_iAutouploadRows. The integer division drops the remainder. With rows
						// set to 5, a count of 10 gives 10/5*5 = 10 and triggers; a count of 12
						// gives 12/5*5 = 10 and does not. A rows setting of 0 never triggers here.
						if(
							(m_iAutouploadRows > 0 || m_iAutouploadTimer > 0)
							&& 
							m_iAutouploadRows > 0
							&& 
							post_key_grid.getRowCount()/m_iAutouploadRows*m_iAutouploadRows== post_key_grid.getRowCount()
							&&
							m_iAutouploadRows != 0
						){
							gLogger.putt("auto-upload enabled KEYCODE_ENTER: rows=%d\n", m_iAutouploadRows);
							// Message 36 is MESSAGE_UPLOAD_GRID with allow-lock 0 and this key's
							// slot. It is posted before addRow, so the upload is queued while the
							// just-finished row is the last one.
							handler.obtainMessage(36, 0, iKeyDataPacketId).sendToTarget();						
						}
						
						post_key_grid.addRow();

					} else if(keyCode == keyCharacterMap.getDisplayLabel(KeyEvent.KEYCODE_DPAD_DOWN)) {

						//move cursor to down

						gLogger.putt("KEYCODE_DPAD_DOWN: getRowCount=%d m_iAutouploadRows=%d m_iAutouploadTimer=%d\n", post_key_grid.getRowCount(), m_iAutouploadRows, m_iAutouploadTimer);
						
						if(
							(m_iAutouploadRows > 0 || m_iAutouploadTimer > 0)
							&& 
							m_iAutouploadRows > 0
							&& 
							post_key_grid.getRowCount()/m_iAutouploadRows*m_iAutouploadRows== post_key_grid.getRowCount()
							&&
							m_iAutouploadRows != 0
						){
							gLogger.putt("auto-upload enabled KEYCODE_DPAD_DOWN: rows=%d\n", m_iAutouploadRows);
							handler.obtainMessage(36, 0, iKeyDataPacketId).sendToTarget();						
						}

						gLogger.putt("move cursor DOWN\n");
	                    // The column is saved before addRow and restored after it, so DOWN keeps
	                    // the cursor in the same column on the new row.
	                    int iCurrentColumn = post_key_grid.getCurrentCol();
						post_key_grid.addRow();
						post_key_grid.setCurrentCol(iCurrentColumn);

					}
					m_MgapEngine.setCurrentRow(post_key_grid.getCurrentRow());
					m_MgapEngine.setCurrentColumn(post_key_grid.getCurrentCol());
					gLogger.putt("MGAP variables updated\n");
					
					m_MgapEngine.unlock();
					// With post-each-scan on, persistence starts after every key post, using the
					// grid's current list name.
					if (m_bPostEachScan){
						((MobileGridApp) getApplication()).startPersistentDataEngine(
								MobileGrid.this, 
								post_key_grid.getCurrentListname()
						);
					}
	                break;
	            }
	            
	            case 8:
	            	gLogger.putt("Message show GIH\n");
	            	showGIH();
	            	break;

	            case 9: {
	                gLogger.putt("Message IMAGE TAKE\n");
	                Bundle data = msg.getData();

	                int iRow = data.getInt("row", -1);
	                int iCol = data.getInt("col", -1);
	                int iWidth = data.getInt("width");
	                int iHeight = data.getInt("height");
	                boolean bAutoTake = data.getBoolean("auto");

                	// A row or column of -1 means the grid's current cell.
                	if (iRow == -1) {
                		iRow = m_Grid.getCurrentRow();
                	}

                	if (iCol == -1) {
                		iCol = m_Grid.getCurrentCol();
                	}

                	String strPictName = data.getString("name_suffix");

                	if (bAutoTake) {
                    	takePhotoAuto(iWidth, iHeight);                    	
                	} else {
                    	takePhoto(strPictName, iWidth, iHeight, iRow, iCol);
                    }
					break;
	            }

	            case 10: {
	                gLogger.putt("Message SIGNATURE CAPTURE\n");
	                
	                Bundle signature = msg.getData();

	                String strFile = signature.getString("data");
	                String strConfirmation = signature.getString("confirmation");
	                String strPictureFormat = signature.getString("format");
	                boolean bGenerateUniqueFile = signature.getBoolean("generate_unique_file");
	                boolean bUseCachedPicture = signature.getBoolean("use_cached_picture");
	                int iCachedPictureTimeout = signature.getInt("display_cached_picture_timeout");
	                int iSignRow = signature.getInt("row", -1);
	                int iSignCol = signature.getInt("col", -1);
					int iHeightRatio = signature.getInt("height_ratio", -1);

					// A cached picture is reused only when requested and present. The engine is
					// unlocked right away only if no display timeout is set; otherwise unlocking
					// is left to showPicture.
					if (bUseCachedPicture && isPictureCached(strFile + "." + strPictureFormat)){
						gLogger.putt("file is present: %s\n", strFile + "." + strPictureFormat);
						doSetImage(iSignRow, iSignCol, strFile + "." + strPictureFormat);
						if (iCachedPictureTimeout != 0){
							showPicture(MobileGridApp.MEDIA_PIC_TAKEN_PATH + "/" + strFile + "." + strPictureFormat, iCachedPictureTimeout);						
						}else{
							m_MgapEngine.unlock();
						}
					} else {
						takePicture(
							bGenerateUniqueFile, 
	                		strFile, 
	                		strConfirmation, 
	                		strPictureFormat, 
	                		iSignRow, 
	                		iSignCol, 
							iHeightRatio
	                		);	
					}
	                break;
	            }

	            case 11: {
	            	gLogger.putt("Message MESSAGE_GIH_SET_COLUMNS\n");
					Bundle bundleGIH = msg.getData();
					String strCols = new String((String) msg.obj);

					String[] strHiddenColumns = bundleGIH.getStringArray("hidden_columns");
					int iGridSlot = bundleGIH.getInt("grid_slot");
					boolean bUnlock = bundleGIH.getBoolean("allow_lock");

					gihSetColumns(iGridSlot, strCols, strHiddenColumns);
					
					// The engine is unlocked here only when the sender asked for it.
					if (bUnlock){
						m_MgapEngine.unlock();
					}
		            break;
	            }
	            	
	            case 12: {
            		String strMsg = (String) msg.obj;
                    
                    gLogger.putt("toast message: %s\n", strMsg);
                    
                    // A failed manual connect, detected by a message that starts with "Unable to
                    // connect", turns into an alert pointing to Bluetooth settings. The flag is
                    // cleared so only the first failure after a manual connect shows the alert.
                    if (m_bManualConnect && strMsg.indexOf("Unable to connect") == 0){
                		m_bManualConnect = false;
                		
            			String strAlert = String.format("Unable to connect scanner" +
            				"\nPlease check device Bluetooth radio is on." +
            				"\nIf device Bluetooth is on, please tap" +
            				"\n\"Settings\" to go to Settings and pair " +
            				"the scanner."
            			);
            			
                		showAlertBluetooth("Cloud-In-Hand Mobile Grid", strAlert);
                    } else {
                    	Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
                    }
	                break;
	            }

	            case 14: {
	        		String strISLFile = (String) msg.obj;
	        		gLogger.putt("MESSAGE_DOWNLOAD: %s\n", strISLFile);

	                ISLFile isl_file = new ISLFile();
	                isl_file.setChanges(0);
	                isl_file.setFilename(strISLFile);

	                doGetFile(isl_file);                
	                break;
	            }

	            case 15: {
	            	Bundle data = msg.getData();
					String strUpc = data.getString("com.garrobex.mobilegrid.upc");
					String strDesc = data.getString("com.garrobex.mobilegrid.description");
					String strLabel = data.getString("com.garrobex.mobilegrid.label");
					String strLastValue = data.getString("com.garrobex.mobilegrid.lastvalue");
					boolean bUseQty = data.getBoolean("com.garrobex.mobilegrid.useoldvalue");
					boolean bPromptSingleScan = data.getBoolean("com.garrobex.mobilegrid.close_when_diff");
					boolean bProcessPromptInput = data.getBoolean("com.garrobex.mobilegrid.process_scans");
					boolean bPromptQty = data.getBoolean("com.garrobex.mobilegrid.scan_qty");
					boolean bAllowPromptDot = data.getBoolean("com.garrobex.mobilegrid.allow_dot");
					boolean bPostEachScan = data.getBoolean("com.garrobex.mobilegrid.post_each_scan");
					
					if (strDesc == null)
					{
						// With no description given, the header of the current column is used. The
						// index is one less than the column because grid columns start at 1.
						strDesc = m_Grid.getHeaders()[m_Grid.getCurrentCol() - 1];
					}
					
					doShowQuantity(strUpc, strDesc, strLabel, strLastValue, bUseQty, 
							bPromptSingleScan, bProcessPromptInput, bPromptQty, bAllowPromptDot, bPostEachScan, null);
					break;
	            }

	            case 16: {
	            	String strData = new String((String) msg.obj);
	            	Bundle bundle = msg.getData(); 
	            	int iUseLastKnown = msg.arg1;
	            	int iLocTimeout = bundle.getInt("location_timeout");
	            	int iLocationSlotId = bundle.getInt("grid_slot");
	            	String strPostFormat = bundle.getString("post_format");
					boolean bPostAltitude = (msg.arg2 == 1);
	            	boolean bConcatenate = bundle.getBoolean("concatenate"); 
	            	String strOneParam = bundle.getString("one_param"); 
	            	// A missing one_param is treated as empty, which selects the
	            	// latitude-and-longitude format below.
	            	if (strOneParam == null){
	            		strOneParam = "";
	            	}
	            	
	            	gLogger.putt(
	                	"MESSAGE_POST_LOCATION, use last known: %d, post altitude: %d, location timeout: %d\n", 
	                	iUseLastKnown, 
	                	bPostAltitude ? 1 : 0,
	                	iLocTimeout
	                );

	            	// Altitude mode posts the last stored altitude only when a location exists.
	            	// Otherwise the passed-in text is posted unchanged.
	            	if (bPostAltitude){
	                	if (m_lastLocation != null){
	                		strData = String.format("%f", m_LastAltitude);
	                	}
	            	} else {
	                	if (
	                		iUseLastKnown == 1 
	                		&& 
	                		m_lastLocation != null
	                	){
	                		// one_param picks a single coordinate ("latitude" or "longitude", any
	                		// case). Otherwise both are passed to the format, so strPostFormat
	                		// must hold two placeholders in that case.
	                		strData = 
	                    		(strOneParam.equalsIgnoreCase("latitude")) ? String.format(strPostFormat, m_lastLocation.getLatitude())
	                    		: 
	                    			(strOneParam.equalsIgnoreCase("longitude")) ? String.format(strPostFormat, m_lastLocation.getLongitude())
	                    			:
	            					String.format(strPostFormat, m_lastLocation.getLatitude(), m_lastLocation.getLongitude());
	                		m_LastAltitude = m_lastLocation.getAltitude();
	    					if (m_prevLocation != null){
	    						
	    						// Distance is accumulated only between two known fixes. The first
	    						// fix just becomes m_prevLocation.
	    						m_distance = m_lastLocation.distanceTo(m_prevLocation);
	    						
	    						String strTotalDistance = m_MgapEngine.getVariable("total_distance");
	    						float fTotalDistance = 0;
	    					    
	    					    if (strTotalDistance != null && strTotalDistance.length() > 0){					    
	    						    try {
	    						    	// A missing or non-numeric total starts again from 0. The
	    						    	// sum is stored with two decimals: a total of "12.50" plus
	    						    	// 3.456 m is stored as "15.96".
	    						    	fTotalDistance = Float.parseFloat(strTotalDistance);
	    						    	
	    						    } catch (NumberFormatException e) {
	    						    	// not a number - start from zero
	    						    	fTotalDistance = 0;
	    						    }
	    					    }
	    						
	    						strTotalDistance = String.format("%.2f", fTotalDistance + m_distance);
	    						m_MgapEngine.setVariable("total_distance", strTotalDistance);
	    					}
	    					m_prevLocation = m_lastLocation;                    		
	    					
	    					long lLoctime = m_lastLocation.getTime(); 
	    					long lCurtime = Calendar.getInstance().getTimeInMillis();

	    					// The timeout is given in seconds and compared in milliseconds. A
	    					// timeout of 30 means a fix older than 30000 ms is logged as stale.
	    					if ((lCurtime - lLoctime)  >  iLocTimeout * 1000){ // if time > 'location timeout' seconds
	    						gLogger.putt("reset location\n");
	    					}
	                	} 
	            	}
	            	addScan(iLocationSlotId, strData, bConcatenate, false);
					m_MgapEngine.unlock();
	            	break;
	            }
	            	
	            case 17: {
	            	String strSnackMessage = (String) msg.obj;
	            	gLogger.putt("Snack message: %s\n", strSnackMessage);
	            	MobileGridApp.showSnackMessage(
	            		m_Grid.getView(), 
	            		strSnackMessage,
	            		Color.YELLOW
	            	);
	            	break;
	            }

	            case 18:
	            	Log.d("MGA", "MGA MESSAGE_MGAP_FINISH");
	            	// Resumes an upload that MESSAGE_UPLOAD_GRID deferred while a profile ran. It
	            	// uses the slot and lock flag saved in UpladGrid, then clears the waiting flag
	            	// so the upload runs once.
	            	if(isWaitingMGAPExecutedToUploadGrid){
	            		Log.d("MGA", "MGA MESSAGE_MGAP_FINISH waiting uplod");
	            		uploadGridOnHanlerMessage(UpladGrid.allowLock, UpladGrid.gridSlot);
	            		isWaitingMGAPExecutedToUploadGrid=false;
	            	}
	            	break;

	            case 19:
	            	gLogger.putt("MESSAGE_START_UPLOAD_ENGINE\n");
	            	runOnUiThread(runUploading);
	            	break;

	            case 20: {
	                Uri track = (Uri) msg.obj;
	                int iVolume = msg.arg1;
	                playsound(iVolume, track.toString());
	        		break;
	            }

	            case 21: {
	                String strVideoName = (String) msg.obj;
	                playVideo(strVideoName);
	                break;
	            }

	            case 22: {
	                int iType = msg.arg1;
	                String strPath = (String) msg.obj;
	                showImage(iType, strPath);
	                break;
	            }

	            case 23: {
	            	gLogger.putt("Message GRID EDIT\n");
	            	boolean bAllowEdit = (msg.arg1 == 1);
	            	m_Grid.allowEditing(bAllowEdit);
	            	break;
	            }
	            	
	            case 24: {
					gLogger.putt("Message MESSAGE_SET_TEXT_ATTR\n");
					String searchkey = (String) msg.obj;
					Bundle bundleMsg = msg.getData();
					int color = msg.arg1;
					int iFontStyle = msg.arg2;
					int row = bundleMsg.getInt("row");
					if (row == -1) {
						row = m_Grid.getCurrentRow();
					}

					addGridIfNone(0, true, m_strGridGroupId);
					// With a search key, only one cell gets the attributes: the matching column,
					// or the current column if no column matches. Without a key, the whole row
					// gets them.
					if (searchkey != null && searchkey.length() > 0) {
						int col_pos = m_Grid.getColumnPos(searchkey);
						if (col_pos == -1) {
							col_pos = m_Grid.getCurrentCol();
						}
						gLogger.putt("cell (%d, %d)=%X\n", row, col_pos, color);
						m_Grid.setCellColor(row, col_pos, color);
						m_Grid.setCellFontStyle(row, col_pos, iFontStyle);
					} else {
						gLogger.putt("apply attrs to whole row\n");

						// Columns start at 1 here. Column 0 is never styled.
						for (int col = 1; col < m_Grid.getColCount(); col++) {
							m_Grid.setCellColor(row, col, color);
							m_Grid.setCellFontStyle(row, col, iFontStyle);
						}
					}
					break;
	            }

	            case 25: {
					strCustomerId = (String) msg.obj;
					gLogger.putt("Message MESSAGE_SET_CID: %s\n", strCustomerId);
					String strListName = m_Grid.getCurrentListname();
					// The customer id is stored on the list only when the grid has a list name.
					if (strListName != null && strListName.length() > 0) {
						m_GridContainer.setListCid(strListName, strCustomerId);
					}
					break;
	            }

	            case 26: {
	            	gLogger.putt("MESSAGE_GOTOCELL\n");
	            	int iCol = msg.arg1;
	            	int iRow = msg.arg2;
	            	boolean bFindEmptyRow = (Boolean) msg.obj;
	            	gLogger.putt("goto %dx%d, findempty row:%s\n", iCol, iRow, bFindEmptyRow ? "true" : "false");
	            	
	            	// -1 leaves that coordinate unchanged. Only when both are -1 and the flag is
	            	// set does the cursor jump to column 1 of the first empty row.
	            	if (iCol != -1) {
	            		m_Grid.setCurrentCol(iCol);
	            	}
	            	if (iRow != -1) {
	            		m_Grid.setCurrentRow(iRow);
	            	}
	            	if (iCol == -1 && iRow == -1 && bFindEmptyRow) {
	            		int iEmptyRow = m_Grid.getEmptyRow();
	            		gLogger.putt("empty row found at %d\n", iEmptyRow);
	            		m_Grid.setCurrentCol(1);
	            		m_Grid.setCurrentRow(iEmptyRow);
	            	}
	            	break;
	            }
					
				case 27: {
	                Bundle data = msg.getData();
					boolean bResult = data.getBoolean("result");
					String strMessage = data.getString("message");
					
					// Success messages, and failures that do not mention maintenance mode, show as
					// a toast. A maintenance-mode failure shows as an alert so it is not missed.
					if (bResult || !strMessage.contains("maintenance mode")){
						Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_LONG).show();				
					} else {
						showAlert(
							getString(R.string.app_name), 
							strMessage
						);
					}
					
	                gLogger.putt("MobileGrid.MESSAGE_ISL_UPLOAD\n");
	                // The grid list is reloaded after each upload result, and old grids are
	                // removed only when that option is on.
	                m_GridContainer.load();
	                if (m_bRemoveGrids)
	                	deleteOldGrids();
	                
	                // In one-session-per-upload mode, check-in values are set to NULL in both the
	                // FTS table and the plain table so they stay in step.
	                if (bEnableTicket && m_bEachUploadOneSession){
						gLogger.putt("try to clear check-in fields\n");			                	
	                	sqlHelperTicket.updateData("mainFTS", strCheckingField, "NULL", (strCheckingField + " NOT NULL"));
	                	sqlHelperTicket.updateData("main", strCheckingField, "NULL", (strCheckingField + " NOT NULL"));
					}
					break;
				}
					
				case 28: {
					gLogger.putt("MESSAGE_MGAP_EVENT_TIME\n");
					int period = msg.getData().getInt("period");
					
					gLogger.putt("period: %d\n", period);
					
					m_MgapEngine.putData("", null, 2, 2, -1);
					
					// The alarm is stopped before it is started, so a new period replaces the
					// running one and never adds a second alarm.
					stopAlarmManager();
					startAlarmManager(period, period);
	            	break;
				}
	            	
	            case 29: {
					gLogger.putt("MESSAGE_MGAP_EVENT_TIME_START\n");
					int iStartTime = msg.arg1;
					int iIntervalTime = msg.arg2;
					stopAlarmManager();
					startAlarmManager(iStartTime, iStartTime);
	            	break;
	            }

	            case 30:
	        		stopAlarmManager();
	            	break;
	            	
	            case 31: {
	            	String strDateTimeFormat = new String((String) msg.obj);
	            	int iDateTimeSlotID = msg.arg1;
	            	String strText = "";
	            	
	            	Calendar calDateTime = Calendar.getInstance();
	            	
					// The time of the last location fix is used when one exists; otherwise the
					// current time is used.
					if (m_lastLocation != null){
						calDateTime.setTimeInMillis(m_lastLocation.getTime());
					}

	            	// Only these five format names are known. Any other name posts an empty
	            	// string. %tD renders as MM/dd/yy.
	            	if (strDateTimeFormat.contentEquals("MM/DD/YY hh:mm:ss")){
	            		strText = String.format("%tD %tT", calDateTime, calDateTime);
	            		
	            	} else if (strDateTimeFormat.contentEquals("MM/DD/YYYY hh:mm:ss")){
	        			strText = String.format("%tm/%td/%tY %tT", calDateTime, calDateTime, calDateTime, calDateTime);
	        			
	        		} else if (strDateTimeFormat.contentEquals("MM-DD-YYYY - hh:mm:ss")){
	        			strText = String.format("%tm-%td-%tY - %tT", calDateTime, calDateTime, calDateTime, calDateTime);
	        			
	        		} else if (strDateTimeFormat.contentEquals("MM/DD/YYYY")){
	        			strText = String.format("%tm/%td/%tY", calDateTime, calDateTime, calDateTime);
	        			
	        		} else if (strDateTimeFormat.contentEquals("hh:mm:ss")){
	        			strText = String.format("%tT", calDateTime);
	        			
	        		}
												
	            	addScan(iDateTimeSlotID, strText, false, false);
	            	
					m_MgapEngine.unlock();
	            	break;
	            }
	            	
				case 32: {
					gLogger.putt("MESSAGE_SHOW_NEAREST\n");
					Bundle b = msg.getData();
					String strDatabase = b.getString("database");
					String strTableName = b.getString("table");
					String strLatitude = b.getString("lat_field");
					String strLongitude = b.getString("lon_field");
					String strStreet = b.getString("street_field");
					String strColumns = b.getString("use_columns");
					boolean bUseLocation = b.getBoolean("use_location");
					int iDist = b.getInt("distance");

					Intent intent = new Intent(MobileGrid.this, SelectAddressActivity.class);
					intent.putExtra("database", strDatabase);
					intent.putExtra("table", strTableName);
					intent.putExtra("lat_field", strLatitude);
					intent.putExtra("lon_field", strLongitude);
					intent.putExtra("street_field", strStreet);
					intent.putExtra("distance", iDist);
					intent.putExtra("use_columns", strColumns);
					intent.putExtra("use_location", bUseLocation);
	            		
					startActivityForResult(intent, 35);
	                break;
				}
	                
				case 33: {
					int iRow = msg.arg1;
					int iColNumber = msg.arg2;
					
					if (iRow == -1) {
						iRow = m_Grid.getCurrentRow();
					}
					
					gLogger.putt("get cell: %d, %d\n", iRow, iColNumber);
					
					String strCellText = "";
					// Only rows up to the current row are read. A row past it yields an empty
					// string to the engine.
					if (m_Grid.getCurrentRow() >= iRow) {
						strCellText = m_Grid.getCellText(iRow, iColNumber);
					}
					
					m_MgapEngine.setProcessedData(strCellText);
					gLogger.putt("GET_CELL (%d:%d):%s\n", iRow, iColNumber, strCellText);
					m_MgapEngine.unlock();
					break;
				}
					
				case 34: {
					int iRow = msg.arg1;
					int iColNumber = msg.arg2;
					GridMagic target_grid = m_Grid;
					String strData1 = (String) msg.obj;
					boolean bConcatenate1;
					int iSlot;

					gLogger.putt("SET_CELL (%d:%d):%s\n", iRow, iColNumber,
							strData1);

					Bundle data1 = msg.getData();

					if (data1 != null) {
						bConcatenate1 = data1.getBoolean("concatenate", false);
						iSlot = data1.getInt("grid_slot");
					} else {
						iSlot = -1;
						bConcatenate1 = false;
					}

					// Slot 0 selects the first grid and slot 1 the second grid. With no bundle,
					// the slot is -1 and the current grid is used.
					if (iSlot == 0){
						target_grid = m_Grid1;
					}
					
					if (iSlot == 1){
						target_grid = m_Grid2;
					}
					
					addGridIfNone(iSlot, true, m_strGridGroupId);

					if (iRow == -1){
						iRow = target_grid.getCurrentRow();					
					}
					
					gLogger.putt("set cell: %d, %d\n", iRow, iColNumber);

					// Rows past the current row are ignored, and the engine is still unlocked.
					if (target_grid.getCurrentRow() >= iRow) {
						// check for concatenate
						if (bConcatenate1) {
							// Concatenation adds a comma, so existing "A" plus new "B" gives
							// "A,B". An empty cell takes the new value alone.
							String strActColumnNumber = target_grid.getCellText(iRow, iColNumber);
							
							if (strActColumnNumber != null && strActColumnNumber.length() > 0){								
								strData1 = strActColumnNumber + "," + strData1;
							}
						}
												
						// Row numbers start at 1 and are stored starting at 0, with row 0 treated
						// as row 1: row 3 goes to index 2, and both 0 and 1 go to index 0. The
						// last argument is true only for the visible or current slot.
						target_grid.setText(
								((iRow == 0) ? 1 : iRow) - 1, iColNumber, strData1,
								iSlot == m_iGridSlot || iSlot == -1);
						
						target_grid.stopEdit();							
					}

					m_MgapEngine.unlock();
					break;
				}
				
				case 35:
					if (!MobileGrid.isMGAonTop()) {
						launchMGA();
					}
					m_MgapEngine.unlock();
					break;
					
				case 36: {
					Log.d("MGA", " MESSAGE_UPLOAD_GRID");
					boolean bAllowLock = (msg.arg1 == 1);
					int iUploadSlot = msg.arg2;
					UpladGrid.allowLock = bAllowLock;
					UpladGrid.gridSlot = iUploadSlot;
					
					// wait for the running MGAP profile to finish before uploading
					if (m_bUseMgap && m_MgapEngine.isProfileExecuting()) {
						isWaitingMGAPExecutedToUploadGrid = true;
						break;
					}
					uploadGridOnHanlerMessage(bAllowLock, iUploadSlot);
					break;
				}

				case 37: {
	                Bundle qtyInfo = msg.getData();

	                boolean bQtyOK = qtyInfo.getBoolean("com.garrobex.mobilegrid.result");

	                gLogger.putt("MESSAGE_NEW_QTY, result: %s\n", bQtyOK ? "OK" : "Cancel");

					if (bQtyOK) {
						String strScanString = qtyInfo
								.getString("com.garrobex.mobilegrid.upc");
	            		
	                	String strQuantityDescription = qtyInfo.getString("com.garrobex.mobilegrid.description");
	                	String strQuantity = qtyInfo.getString("com.garrobex.mobilegrid.quantity");
	                	String[] strRow = qtyInfo.getStringArray("com.garrobex.mobilegrid.row");
	                	boolean bDiff = qtyInfo.getBoolean("com.garrobex.mobilegrid.diff_scan");

						// With MGAP active and neither OIH nor audit/add mode on, the quantity
						// goes back to the engine. In all other cases it is processed here.
						if (m_bUseMgap && m_MgapEngine != null && !bEnableOIH
								&& !bAuditOrAddMode) {
							m_MgapEngine.setPromptNum(strQuantity);
							
							m_MgapEngine.setVariable("prompt_diff_scan", bDiff ? "y" : "n");
							
							m_MgapEngine.unlock();
							
						} else {
							doProcessNewQty(
								strScanString, 
	                    		strQuantityDescription,
	                    		strQuantity, 
	                    		strRow
							);
						}
					} else {
						// A cancelled prompt reports null to the engine so a waiting profile can
						// go on.
						if (m_bUseMgap && m_MgapEngine != null){
							gLogger.putt("PROMPT NUM cancel\n");
							m_MgapEngine.setPromptNum(null);
							m_MgapEngine.unlock();
						}
					}
	            	break;        	
				}
	            	
	    		case 38: {
	    			Bundle bundleAssign = msg.getData();
	    			String strProfileName = bundleAssign.getString("profile_name");
	    			
	    			String strEvent = bundleAssign.getString("event");
	    			String strEventParam = bundleAssign.getString("event_params");
	    			
	    			boolean bSaveProfiles = bundleAssign.getBoolean("save_profiles");
	    			
	    			gLogger.putt(
	    				"try to assign profile: %s to %s\n", 
	    				strProfileName, 
	    				strEvent
	    			);
	    			
	    			// An empty profile name clears every assignment instead of assigning one.
	    			if (strProfileName.length() > 0){
	    				m_MgapEngine.assignProfile(strProfileName, strEvent, strEventParam);
	    			} else {
	    				m_MgapEngine.clearAllAssignements();
	    			}
	    			
	    			if (bSaveProfiles){
	    				m_MgapEngine.saveMgap();
	    			}
	    			
	    			m_MgapEngine.unlock();
					break;
	    		}
	    			
	    		case 39: {
					Bundle bundleChoice = msg.getData();
					String[] strChoice = bundleChoice.getStringArray("data");
					String strTitle = bundleChoice.getString("title");
					doShowChoice(strTitle, strChoice);
					break;
	    		}

	            case 40: {
	            	String strDate = msg.getData().getString("message");
	            	doShowDate(strDate);
	            	break;
	            }
	            
	            case 41: {
	            	ArrayList<String> scansList = msg.getData().getStringArrayList("scans");
	            	gLogger.putt("received batch scans: %d\n", scansList.size());
	            	m_Grid.addBatch(scansList);
	            	break;
	            }
	    			
	            case 42: {
	                Bundle bundleMsg = msg.getData();
	                m_iTextSize = bundleMsg.getInt("font_size");
	                savePreferences();
	                m_Grid.setTextSize(m_iTextSize);
	                m_MgapEngine.unlock();
	            	break;
	            }
	            
	            case 43: {
	            	Bundle data = msg.getData();
	            	int iEventId = data.getInt("eventID");
	            	// Event id 2 only starts the timer event and carries no scan data.
	            	if (iEventId == 2) {
	            		m_MgapEngine.startTimerEvent();
	            		break;
	            	}
	            	int iScannerId = data.getInt("scannerID");
	            	String strData = data.getString("data");
	            	int iAntenna = data.getInt("antenna");
	            	m_MgapEngine.putData(strData, strData.getBytes(), iEventId, iScannerId, iAntenna);
	            	break;
	            }
	            
	            case 44:
	            	m_MgapEngine.stopTimerEvent();
	            	break;
	            	
	            case 45: {
	            	String strListName1 = m_Grid.getCurrentListname();
	            	gLogger.putt("message cancel order\n");
	            	doNewGrid();
	            	
	            	m_GridContainer.removeGrid(strListName1, true);
	            	break;
	            }
	            
	    		case 46:
	    			if (m_MgapEngine != null && m_bUseMgap){
						m_MgapEngine.startGihEditEvent();
						int iRow = msg.arg1;
						int iCol = msg.arg2;
	        	 		String strCheckoutData = (String) msg.obj;
		    			gLogger.putt("MESSAGE_GRID_EDIT_FINISH iRow=%d iCol=%d str=%s\n", iRow, iCol, strCheckoutData);
		    			
		    			if (iCol == 1){
							addGridIfNone(0, true, m_strGridGroupId);

		        	 		m_Grid.setCellText(strCheckoutData, iRow, iCol);
		        	 		if(m_MgapEngine.isExistsInActiveProfile(113)){
		        	 			m_Grid.setCellText(strCheckoutData, iRow, 9);
		            	 		String strFromCheckin = m_Grid.getCellText(iRow, 10);
		            	 		
		            	 		// The name is replaced only when the cell starts with "Name:" and
		            	 		// contains "<br/>" later on. For example, "Name:Ann<br/>rest" with
		            	 		// "Bob" becomes "Name:Bob<br/>rest". Any other cell text is left
		            	 		// as is.
		            	 		int iStart = strFromCheckin.indexOf("Name:");
		            	 		int id_end = strFromCheckin.indexOf("<br/>");
		            	 		
		            	 		// replace the name part of the check-in cell
		            	 		if( iStart == 0 && id_end > 0 )
		            	 		{
		            	 			String strResult = "Name:" + strCheckoutData;
		            	 			strResult += strFromCheckin.substring(id_end);
		            	 			
		            	 			m_Grid.setCellText(strResult, iRow, 10);
		            	 		}	
		        	 		}    	 		
		    			}
	    			}
	    			break;

	            case 47: {
	            	gLogger.putt("MESSAGE_POST_DISTANCE\n");
	    			String distance = String.format("%.2f", m_distance);
	    			int iEndPostion = msg.arg1;
	    			addScan(iEndPostion, distance, false, false);
					m_MgapEngine.unlock();
	            	break;
	            }
	            
	    		case 48: {
					Bundle bundleFV = msg.getData();
					String strKey = bundleFV.getString("data");
					String strKeyAlt = bundleFV.getString("lookup_column");
					String strPostCol = bundleFV.getString("get_column");
					String strValName = bundleFV.getString("result_var");
					String strRow = bundleFV.getString("row_result_var");
					boolean bBackOrder = bundleFV.getBoolean("back_order");
					int iGetValue = bundleFV.getBoolean("get_value") ? 1 : 0;
					boolean bGetRowCnt = bundleFV.getBoolean("get_row_cnt");
					int iVal = bundleFV.getInt("start_from_pos");
					int iRow = 0;
					int iFindRow;
					
					gLogger.putt("MESSAGE_GIH_FIND_VALUE\n");
					gLogger.putt("get value: %d\n", iGetValue);

					if (iGetValue != 0){
						iFindRow = m_Grid.getValueFromGrid(strKey, strKeyAlt, bBackOrder, bGetRowCnt);
						
					} else {
						iFindRow = m_Grid.findValue(strKey, strKeyAlt, iVal, bBackOrder);
						
					}

					gLogger.putt("gih find value: %d\n", iFindRow);
					gLogger.putt("gih find row number %d from pos %s\n", iRow, iVal);
					
					// A negative result clears both engine variables. Found rows are reported one
					// higher than the index returned, matching the cell read at iFindRow+1.
					if (iFindRow >= 0){ 
						int col_pos = m_Grid.getColumnPos(strPostCol);
						
						gLogger.putt("detected col: %d\n", col_pos);
						
						String strGetData;
						
						// In row-count mode, the variable gets the count instead of a cell value.
						if (bGetRowCnt){
							strGetData = String.valueOf(iFindRow);
						} else {
							gLogger.putt("get value from: %d:%d\n", iFindRow+1, col_pos);
							strGetData = m_Grid.getCellText(iFindRow+1, col_pos);
							gLogger.putt("value: %s\n", strGetData);
						}

						m_MgapEngine.setVariable(strValName, strGetData);
						
						m_MgapEngine.setVariable(strRow, String.valueOf(iFindRow + 1));
					} else {
						m_MgapEngine.setVariable(strValName, "");
						m_MgapEngine.setVariable(strRow, "");
					}

					m_MgapEngine.unlock();
					break;
	    		}
					
	    		case 49: {
	    			Intent intentShowInformation = new Intent(MobileGrid.this, AttendeeItemInfoActivity.class);
	    			
	    			Bundle infoBundle = msg.getData();
	    			String gih_data = infoBundle.getString("item");
	    			String strBarcodeHeader = infoBundle.getString("barcode_column");
					String strCheckInHeader = infoBundle.getString("checkin_column");
					String strCheckOutHeader = infoBundle.getString("checkout_column");
					String strSiteHeader = infoBundle.getString("gih_site_column");
					String[] strSiteColumnData = infoBundle.getStringArray("db_site_data");
					int iSlotID = infoBundle.getInt("grid_slot");
					
					GridMagic grid_m = null;
					
					if (iSlotID == -1)
						grid_m = m_Grid;
					
					if (iSlotID == 0)
						grid_m = m_Grid1;
					
					if (iSlotID == 1)
						grid_m = m_Grid2;
					
					// escape quotes of the item value inside the SQL literal
					String strItemValue = (gih_data != null) ? gih_data.replace("'", "''") : null;
					
					// escape quotes of the column names inside the SQL identifiers
					String strCheckInColumn = (strCheckInHeader != null) ? strCheckInHeader.replace("\"", "\"\"") : null;
					String strCheckOutColumn = (strCheckOutHeader != null) ? strCheckOutHeader.replace("\"", "\"\"") : null;
					String strBarcodeColumn = (strBarcodeHeader != null) ? strBarcodeHeader.replace("\"", "\"\"") : null;
					
	    			ArrayList<String[]> records = grid_m.selectRows("\"" + strCheckInColumn + "\"" + ",\"" + strCheckOutColumn + "\"",
							"\"" + strBarcodeColumn + "\"" + " LIKE " + "'" + strItemValue + "'");
					
					ArrayList<String> cin = new ArrayList<String>();
					ArrayList<String> cout = new ArrayList<String>();
					
					if (records != null){
						for (int i = 0; i < records.size(); i++) {
						    String[] rec = records.get(i);
						    // The check-out value is taken only when the row has a second field,
						    // so the check-out list can be shorter than the check-in list.
						    cin.add(rec[0]);
						    if (rec.length > 1) 
						    	cout.add(rec[1]);
						}
						infoBundle.putStringArrayList("cycles_checkin", cin);
						infoBundle.putStringArrayList("cycles_checkout", cout);
					}
					
					infoBundle.putStringArray("db_site_data", strSiteColumnData);
					infoBundle.putString("gih_site_column", strSiteHeader);
					// The row before the current one is passed on. MESSAGE_GIH_TIME_CLOCK1_RESULT
					// subtracts one more when it writes the result back.
					infoBundle.putInt("gih_row", (grid_m.getCurrentRow() - 1));
					infoBundle.putInt("grid_slot", iSlotID);
					
					intentShowInformation.putExtras(infoBundle);
					intentShowInformation.setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK 
							| 
						Intent.FLAG_ACTIVITY_CLEAR_TOP
					);

					// The item activity reports back through this handler, so the handler is set
					// before the activity starts.
					AttendeeItemInfoActivity.setParentHandler(handler);
	    			
	    			startActivity(intentShowInformation);
	        		break;
	    		}

	    		case 50: {
					gLogger.putt("MESSAGE_GIH_TIME_CLOCK1_RESULT\n");
					Bundle res1Bundle = msg.getData();
					String strClk1Res = res1Bundle.getString("data");
					String strClk1ResHeader = res1Bundle.getString("gih_site_column");
					int iUseRow = res1Bundle.getInt("gih_row") - 1;
					int iClock1ResIDs = res1Bundle.getInt("grid_slot");
					
					GridMagic clock_grid = null;
					
					if (iClock1ResIDs == -1)
						clock_grid = m_Grid;
					
					if (iClock1ResIDs == 0)
						clock_grid = m_Grid1;
					
					if (iClock1ResIDs == 1)
						clock_grid = m_Grid2;
					
					gLogger.putt(
						"use row: %d and slot %d\n", 
						iUseRow, 
						iClock1ResIDs
					);
					
					if (strClk1Res != null && strClk1ResHeader != null){
						int col_pos = clock_grid.getColumnPos(strClk1ResHeader);
						gLogger.putt("data: %s %d:%d\n", strClk1Res, iUseRow, col_pos);
						clock_grid.setText(iUseRow, col_pos, strClk1Res, true);
					}
	    			break;
	    		}
	    		
	            case 51:
	            	gLogger.putt("message new order\n");
	            	doNewGrid();
					break;
	        			
	    		case 52: {
					Bundle rowHideBundle = msg.getData();
					int iRowNum = rowHideBundle.getInt("row");
					int iTargetID = rowHideBundle.getInt("grid_slot");
					boolean bHide = rowHideBundle.getBoolean("hide");
					GridMagic target = m_Grid;
					
					target = (iTargetID == 0) ? m_Grid1 : target;
					target = (iTargetID == 1) ? m_Grid2 : target;
					target.setRowHidden(iRowNum, bHide); 
	        		break;
	    		}

				case 53: {
					int iRowID = msg.getData().getInt("row");
					
					if (iRowID == -1){
						iRowID = m_Grid.getCurrentRow();
					}
					
					// remove scan from datafilter engine
					if (
							m_bUseMgap && !sdmHandler.isDataFilterEngineSetToNeverPostDuplicates()
					){
							int iScanColumn = m_MgapEngine.getScanColumnNum();
							
							if (iScanColumn >= 0){
								String strScanData = m_Grid.getCellText(iRowID, iScanColumn);
								
								sdmHandler.removeScanFromDataFilterEngine(strScanData);	
							}
					}
					
					m_Grid.deleteRow(iRowID);
					
					m_Grid.setCurrentCol(1);
					m_MgapEngine.unlock();
					break;
				}
	    			
	    		case 54: {
	    			Bundle bundleConnect = msg.getData();
					int iBTChannel = bundleConnect.getInt("deviceId");
	    			String strConnectAddr = bundleConnect.getString("address");
					boolean bConnect = bundleConnect.getBoolean("connect");
					int iBLE = bundleConnect.getInt("ble");
					int iBLEType = bundleConnect.getInt("ble_type");
			        
					gLogger.putt("MESSAGE_CONNECT\n");
	    			gLogger.putt("address: %s\n", strConnectAddr);
	    			gLogger.putt("BLE: %d\n", iBLE);
	    			gLogger.putt("connect: %s\n", bConnect ? "true" : "false");
	    			gLogger.putt("BT channel: %d\n", iBTChannel);
	    			gLogger.putt("BLE type: %d\n", iBLEType);
	    			
	    			// Connect or disconnect is attempted only when the address is not connected
	    			// yet. For an already connected address, only a disconnect request acts.
	    			if (mConnectedDevices.get(strConnectAddr) == null) {
		    			SioDevice device_connect = mActiveDevices.get(strConnectAddr);
		    			if (device_connect != null){
							if (bConnect){
								int err_code = sdmHandler.connect(device_connect.getDeviceAddr(),
										device_connect.getDeviceName(), device_connect.getDeviceType());
								if (err_code != 0){
									showAlertError("Connection", SdmError.getErrorString(err_code));
								}

							} else {
								int err_code = sdmHandler.disconnect(strConnectAddr);
								if (err_code != 0){
									showAlertError("Disconnection", SdmError.getErrorString(err_code));
								}
							}
		       			} else {
		   		    		if (MobileGrid.isBluetoothPresent()){
		   		    			enableBluetooth(iBTChannel);					
							}
		       				sdmHandler.showDeviceManager();
		       			} 
	    			} else if (!bConnect) {
	    				int err_code = sdmHandler.disconnect(strConnectAddr);
	    				if (err_code != 0){
	    					showAlertError("Disconnection", SdmError.getErrorString(err_code));
	    				}
	    			}
	    			
	    			m_MgapEngine.unlock();
	            	break;
	    		}
	            	
	            case 55:
	            	gLogger.putt("user tapped Record button on prompt text\n");
	            	doSendCommand(1, "R");
	            	break;
	    			
				case 56:
					loadPreferences();
					m_MgapEngine.unlock();
					break;
					
				case 57:
					isl_prefix = (String) msg.obj;
					m_MgapEngine.unlock();
					break;
					
				case 58: {
					gLogger.putt("MESSAGE_GIH_LOAD_DB\n");
					Bundle data = msg.getData();
					String strDbName = data.getString("db_name");
					String strDbTable = data.getString("db_table");
					String strDbFields = data.getString("db_get_fields");
					String strDbWhere = data.getString("db_where");
					int iStartCol = data.getInt("begin_column");
					int iSlot = data.getInt("grid_slot");
					
					GridMagic grid;
					if (iSlot == -1) {
						grid = m_Grid;
					} else if (iSlot == 0) {
						grid = m_Grid1;
					} else {
						grid = m_Grid2;
					}
					
					addGridIfNone(iSlot, false, m_strGridGroupId);
					
					if (grid.loadDb(MobileGridApp.DB_PATH + "/" + strDbName, strDbTable, strDbFields, strDbWhere, iStartCol)) {
						// After a successful load, the engine cursor goes to the last loaded row,
						// column 1.
						m_MgapEngine.setCurrentRow(grid.getRowCount() - 1);
						m_MgapEngine.setCurrentColumn(1);
					}
					
					// Dialog 42 is the one shown by runProgressDialog.
					removeDialog(42);
					m_MgapEngine.unlock();
					gLogger.putt("MESSAGE_GIH_LOAD_DB [!]\n");
					break;
				}

				case 59: {
					gLogger.putt("MESSAGE_GIH_MERGE_ROW\n");
					int iCurrRow = msg.arg1;
					m_Grid.setRowMerged(iCurrRow, true);
					m_MgapEngine.unlock();
	            	break;
				}

	            case 60: {
	   				int iTmpIndex = msg.arg1;
	        		gLogger.putt("MESSAGE_GIH_SWITCH: %d\n", iTmpIndex);
	      			// The grid is redrawn only when the slot actually changes.
	      			if (m_iGridSlot != iTmpIndex){
	      				m_iGridSlot = iTmpIndex;
	      				showGrid(m_iGridSlot);
	      			}
	    			m_MgapEngine.unlock();
	    			break;
	            }
					
				case 61: {
					gLogger.putt("MESSAGE_SHOW_PROGRESS_DIALOG\n");
	    			String strMsgPD = (String) msg.obj;
					showProgressDialog(strMsgPD);

					m_MgapEngine.unlock();
					break;
				}
	            	
	            case 62: {
	            	gLogger.putt("MESSAGE_PROMPT_SCSPO_SAVE\n");

	            	Bundle bundleScspo = msg.getData();
	            	
	            	String strScspoGTIN = bundleScspo.getString("scan");
	            	String strScspoQty = bundleScspo.getString("qty");
	            	String strScspoDesc = bundleScspo.getString("desc");
	            	String strScspoUOM = bundleScspo.getString("uom");
	            	String strScspoCUOM = bundleScspo.getString("correct_uom");
	            	String strScspoInv = bundleScspo.getString("invID");
	            	String strScspoTeam = bundleScspo.getString("team");
	            	String strScspoLevel = bundleScspo.getString("level");
	            	boolean bScspoWrongDesc = bundleScspo.getBoolean("wrong_desc");
	            	boolean bScspoWrongUOM = bundleScspo.getBoolean("wrong_uom");
	            	boolean bScspoBadLabel = bundleScspo.getBoolean("bad_label");
	            	
	            	m_MgapEngine.setVariable("prompt_scspo_scan", strScspoGTIN);
	            	m_MgapEngine.setVariable("prompt_scspo_qty", strScspoQty);
	            	m_MgapEngine.setVariable("prompt_scspo_desc", strScspoDesc);
	            	m_MgapEngine.setVariable("prompt_scspo_uom", strScspoUOM);
	            	m_MgapEngine.setVariable("prompt_scspo_correct_uom", strScspoCUOM);
	            	m_MgapEngine.setVariable("prompt_scspo_inv", strScspoInv);
	            	m_MgapEngine.setVariable("prompt_scspo_team", strScspoTeam);
	            	m_MgapEngine.setVariable("prompt_scspo_level", strScspoLevel);
	            	m_MgapEngine.setVariable("prompt_scspo_wrong_desc", 
	            		bScspoWrongDesc ? "Y" : ""
	            	);
	            	m_MgapEngine.setVariable("prompt_scspo_wrong_uom", 
	            		bScspoWrongUOM ? "Y" : ""
	            	);
	            	m_MgapEngine.setVariable("prompt_scspo_bad_label", 
	            		bScspoBadLabel ? "Y" : ""
	            	);
	            	
	            	m_MgapEngine.putData("", null, 1, 0, -1);
	            	break;
	            }
	            
	            case 63: {
	            	if (msg.getData().getBoolean("result")) {
	            		loadPreferences();
	            	}
	            	
	            	if (m_bTicketDownloadOnLogin) {
	            		gLogger.putt("Download on login enabled\n");
	            		Date time = Calendar.getInstance().getTime();
	            		time.setTime(time.getTime() + 2000L);
	            		String strStartTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
	            		startOihDbAutoupdateScheduler(strStartTime);
	            	} else if (m_bTicketAutoUpdate) {
	            		startOihDbAutoupdateScheduler(strTicketAutoUpdateTime);
	            	} else {
	            		stopOihDbAutoUpdateScheduler();
	            	}
	            	setSDMPasswordParameters();
	            	break;
	            }
	            
	            case 64:
	            	doSendScanCommand(0);
	            	break;
	    			
	    		case 65:
	    			m_MgapEngine.clearScans();    		
	    			m_MgapEngine.unlock();
	    			break;

	    		case 66: {
					String strWriteParam = msg.getData().getString("user_data");
					int iWriteSlotId = msg.arg1;
					gLogger.putt("MESSAGE_WRITE_USER_DATA: %s\n", strWriteParam);
					showProgressDialog("Waiting for tag...\nPlease put tag in view.");
					// The slot is an index into the connected devices list. An index out of range
					// shows the progress dialog but sends nothing.
					if (mConnectedDevices.size() > iWriteSlotId) {
						int iWriteUserDataRes = sdmHandler.writeUserData(
								mConnectedDevices.get(iWriteSlotId).getDeviceAddr(),
								1, null, strWriteParam);
						if (iWriteUserDataRes != 0)
							showAlertError("Write User Data", SdmError.getErrorString(iWriteUserDataRes));
					}
	    			break;
	    		}
					
				case 67:
					gLogger.putt("MESSAGE_HIDE_PROGRESS_DIALOG\n");
					if (m_ProgressDlg != null){
						m_ProgressDlg.dismiss();
					}
					m_MgapEngine.unlock();
					break;
					
				case 68:
					gLogger.putt("MESSAGE_VIBRATE\n");
					// Vibration follows the scanner's vibrate-on-scan setting.
					if (mCommonScanParams.bVibrateOnScan) {
						doVibrate(250L);
					}
					m_MgapEngine.unlock();
					break;
	        			
	    		case 69: {
	    			int iKeyCode = msg.arg1;
	    			gLogger.putt("MESSAGE_GRID_KEY_DOWN_POPUP. keyCode=%d\n", iKeyCode);
	    			processHotKey(iKeyCode);
	    			break;
	    		}
	    		
	    		case 70: {
	    			Bundle data = msg.getData();
	    			String strParam = data.getString("param");
	    			String strValue = data.getString("value");
	    			m_Grid.setParam(strParam, strValue);
	    			break;
	    		}
	    		
	    		case 71: {
	    			gLogger.putt("MESSAGE_UPLOAD_DATABASE_AND_GRID\n");
	    			String strDbName = msg.getData().getString("upload_database_name");
	    			doUploadDb(strDbName, "2.1", false);
	    			doUploadPresent(false, m_iGridSlot);
	    			break;
	    		}
	    		
	    		case 72: {
	    			Bundle data = msg.getData();
	    			boolean bNewVersion = data.getBoolean("New");
	    			gLogger.putt("MESSAGE_ISL_APP_UPDATE_INFO\n");
	    			if (bNewVersion) {
	    				String strVersion = data.getString("Version");
	    				String strDateRelease = data.getString("DateRelease");
	    				gLogger.putt("CIH has new version update: %s (%s)\n", strVersion, strDateRelease);
	    				String.format("vendor.example has new version %s of MobileGrid.\nTap to download", strVersion);
	    			}
	    			setSDMPasswordParameters();
	    			break;
	    		}
	    		
				case 73:
					promptScaleValue((String)msg.obj);
					break;

	    		case 74: {
					Bundle bundleChoice1 = msg.getData();
					String[] strChoice1 = bundleChoice1.getStringArray("data");
					String strTitle1 = bundleChoice1.getString("title");
					doShowChoiceWithFilter(strTitle1, strChoice1);
					break;
	    		}
	    		
	    		case 76:
	    			Log.d("MGA", " MESSAGE_START_UPLOAD_TIMER_AGAIN");
	    			startAutoUploadTimer();
	    			break;
	    			
	    		case 77: {
	    			Log.d("MGA", " MESSAGE_SEND_SMS");
	    			// [0] - phone number, [1] - message body
	    			String[] strSms = (String[]) msg.obj;
	    			// The payload must be exactly two strings: element 0 is the phone number and
	    			// element 1 is the body. Anything else is ignored.
	    			if (strSms != null && strSms.length == 2) {
	    				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + strSms[0]));
	    				intent.putExtra("sms_body", strSms[1]);
	    				startActivity(intent);
	    			}
	    			break;
	    		}
	    		
	    		case 78: {
	    			String strDateFormat = new String((String) msg.obj);
	    			showDatePicker(strDateFormat);
	    			gLogger.putt("MESSAGE_SELECT_DATE: %s\n", strDateFormat);
	    			break;
	    		}
		            
		        case 111: {
	                gLogger.putt("Handler.HandleMessage: MSG_GET_FW_RESP\n");
	                
	    		    msg.getData().getString("address");
	                m_strScannerFW = (String) msg.obj;
	                gLogger.putt("scanner FW: %s\n", m_strScannerFW);
		        	break;
		        }
		        
		        case 112: {
		        	Bundle data = msg.getData();
		        	int iAntenna = data.getInt("antenna", -1);
		        	String strAddr = data.getString("address");
		        	byte[] byteArray = data.getByteArray("data");
		        	if (msg.obj == null) {
		        		gLogger.putt("no data!!!\n");
		        		doMsgRead(m_iGridSlot, strAddr, iAntenna, "", byteArray);
		        		break;
		        	}
		        	doMsgRead(m_iGridSlot, strAddr, iAntenna, new String((String) msg.obj), byteArray);
		        	break;
		        }
		        	
		        case 113: {
	            	int connectStatus = msg.arg1;
	    		    String strAddr = msg.getData().getString("address");
	            	
	                gLogger.putt("Handler.HandleMessage:MSG_CONNECTION_STATUS[%s] status= %d \n", strAddr, connectStatus);
	              
	                SioDevice csd = mConnectedDevices.get(strAddr);
	                CheckShowButonnReconnect();
	                showConstantModeIcon();
	                // Before API 11 there is no action bar, so the window title carries the status
	                // instead.
	                if( Integer.parseInt(Build.VERSION.SDK)<11)
	                	updateConnectionTitle();
	                else
	                { 	updateActionBarStatus();
	                }
	                
	                if (csd != null){
	                	int iConnectedDeviceCounter = mConnectedDevices.size();
	                	int iDeviceID;
	                	
	                	// The MGAP device id is the position of the address in the connected list:
	                	// 0 or 1, or -1 if it is in neither of the first two places.
	                	if (
	                		iConnectedDeviceCounter > 0
		                	&& 
	                		mConnectedDevices.get(0).getDeviceAddr().equals(strAddr)
	                	){
	                		iDeviceID = 0;
	                		
	                	} else if (
	                		iConnectedDeviceCounter > 1 
	                		&& 
		                	mConnectedDevices.get(1).getDeviceAddr().equals(strAddr)
	                	){
	                		iDeviceID = 1;
	                	} else {
	                		iDeviceID = -1;
	                	}
	                	
	                	gLogger.putt("[%s] iDeviceID=%d \n", strAddr, iDeviceID);
	                    
	                	String strDeviceName = csd.getDeviceName();
	                    
	            		// When the device has no name, its address is shown instead.
	            		if (strDeviceName == null || strDeviceName.length() == 0){
	                        gLogger.putt("Handler.HandleMessage:MSG_CONNECTION_STATUS[%s] Null name \n", strAddr);
	                        strDeviceName = strAddr;
	                    }

	                    String strState = SioDevice.getStateString(connectStatus);	                        
	                    
	                    updateStatusNotification(
	                    	R.drawable.icon_status,
	                    	getString(R.string.app_name),
	                    	String.format("%s: %s", strDeviceName, strState),
	                        System.currentTimeMillis()
	                    );

	                	// Any state other than connected (3) clears the engine's name and address
	                	// for this device id.
	                	if (msg.arg1 != 3){
	                		m_MgapEngine.setConnectedDevice(iDeviceID, "");
	                		m_MgapEngine.setConnectedDeviceAddr(iDeviceID, "");
	                	}
	                    
	                    switch (msg.arg1) {
	                    case 0:
	                        gLogger.putt("Connection is STATE_NONE\n");
	                        break;
	                        
	                    case 1:
	                        gLogger.putt("Connection is FAIL\n");
	                        break;
	                        
	                    case 2:
	                        gLogger.putt("state changed to CONNECTING\n");
	                        break;
	                        
	                    case 3:
	                    	m_Cal = Calendar.getInstance();

	                    	int iCurDate = m_Cal.get(Calendar.DATE);
	                    	// Active profiles are checked at most once per day-of-month value, on
	                    	// the first connection whose day differs from the stored one.
	                    	if (m_iLastConnectionDate != iCurDate){
		                    	// first connection of the day - check the active profiles
		                    	if (m_MgapEngine != null && m_bUseMgap){
		                    		checkActiveProfiles();
		                    	}
	                    		m_iLastConnectionDate = iCurDate;
	                    	}
	                    	
	                    	m_MgapEngine.setConnectedDeviceAddr(iDeviceID, strAddr);
	                    	m_MgapEngine.setConnectedDevice(iDeviceID, strDeviceName);

	                        // The scan counter resets on every connection, and the connect event
	                        // fires only with MGAP on. Preferences are saved so the last
	                        // connection date survives a restart.
	                        if (m_MgapEngine != null){
	                         	m_MgapEngine.resetScanCounter();
	                         	if (m_bUseMgap){
	                         		m_MgapEngine.startConnectEvent();
	                        	}
	                        }
	                        savePreferences();
	                        break;

	                    case 4:
	                    	gLogger.putt("State: connection is LOST\n");
	                        Toast.makeText(getApplicationContext(), "Connection to " + strDeviceName + " lost",
	                                Toast.LENGTH_LONG).show();
	                        break;
	                    }

	                    // Every status report for a known device clears the expected-disconnect
	                    // flag.
	                    expectedBtDisconnect = false;
	                }
	                break;
		        }
		        
		        default:
		        	break;
	    		}
			}
	    };

		mMessenger = new Messenger(handler);
		mNFCService = null;
		taskShowSingleRead = null;
		timerShowSingleRead = null;
		cntKeyLong = 0;
		taskCustomKeyLongPress = null;
		timerCustomKeyLongPress = null;
		bShortPressBuiltIn = true;
    }
}
