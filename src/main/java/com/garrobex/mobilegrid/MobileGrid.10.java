package com.garrobex.mobilegrid;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.settings.CloudPreferenceActivity;
import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;
import com.garrobex.mobilegrid.utils.GridLogger;
import com.garrobex.mobilegrid.utils.GridLoggerSinglton;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

/**
 * Main grid activity. It holds up to three grids: m_Grid is the one on screen, and m_Grid1 and
 * m_Grid2 are addressed by slot numbers 0 and 1. It also runs uploads, item lookup and the
 * attendee database.
 */
public class MobileGrid extends RootActivity
							implements LocationListener, Camera.PictureCallback,
							NavigationView.OnNavigationItemSelectedListener, CheckPermissions.iCheckPermission, MoveFiles.iMoveFiles {
	public static Logger gLogger = LoggerSinglton.getInstance();
	public static GridLogger gridLogger = GridLoggerSinglton.getInstance();		

	
	iSdmHandler sdmHandler;

	SearchableList<SioDevice> mConnectedDevices;

    int i = 2;

    
    Context mContext;

    private MGListContainer m_GridContainer;
    boolean m_bClearDataFilterOnUpload;
    StorageHeader m_storageHeader = null;
    String[] dbHeader = null;
    int iDescription = -1;
    int iCheckin = -1;
    int iUPC = -1;
    int m_iLastUploadedRow;
    int m_iGridSlot;
    int m_iSeqNum;
    MaterialAlertDialogBuilder builder;
    String m_strScannerSN;
    Boolean grid_update_pending;
    Boolean isl_upload_pending;
    Boolean grid_column_autosize;
    Boolean m_bUseGlobalGrid;
    Boolean m_bClearOnUpload;
    GridMagic m_Grid;
    private GridMagic m_Grid1;
    private GridMagic m_Grid2;
    String strItemDBFile;
    String strUPCField;
    String strDescField;
    String strTicketDBFile;
    String strTicketUPCField;
    String strTicketNameField;
    String strCheckingField;
    String strUploadMode;
    String strCustomerId;
    String m_strGridGroupId;
    Boolean bEnableOIH;
    Boolean bEnableTicket;
    Boolean m_bUseMgap;

	/**
	 * Only acts when at least one device is connected and the address matches one of them.
	 * Non-Scanfob devices get a toast and are never reconfigured. A nonzero result from
	 * reconfigScanner is treated as an SDM error code.
	 */
	private void doConfigureScanner(String selectedAddress) {
    	if(mConnectedDevices.size()>0){
            SioDevice device = mConnectedDevices.get(selectedAddress);
            if(device!=null){
            	if(!ScannerHandler.isDeviceScanfob(device.getDeviceName())){
            		Toast toast = Toast.makeText(getApplicationContext(), "This option is only available for Scanfob devices", Toast.LENGTH_LONG);
            		toast.show();
            		return;
            	}            	
            	int err = sdmHandler.reconfigScanner(selectedAddress);
            	if(err!=0)
            		showAlertError("ConfigScanner", SdmError.getErrorString(err));
            	
	        }
    	}

		
	}

	void test(){
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    	builder.setView(new ColorView(this, Color.GREEN));
    	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {				 

			        
			    }
			});
    
		AlertDialog dlg = builder.create();
		
		dlg.show();

	}
	public class ColorView extends View{
		int color;
		
		public ColorView(Context context, int color){
			super(context);
			
			this.color = color;
		}
		
		@Override
	    protected void onDraw(Canvas canvas) {
	      canvas.drawColor(this.color);
	    }	
	}
	protected void askForExit(){
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    	builder.setTitle("Cloud-In-Hand Mobile Grid");
    	builder.setMessage("Do you want to quit Cloud-In-Hand Mobile Grid?");
    	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {				 

				releaseResource();
			        
			    }
			});
    	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// Do nothing
    		}
    	});  
    
		AlertDialog dlg = builder.create();
		
		dlg.show();

	}

	
	/**
	 * Asks whether to upload or discard the current slot's grid. Upload marks grid_update_pending
	 * before starting a full, non-partial upload.
	 */
	protected void askForUploadGrid(final String msg){
		gLogger.putt("askForUploadGrid\n");
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    	builder.setTitle("Cloud-In-Hand Mobile Grid");
    	builder.setMessage(msg);
    	builder.setPositiveButton("Upload", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 
				 grid_update_pending = true;
				 
				 doUpload(false, m_iGridSlot);
				 

			    }
			});
    	builder.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// The grid is saved with mode 7 before it is cleared, so the discarded data is
    			// still stored. Afterwards the header is rebuilt and one empty row is added,
    			// leaving the grid ready for input.
    			gLogger.putt("tapped discard\n");
    			saveCurrentGrid(7, m_iGridSlot,m_strGridGroupId);

            	clearGrid();
            	updateGridHeader(m_iGridSlot);

            	setupHiddenColumns(m_Grid);
            	
            	m_Grid.addRow();
            	
            	gLogger.putt("discarded\n");
    		
    		}
    	});  
    
		AlertDialog dlg = builder.create();
		
		dlg.show();
	}

	private void clearGrid(){
		gLogger.putt("MobileGrid.clearGrid\n");
		m_Grid.clearGrid();
		
		gLogger.putt("grid cleared\n");

	}
	
	/**
	 * The browser is opened on a fixed download link. If no activity can handle ACTION_VIEW, only
	 * a toast is shown.
	 */
	protected void askForDownloadCameraApp(){
		gLogger.putt("askForDownloadCameraApp\n");
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    	builder.setTitle("Cloud-In-Hand Mobile Grid");
    	final String msg = "Market app not found on this device\nDo you want to download scanner app directly using the browser app?";
    	builder.setMessage(msg);
    	builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 
				// Need to download 
					

		        Uri uri = Uri.parse("http://zxing.googlecode.com/files/BarcodeScanner4.31.apk");

		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		        try
		        {
		            startActivity(intent);
		        }
		        catch (ActivityNotFoundException e) 
		        {
		            Toast.makeText(getApplicationContext(), "Note: Default browser not found!", Toast.LENGTH_LONG).show();   
		      }
			        
			    }
			});
    	builder.setNegativeButton("Discard", null); 
    
		AlertDialog dlg = builder.create();
		
		dlg.show();
	}	


	
	/**
	 * Slot mapping here: -1 is m_Grid, 0 is m_Grid1, and any other value is m_Grid2. doUploadGrid
	 * maps slots differently.
	 */
	private void updateGridHeader(int grid_slot) {
		gLogger.putt("updateGridHeader\n");
		GridMagic grid;
		if(grid_slot==-1)
			grid = m_Grid;
		else if(grid_slot==0)
			grid = m_Grid1;
		else 
			grid = m_Grid2;
		
		grid.resetHeader();
		int columns = getColumnNumber();
		gLogger.putt("columns: %d\n", columns);
		grid.setColCount(columns);
		 
		grid.setColumnsAutosize(grid_column_autosize);
			
		// Column 0 is always the row number "N". Storage header columns are shifted by one, so
		// header i goes into grid column i+1. The column count from getColumnNumber must allow for
		// that extra column.
		grid.setHeader(0,"N");	

		
		if(m_storageHeader!=null){
			for(int i=0; i<m_storageHeader.headers.size(); i++){
				grid.setHeader(i+1,m_storageHeader.getColumnName(i));
			}
		}
		if(m_bUseGlobalGrid)
			grid.updatePersistentDataHeader();

		// Only the grid for the active slot is redrawn. Other slots get their new header without a
		// refresh.
		if(grid_slot==m_iGridSlot)
			grid.refresh();
	}	
	 

    
    
    SQLiteHelper sqlHelper = null; 
    SQLiteHelper sqlHelperTicket = null;
    MgapEngine m_MgapEngine = null;
    GridUploadEngine m_GridEngine = null; 
    
    //OIH
	protected void updateOIHDB(){
		if(bEnableOIH){
			if(sqlHelper == null){
				sqlHelper = new SQLiteHelper(MobileGridApp.DB_PATH+"/"+strItemDBFile,  false, true);
			}
			
			// The database is closed before it is opened, so every call reloads it. This also
			// picks up a changed strItemDBFile path.
			sqlHelper.closeDB();
			if (sqlHelper.openDB(MobileGridApp.DB_PATH+"/"+strItemDBFile, true)) {
				//read column names
				dbHeader = sqlHelper.getHeader("mainFTS");
				
				// This uses an exact, case-sensitive match and stops at the first hit.
				// getItemDescription matches without regard to case. If nothing matches,
				// iDescription keeps its old value.
				for (int i=0; i<dbHeader.length; i++)
					if (dbHeader[i].equals(strDescField)) {
						this.iDescription = i;
						break;
					}

			} 
			else 
				Toast.makeText(getApplicationContext(), "Can't open database: "+ strItemDBFile, Toast.LENGTH_LONG).show();
		}
	}
	
		/**
		 * Columns are matched with contains(). A header name that is a substring of the configured
		 * field name counts as a match, and a later match overwrites an earlier one. When a column
		 * matches the check-in field, the UPC test is skipped for that column.
		 */
		protected void updateTicketDB(){
		if(bEnableTicket){
			gLogger.putt("MobileGrid.updateTicketDB\n");
			gLogger.putt("ticket check-in field name: %s\n", strCheckingField);
			gLogger.putt("ticket check-in field pos: %d\n", iCheckin);
			if(sqlHelperTicket == null){
				sqlHelperTicket = new SQLiteHelper(MobileGridApp.DB_PATH+"/"+strTicketDBFile,  false, true);

			}
			else if(!sqlHelperTicket.isOpened())
				sqlHelperTicket.openDB(MobileGridApp.DB_PATH+"/"+strTicketDBFile, true);
				
			if (sqlHelperTicket.isOpened()) {
				//read column names
				dbHeader = sqlHelperTicket.getHeader("mainFTS");
				if(dbHeader!=null){
					for (int i=0; i<dbHeader.length; i++)
						if (strCheckingField.contains(dbHeader[i])){
							gLogger.putt("check-in field detected at pos: %d\n", i);
							this.iCheckin = i;							
						}				
						else if (strTicketUPCField.contains(dbHeader[i])){
							gLogger.putt("UPC field detected at pos: %d\n", i);
							this.iUPC = i;
						}
				}
				
				else{
					// A missing header turns off attendee check-in for good. The database file
					// name is cleared and the preferences are saved, so the setting persists
					// across restarts.
					Toast.makeText(getApplicationContext(), "Attendee database is broken. Attendee Check-in would be disabled", Toast.LENGTH_LONG).show();
					bEnableTicket = false;
					sqlHelperTicket.closeDB();
					strTicketDBFile = "";
					savePreferences();

				}
				
			} 
			else 
				Toast.makeText(getApplicationContext(), "Can't open database: "+ strTicketDBFile, Toast.LENGTH_LONG).show();				
		}


	}


	/**
	 * The description column is looked up lazily if updateOIHDB did not set it. Returns "" when no
	 * column matches. In that case iDescription stays -1 and the search runs again on the next
	 * call.
	 */
	protected String getItemDescription(String[]item){
		if(iDescription == -1 && bEnableOIH){
			int i = 0;
			for (i=0;i<dbHeader.length; i++)
				if (strDescField.equalsIgnoreCase(dbHeader[i])){
					iDescription = i;
					return item[iDescription];
				}
			
			return "";

		}
		else
			return item[iDescription];
		

	}
	/**
	 * Returns 0 both when the UPC field is column 0 and when it is not found at all. Callers
	 * cannot tell these two cases apart.
	 */
	private int detectUPCColumn(){
		int i = 0;
		for (i=0;i<dbHeader.length; i++)
			if (strUPCField.equalsIgnoreCase(dbHeader[i])){
				return i;
			}
		
		return 0;

	}	
	
	/**
	 * Same lazy lookup as getItemDescription, but it uses contains() to match the way
	 * updateTicketDB does.
	 */
	protected String getItemCheckin(String[]item){
		gLogger.putt("getItemCheckin\n");
		if(iCheckin == -1 && bEnableTicket){
			int i = 0;
			for (i=0;i<dbHeader.length; i++)
				if (strCheckingField.contains(dbHeader[i])){
					gLogger.putt("check-in field detected at pos %d\n", i);
					iCheckin = i;
					return item[iCheckin];
				}
			
			return "";

		}
		else
			return item[iCheckin];
		

	}
	
	private void showISLOptions() {
		Intent intent = new Intent(mContext, CloudPreferenceActivity.class);
		// Request code 8 returns from the cloud settings screen. isl_upload_pending tells the
		// result handler to resume the upload.
		startActivityForResult(intent, 8);

	}	
	
	/**
	 * The data filter is cleared before any upload path runs. If the MGAP profile has event 5
	 * assigned, that event takes over the upload completely. In that case neither the attendance
	 * upload nor the grid upload runs.
	 */
	protected void doUpload(boolean bUploadPartial, int slot){
		if(m_bClearDataFilterOnUpload)
			sdmHandler.clearDataInDataFilterEngine();
		if(m_MgapEngine!=null && m_bUseMgap && m_MgapEngine.isProfileAssignToEvent(5)){
			gLogger.putt("use GIH-UPLOAD event for upload\n");
			m_MgapEngine.startGihUploadEvent();
		}
		else{
			gLogger.putt("doUpload\n");
	    	if(bEnableTicket && strUploadMode.contains("Attendance")){
	    		doUploadCheckedIn(bUploadPartial);
	    	}
	    	else{
	    		doUploadPresent(bUploadPartial, slot);
	    	}
		}
	}   

	private void doUploadPresent(boolean bUploadPartial, final int iGridSlot){
		gLogger.putt("doUploadPresent. iGridSlot=%d\n", iGridSlot);
		// A full upload resets the MGAP scan counter and sets upload_done. A partial upload leaves
		// MGAP state alone.
		if(m_MgapEngine!=null && !bUploadPartial){
			gLogger.putt("try to stop MGAP upload engine\n");
			m_MgapEngine.resetScanCounter();
			m_MgapEngine.setVariable("upload_done", "true");
		}
		gLogger.putt("check isl settings\n");
		// Both the decrypted login and the decrypted password must be non-empty. Otherwise the
		// user is sent to account settings.
		if(!CloudPreferenceFragment.getDecryptedUserLogin(this).equals("")
				&& !CloudPreferenceFragment.getDecryptedUserPW(this).equals("")){
			if(bUploadPartial){
				gLogger.putt("rows in grid: %d\n", m_Grid.getRowCount());
				gLogger.putt("last uploaded row: %d\n", m_iLastUploadedRow);
				// Only rows added since the last partial upload are sent. Example: with 10 rows
				// and m_iLastUploadedRow 6, four rows (7 to 10) are copied to a list named
				// "<list>_7-10".
				int rowsForUpload = m_Grid.getRowCount() - m_iLastUploadedRow;
				gLogger.putt("rows for upload: %d\n", rowsForUpload);
				gridLogger.putt("rows for upload: %d\n", rowsForUpload);
				if(rowsForUpload>0){
					String listName = String.format("%s_%d-%d", m_Grid.getCurrentListname(),
							m_iLastUploadedRow+1, m_iLastUploadedRow+rowsForUpload);
					if(m_Grid.copyRows(m_iLastUploadedRow+1, rowsForUpload, listName)){
						boolean islPersistentData = m_MgapEngine.getIslPersistentData();
						m_GridContainer.addGrid(listName, 2, rowsForUpload, strCustomerId, m_iGridSlot, m_strGridGroupId,
								islPersistentData, 0);
						// Advanced only after copyRows succeeds. A failed copy leaves the same
						// rows to be sent next time.
						m_iLastUploadedRow = m_Grid.getRowCount();
						// The upload engine's database is reloaded so it sees the grid just added
						// before uploading starts.
						if(m_GridEngine.isDatabasLoaded())
							m_GridEngine.reloadDatabase();
						m_GridEngine.doStartUploading(this, CloudPreferenceFragment.getDecryptedUserLogin(this),
								CloudPreferenceFragment.getDecryptedUserPW(this), m_strScannerSN, m_iSeqNum);
					}
				}
				else{
					gLogger.putt("not new data for CIH\n");
					gridLogger.putt("not new data for CIH\n");
				}
			}
			else{
				gLogger.putt("need to upload all grid\n");
				if(m_bUseGlobalGrid){
					gLogger.putt("use global grid\n");
					MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
					builder.setTitle("Cloud-In-Hand Mobile Grid");
					builder.setMessage("Do you want to upload Grid or Whole DB?");
					builder.setPositiveButton("Grid", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doUploadGrid(iGridSlot);
						}
					});
					builder.setNegativeButton("Whole DB", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doUploadWholeDB();
						}
					});

					AlertDialog dlg = builder.create();

					dlg.show();
				}
				else
					doUploadGrid(iGridSlot);
			}
			// Returning here keeps the missing-account dialog below for the no-credentials case
			// only.
			return;
		}
		gLogger.putt("ISL info is not filled\n");
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setTitle("Cloud-In-Hand Mobile Grid");
		builder.setMessage("Please enter cloud-in-hand.com account information first.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isl_upload_pending = true;
				showISLOptions();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
		});

		AlertDialog dlg = builder.create();

		dlg.show();
	}

	private void doUploadWholeDB(){
		gLogger.putt("doUploadWholeDB\n");
		m_GridEngine.doStartUploadingDB(this, "global_grid", CloudPreferenceFragment.getDecryptedUserLogin(this),
				CloudPreferenceFragment.getDecryptedUserPW(this), m_strScannerSN, m_iSeqNum);
	}

	/**
	 * Slot mapping here: 1 is m_Grid2, 0 is m_Grid1, and anything else, including -1, is m_Grid.
	 */
	private void doUploadGrid(int slot){
		gLogger.putt("do upload grid and start new grid(iGridSlot=%d)\n", slot);
		GridMagic grid;
		if(slot==1)
			grid = m_Grid2;
		else if(slot==0)
			grid = m_Grid1;
		else
			grid = m_Grid;

		if(!grid.isGridEmpty()){
			// Slot -1 saves slot 0, and saves slot 1 only when m_Grid2 exists and holds data. Both
			// are saved with mode 2.
			if(slot==-1){
				saveCurrentGrid(2, 0, m_strGridGroupId);
				if(m_Grid2!=null && !m_Grid2.isGridEmpty())
					saveCurrentGrid(2, 1, m_strGridGroupId);
			}
			else
				saveCurrentGrid(2, slot, m_strGridGroupId);
			if(m_bClearOnUpload)
				doNewGrid();
		}
		else{
			gLogger.putt("doUpload - no data in grid.\n");
			Toast.makeText(this, "No data in grid.", Toast.LENGTH_SHORT).show();
		}
		// Uploading starts even when the grid was empty. This sends whatever was already stored.
		if(m_GridEngine.isDatabasLoaded())
			m_GridEngine.reloadDatabase();
		m_GridEngine.doStartUploading(this, CloudPreferenceFragment.getDecryptedUserLogin(this),
				CloudPreferenceFragment.getDecryptedUserPW(this), m_strScannerSN, m_iSeqNum);
	}

	/**
	 * Uploads the records that were not scanned. They are written to a separate file, "absent_"
	 * plus the ticket database name, and that file may be deleted after upload.
	 */
	private void doUploadCheckedIn(boolean bUploadPartial) {
		gLogger.putt("MobileGrid.doUploadCheckedIn\n");
		String output_filename = MobileGridApp.DB_PATH + "/" + "absent_" +strTicketDBFile;
		if(makeNonScannedDb(output_filename))
			doUploadDb(output_filename, null, true);
		else{
			gLogger.putt("No absent records\n");
			
			Toast.makeText(this, "No absent records", Toast.LENGTH_LONG).show();
		}

		
	}
	/**
	 * Request code 33. title is passed as "isl_version" and may be null.
	 */
	private void doUploadDb(String dbName, String title, boolean allowDelete){
		gLogger.putt("MobileGrid.doUploadDb: %s\n", dbName);
		Intent intent = new Intent(this, iScanListUploadDatabaseActivity.class);
		Bundle extras = new Bundle();
		extras.putString("file_name", dbName);
		extras.putString("isl_version", title);
		extras.putBoolean("remove_uploaded_file", allowDelete);
		intent.putExtras(extras);
		startActivityForResult(intent, 33);
		
		
	}	

	protected void doFindItem(){
		gLogger.putt("MobileGrid.doFindItem\n");
	 	// The item database is closed before FindItemActivity starts, so that activity gets the
	 	// file to itself. updateOIHDB opens it again later.
	 	if(sqlHelper!=null && sqlHelper.isOpened())
    		sqlHelper.closeDB();
		
		Intent intent = new Intent(this, FindItemActivity.class);
		if(m_bUseMgap){
			//verify event container
			
			if(m_MgapEngine.isProfileAssignToEvent(9)) {
				m_MgapEngine.putData("", null, 9, -1, -1);				
				return;
			}

			intent.putExtra("com.garrobex.mobilegrid.db_name", m_MgapEngine.getSearchDb());
			intent.putExtra("com.garrobex.mobilegrid.db_table", m_MgapEngine.getSearchTable());
			// The MGAP search field list must have at least two entries.
			intent.putExtra("com.garrobex.mobilegrid.field1_name", m_MgapEngine.getSearchFields()[0]);
			intent.putExtra("com.garrobex.mobilegrid.field2_name", m_MgapEngine.getSearchFields()[1]);
		}
		else if(bEnableOIH){
			intent.putExtra("com.garrobex.mobilegrid.db_name", strItemDBFile);
			intent.putExtra("com.garrobex.mobilegrid.db_table", "mainFTS");
			intent.putExtra("com.garrobex.mobilegrid.field1_name", strUPCField);
			intent.putExtra("com.garrobex.mobilegrid.field2_name", strDescField);
		}	
		else if(bEnableTicket){
			intent.putExtra("com.garrobex.mobilegrid.db_name", strTicketDBFile);
			intent.putExtra("com.garrobex.mobilegrid.db_table", "mainFTS");
			intent.putExtra("com.garrobex.mobilegrid.field1_name", strTicketUPCField);
			intent.putExtra("com.garrobex.mobilegrid.field2_name", strTicketNameField);
		}
		
		// Request code 14. When MGAP, OIH and ticket are all off, the activity starts with no
		// database extras.
		startActivityForResult(intent, 14);
		
		
	}
    
}
