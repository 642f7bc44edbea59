/*
 * Lets the user pick a local .sql item database from MobileGridApp.DB_PATH, choose which columns
 * of its mainFTS table act as UPC, description and item id, and set the lookup, audit, quantity,
 * location and timestamp flags. Settings go to the default SharedPreferences and a serialized
 * StorageHeader whenever the activity pauses or is destroyed. Server downloads run as a chain of
 * iScanListGetDatabaseActivity calls (list, get file, acknowledge) that all return through
 * onActivityResult with request code 10, stepping through islFiles with the shared cursor
 * m_iIslFilePos. The shared sqlHelper is reopened whenever the selected database changes. On
 * leaving, doExit rebuilds or checks the grid column list and may hold the user in a confirmation
 * dialog that ends the activity with RESULT_OK.
 */
package com.garrobex.mobilegrid;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrobex.mobilegrid.settings.CloudPreferenceActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetOihOptionsActivity extends MainBroadcastActivity implements AdapterView.OnItemSelectedListener
{	
	/**
	 * Created anew on each press of the Download Images button.
	 */
	DownloadImagesTask m_DownloadTask = null;
	
	// The DB interface
	SQLiteHelper sqlHelper = null;
	
	/**
	 * Server file list parsed from the command 1 reply; later download and acknowledge steps read
	 * the entry at m_iIslFilePos.
	 */
	List<ISLFile> islFiles = null;
	/**
	 * Cursor into islFiles, shared by getNextDownloadFile and the command 3 and 4 result handlers;
	 * it is reset to 0 for each new list.
	 */
	int m_iIslFilePos = 0;
	
	// Data mapping fields
	public static final String ISLMAP_ITEMID = "ItemID";
	public static final String ISLMAP_DESCRIPTION = "Description";
	public static final String ISLMAP_CHECKIN = "Check-In";
	public static final String ISLMAP_NAME = "Name";
	/**
	 * Both the "Scan-Code" and "UPC" mapping keys set the UPC field in getMappingFromDatabase.
	 */
	public static final String ISLMAP_UPC1 = "Scan-Code";
	public static final String ISLMAP_UPC = "UPC";
	public static final String ISLMAP_ITEM_MAP_IMAGE = "Image";

	
	// Error messages
	private static final String ISLERROR_INVALID_USERNAME = "Error: Invalid username or password";
	
	
	// Local items
	String[] lstDBFiles = null;
	/**
	 * Column names of the selected database's mainFTS table; all three field spinners use this
	 * array, so their positions index it, and null means the table was not found.
	 */
	String[] lstDBFieldUPC = null;
	String[] lstDBFieldDesc = null;
	private Spinner spnItemDB = null;
	private Spinner spnItemFieldUPC = null;
	private Spinner spnItemFieldDesc = null;
	private Spinner spnItemFieldItemId = null;
	CheckBox ckbOIHEnable = null;
	CheckBox ckbAuditOrAddMode = null;
	CheckBox ckbIncludeLocation = null;
	CheckBox ckbIncludeTimestamp = null;
	CheckBox ckbQtyPrompt = null;
	LinearLayout llItemIdLayout = null;
	String strItemDBFile = "";
	String strUPCField = "";
	String strDescField = "";
	String strItemIdField = "";
	String m_strImageField = "";
	/**
	 * Grid column names written to the StorageHeader by savePreferences; it starts from the stored
	 * visible columns and is rebuilt in doExit or askForUpdateGrid.
	 */
	String[] straTempHeader = null;

	boolean bEnableAutoUpdate = false;
	boolean bEnableOIH = false;
	/**
	 * The *Old flags keep the values read by loadPreferences, so doExit can tell whether the user
	 * changed them.
	 */
	boolean bEnableOIHOld = false;
	boolean bAuditOrAddMode = false;
	boolean bAuditOrAddModeOld = false;
	boolean bQtyPrompt = true;
	boolean bIncludeLocation = false;
	boolean bIncludeLocationOld = false;
	boolean bIncludeTimestamp = false;
	boolean bIncludeTimestampOld = false;
	private StorageHeader m_storageHeader = new StorageHeader();
		
	/**
	 * Asks for the server file list (command 1, forced download); the reply arrives in
	 * onActivityResult under request code 10 and starts the download chain.
	 */
	protected void doGetFilelist()
	{
		Intent intent = new Intent(getApplicationContext(), iScanListGetDatabaseActivity.class);
		Bundle b = new Bundle();
		b.clear();
		b.putInt("command", 1); // get file list
		b.putInt("force_download", 1);
		intent.putExtras(b);
		startActivityForResult(intent, 10);
	}
	
	/**
	 * Returns the names of the .sql files in strPath without the extension, or null when File.list
	 * fails, for example because the path is not a directory.
	 */
	protected String[] getFileList(String strPath)
	{
		class OnlySQLFilter implements FilenameFilter {
		    public boolean accept(File dir, String name) {
		        // The extension test is case-insensitive.
		        if(name.toLowerCase().endsWith(".sql")){
		            return true;
		        } else {
		            return false;
		        }
		    }
		}
		
    	File pathIn = new File(strPath);
    	String[] lstDBFiles = pathIn.list(new OnlySQLFilter());
    	if(lstDBFiles != null) removeExtention(lstDBFiles);
		return lstDBFiles;
	}

	/**
	 * Strips ".sql" in place, so the array passed in is changed.
	 */
	private void removeExtention(String[] names) {
		for(int i = 0 ; i < names.length ; i++)
			names[i] = names[i].replace(".sql", "");
	}
	
	/**
	 * Returns true only when the local copy can be kept: it exists, its length equals the server
	 * size, the server change type is not 2, and the server modification time is not later than
	 * the local lastModified. For example, sizes 1024 and 1024 with type 1 still give false when
	 * the server time in milliseconds is greater than the local one.
	 */
	private boolean checkFile(ISLFile file)
	{
		MobileGrid.gLogger.putt("checkFile: %s\n", file.getFilename());
		boolean bFileOk = false;
		MobileGrid.gLogger.putt("length: %d\n", file.getFilesize());
		MobileGrid.gLogger.putt("DB type: %d\n", file.getChanges());
		MobileGrid.gLogger.putt("modification date: %s\n", file.getModificationDate());
		
		File localFile = new File(MobileGridApp.DB_PATH, file.getFilename());
		long fLength = localFile.length();
		// File.length() returns 0 for a missing file, so the exists() test keeps a zero-size
		// server entry from matching a missing local file.
		bFileOk = localFile.exists() && fLength == file.getFilesize();
		
		if(bFileOk && file.getChanges() == 2) //a new DB on server has to be downloaded anyway
			bFileOk = false;

		if(!bFileOk)
		{
			if (!localFile.exists())
				MobileGrid.gLogger.putt("file not found\n");
			else if (fLength != file.getFilesize())
				MobileGrid.gLogger.putt("file length is different\n");
			else if (file.getChanges() == 2)
				MobileGrid.gLogger.putt("This is new DB on server and need to download it anyway\n");
			
			MobileGrid.gLogger.putt("length on FS: %d\n", fLength);
		}
		else //check if file on server is newer
		{
			// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] form and throws
			// IllegalArgumentException otherwise; it reads the time in the default time zone, and
			// the result is compared with lastModified in epoch milliseconds.
			Timestamp tsIsl = Timestamp.valueOf(file.getModificationDate());
			long tsLocal = localFile.lastModified();
			if(tsIsl.getTime() > tsLocal)
			{
				MobileGrid.gLogger.putt("file on ISL is newer, download it anyway\n");
				bFileOk = false;
			}
		}
		
		return bFileOk;
	}
	
	/**
	 * Moves m_iIslFilePos forward from where it stands, past files that checkFile accepts, and
	 * leaves it on the returned file so the result handlers act on that entry; it returns null
	 * once the cursor reaches islFiles.size().
	 */
	private ISLFile getNextDownloadFile()
	{
		for(;m_iIslFilePos<islFiles.size(); m_iIslFilePos++)
		{
			if(!checkFile(islFiles.get(m_iIslFilePos)))
				return islFiles.get(m_iIslFilePos);
		}
		return null;
	}
	
	/**
	 * Requests one file (command 3) with its change type as db_type; success comes back as command
	 * 3 under request code 10, which triggers doSendAck.
	 */
	protected void doGetFile(ISLFile islFile)
	{
		Intent intent = new Intent(getApplicationContext(), iScanListGetDatabaseActivity.class);
		Bundle b = new Bundle();
		b.clear();
		b.putInt("command", 3); // get file
		b.putString("filename", islFile.getFilename());
		b.putInt("db_type", islFile.getChanges());
		intent.putExtras(b);
		startActivityForResult(intent, 10);
	}
	
	/**
	 * Acknowledges a downloaded file (command 4); the reply moves the chain on to the next file or
	 * ends it.
	 */
	protected void doSendAck(ISLFile islFile)
	{
		Intent intent = new Intent(getApplicationContext(), iScanListGetDatabaseActivity.class);
		Bundle b = new Bundle();
		b.clear();
		b.putInt("command", 4); // send ack
		b.putString("filename", islFile.getFilename());
		b.putInt("db_type", islFile.getChanges());
		intent.putExtras(b);
		startActivityForResult(intent, 10);
	}
	
	/**
	 * Closes and reopens sqlHelper on the chosen file, so getMappingFromDatabase and
	 * updateFieldControls then work on it, and stores its mainFTS column names in lstDBFieldUPC.
	 * Returns false and sets the list to null when the table has no header.
	 */
	protected boolean updateDatabaseControls(String strOIHDBName)
	{
		boolean bDatabaseContainTable = true;
		MobileGrid.gLogger.putt("updateDatabaseControls for DB: %s\n", strOIHDBName);
		
		//reopen database and read its field list
		sqlHelper.closeDB();
        sqlHelper.openDB(MobileGridApp.DB_PATH + "/" + strOIHDBName, true);
        String[] straHeader = sqlHelper.getHeader("mainFTS");
        
        if(straHeader != null) {
        	lstDBFieldUPC = straHeader;
        }
        else {
        	lstDBFieldUPC = null;
        	bDatabaseContainTable = false;
        }
		
		return bDatabaseContainTable;
	}
	

	/**
	 * Opens strItemDBFile if the helper is closed, then binds the column list to the three field
	 * spinners and, when bInitSelection is set, selects the stored field names that exist. Returns
	 * false if the database cannot be opened or there are no columns.
	 */
	protected boolean updateFieldControls(boolean bInitSelection)
	{
		boolean bRC = true;
		
		if(!sqlHelper.isOpened()) sqlHelper.openDB(MobileGridApp.DB_PATH + "/" + strItemDBFile, true);

        if(sqlHelper.isOpened())
    	{
        	if(lstDBFieldUPC != null)
    		{
	    		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lstDBFieldUPC);
	    		
	    		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	    		
	    		spnItemFieldUPC.setAdapter(dataAdapter);
	    		// One adapter serves all three spinners, so each lists the same columns in the
	    		// same order, and onItemSelected can read lstDBFieldUPC[position] for any of them.
	    		spnItemFieldDesc.setAdapter(dataAdapter);
	    		spnItemFieldItemId.setAdapter(dataAdapter);

	    		// Selections reported back through onItemSelected overwrite strUPCField,
	    		// strDescField and strItemIdField with the column at the chosen position.
	    		if(bInitSelection)
	    		{
		    		if(isFieldPresent(strUPCField)) spnItemFieldUPC.setSelection(dataAdapter.getPosition(strUPCField));
		    		if(isFieldPresent(strDescField)) spnItemFieldDesc.setSelection(dataAdapter.getPosition(strDescField));
		    		if (isFieldPresent(strItemIdField)) {
		    			spnItemFieldItemId.setSelection(dataAdapter.getPosition(strItemIdField));
		    		}
		    		dataAdapter.notifyDataSetChanged();
	    		}
    		}
        	else
        	{
        		//reset fields for UPC and Desc if there are no fields in DB
        		spnItemFieldUPC.setSelection(0);
        		spnItemFieldDesc.setSelection(0);
        		spnItemFieldItemId.setSelection(0);
        		bRC = false;
        	}
    	}
        else
        	bRC = false;
		
		return bRC;
	}
	
	/**
	 * INVISIBLE hides the views but keeps their layout space.
	 */
	protected void showDBControls(boolean bShow)
	{
		findViewById(R.id.txtItemDB).setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
		findViewById(R.id.spnItemDB).setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
	}
	
	protected void showFieldControls(boolean bShow)
	{
		findViewById(R.id.TextView01).setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
		findViewById(R.id.tv_bt_discover_type).setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
		findViewById(R.id.spnFieldUPC).setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
		findViewById(R.id.spnFieldDescription).setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
		findViewById(R.id.checkEnableOIH).setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
	}
	
	/**
	 * Case-insensitive match against the current mainFTS columns; it returns false when no column
	 * list is loaded.
	 */
	protected boolean isFieldPresent(String strName)
	{
		if(lstDBFieldUPC != null)
		{
			for(int i=0; i<lstDBFieldUPC.length; i++)
			{
				if(strName.equalsIgnoreCase(lstDBFieldUPC[i]))
					return true;
			}
		}
		return false;
	}

	
    /**
     * Order matters: loadPreferences must run before the SQLiteHelper is built, because the helper
     * path uses strItemDBFile.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    	super.onCreate(savedInstanceState);

        setContentView(R.layout.oih_options);

	  	setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	  	getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        
        loadPreferences();
        sqlHelper = new SQLiteHelper(MobileGridApp.DB_PATH + "/" +  strItemDBFile, false, true);
        // The deserialized header replaces the default instance, and its visible columns become
        // the starting grid header.
        m_storageHeader = (StorageHeader)StorageHeader.deserializeObject();
		straTempHeader = m_storageHeader.getVisible();

	    spnItemDB = (Spinner) findViewById(R.id.spnItemDB);
	    spnItemDB.setOnItemSelectedListener(this);
	
	    //get list of files in the folder
	    lstDBFiles = getFileList(MobileGridApp.DB_PATH);
        // The database picker is shown only when at least one .sql file exists.
        boolean bShow = (lstDBFiles != null && lstDBFiles.length > 0);
        showDBControls(bShow );
        // lstDBFieldUPC is still null at this point, so the field controls start hidden until a
        // database is selected.
        showFieldControls(lstDBFieldUPC != null);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lstDBFiles != null ? lstDBFiles : new String[0]);
        
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnItemDB.setAdapter(dataAdapter);
		// Saved names keep the ".sql" suffix and list entries do not, so the suffix is stripped
		// before the lookup; an unknown name gives -1.
		spnItemDB.setSelection(dataAdapter.getPosition(strItemDBFile.replace(".sql", "")));

	    spnItemFieldUPC = (Spinner) findViewById(R.id.spnFieldUPC);
	    spnItemFieldUPC.setOnItemSelectedListener(this);
	    // showFieldControls later switches the UPC and description spinners between VISIBLE and
	    // INVISIBLE; the item-id spinner is not among its views, so it stays GONE.
	    spnItemFieldUPC.setVisibility(View.GONE);
	    
	    spnItemFieldDesc = (Spinner) findViewById(R.id.spnFieldDescription);
	    spnItemFieldDesc.setOnItemSelectedListener(this);
	    spnItemFieldDesc.setVisibility(View.GONE);

	    spnItemFieldItemId = (Spinner) findViewById(R.id.spnFieldItemId);
	    spnItemFieldItemId.setOnItemSelectedListener(this);
	    spnItemFieldItemId.setVisibility(View.GONE);

	    // Only the OK button of askForUpdateGrid replaces this result with RESULT_OK.
	    setResult(RESULT_CANCELED);

        Button btnUpdateDb = (Button)findViewById(R.id.btnUpdateDatabases);
        btnUpdateDb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				doGetFilelist();
			}
		});
        
        Button btnDIBtn = (Button) findViewById(R.id.btnDownloadImages);
        btnDIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				doDownloadImages();
			}
		});
        
        Button btnManageDB = (Button)findViewById(R.id.btnManageDatabases);
        btnManageDB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				doManageFilelist();
			}
		});
        
        // The auto-update flag is only kept in memory and saved by savePreferences.
        final CheckBox chbEnableAutoUpdate = (CheckBox) findViewById(R.id.checkBoxAutoUpdate);
	    chbEnableAutoUpdate.setChecked(bEnableAutoUpdate);
	    chbEnableAutoUpdate.setOnClickListener(new View.OnClickListener()
	    {
            @Override
            public void onClick(View arg0)
            {
            	bEnableAutoUpdate = chbEnableAutoUpdate.isChecked();
            }
        });

	    // Lookup mode and audit/add mode exclude each other: checking one clears the other.
	    // setChecked does not fire an OnClickListener, so the two listeners do not call each
	    // other.
	    ckbOIHEnable = (CheckBox) findViewById(R.id.checkEnableOIH);
	    ckbOIHEnable.setOnClickListener(new View.OnClickListener()
	    {
            @Override
            public void onClick(View arg0)
            {
            	bEnableOIH = ckbOIHEnable.isChecked();

            	if(bEnableOIH){
            		bAuditOrAddMode = false;
            		ckbAuditOrAddMode.setChecked(bAuditOrAddMode);
            	}
            }
        });
	    ckbOIHEnable.setChecked(bEnableOIH);

	    ckbAuditOrAddMode = (CheckBox) findViewById(R.id.checkAuditOrAddMode);
		ckbAuditOrAddMode.setOnClickListener(new View.OnClickListener()
	    {
            @Override
            public void onClick(View arg0)
            {
            	bAuditOrAddMode = ckbAuditOrAddMode.isChecked();

            	if(bAuditOrAddMode){
            		bEnableOIH = false;
            		ckbOIHEnable.setChecked(bEnableOIH);
            	}
            }
        });
		ckbAuditOrAddMode.setChecked(bAuditOrAddMode);

	    ckbQtyPrompt = (CheckBox) findViewById(R.id.checkQtyPrompt);
		ckbQtyPrompt.setOnClickListener(new View.OnClickListener()
	    {
            @Override
            public void onClick(View arg0)
            {
            	bQtyPrompt = ckbQtyPrompt.isChecked();
            }
        });
		ckbQtyPrompt.setChecked(bQtyPrompt);

		ckbIncludeLocation = (CheckBox) findViewById(R.id.checkUseGPS);
		ckbIncludeLocation.setOnClickListener(new View.OnClickListener()
	    {
            @Override
            public void onClick(View arg0)
            {
            	bIncludeLocation = ckbIncludeLocation.isChecked();
            }
        });
		ckbIncludeLocation.setChecked(bIncludeLocation);
		
		ckbIncludeTimestamp = (CheckBox) findViewById(R.id.checkUseTimestamp);
		ckbIncludeTimestamp.setOnClickListener(new View.OnClickListener()
	    {
            @Override
            public void onClick(View arg0)
            {
            	bIncludeTimestamp = ckbIncludeTimestamp.isChecked();
            }
        });
		ckbIncludeTimestamp.setChecked(bIncludeTimestamp);
		llItemIdLayout = (LinearLayout) findViewById(R.id.LinearLayout03);	
	}
    
    /**
     * Tells the spinners apart by view id. Choosing a database rebuilds the filename, reopens the
     * helper, loads the mapping and rebinds the field spinners; the field spinners just copy the
     * column at the chosen position.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
    	if (spnItemDB.getId() == parent.getId())
    	{
    		strItemDBFile = lstDBFiles[position] + ".sql";

    		MobileGrid.gLogger.putt("User selected DB: %s\n", strItemDBFile);
    		
    		if(updateDatabaseControls(strItemDBFile))
    		{
    			// The mapping is read first so the mapped column names become the initial spinner
    			// selections in updateFieldControls(true).
    			getMappingFromDatabase(strItemDBFile);
				updateFieldControls(true);
			}
    		else
    		{
    			MobileGrid.gLogger.putt("Database %s doesn't contain mainFTS table\n", strItemDBFile);
    			// Cleared so that columns mapped for the previous database are not saved or
    			// checked against this one.
    			strUPCField = "";
    			strDescField = "";
    			strItemIdField = "";

    			Toast.makeText(getApplicationContext(), "Database doesn't contain FTS table", Toast.LENGTH_LONG).show();
    		}
    		
    		// After a failed update lstDBFieldUPC is null, which hides the field controls.
    		showFieldControls(lstDBFieldUPC != null);
    	}
    	
        if (spnItemFieldUPC.getId() == parent.getId())
        {
            strUPCField = lstDBFieldUPC[position];
        }

        if (spnItemFieldDesc.getId() == parent.getId())
        {
            strDescField = lstDBFieldUPC[position];
        }

	    if (spnItemFieldItemId.getId() == parent.getId()) {
	        strItemIdField = lstDBFieldUPC[position];
	    }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}
    
    /**
     * Saves on every pause, including when a child activity such as the download or options screen
     * starts.
     */
    @Override
    public void onPause()
    {
    	savePreferences();
    	super.onPause();
    }

    /**
     * Leaves only when doExit allows it; otherwise a dialog is open and its OK button finishes the
     * activity.
     */
    @Override
    public void onBackPressed()
	{
		if (doExit())
			super.onBackPressed();
	}

	/**
	 * Returns true when the activity may close. In audit/add mode it always builds the grid header
	 * from mainFTS, opens the confirmation dialog and returns false. In lookup mode it closes the
	 * helper, compares the stored header and flags with the current choices, and asks for
	 * confirmation only if something differs. With neither mode on it returns true.
	 */
	boolean doExit()
	{
        MobileGrid.gLogger.putt("SetOihOptionsActivity doExit\n", strItemDBFile);
        if(bAuditOrAddMode){
        	MobileGrid.gLogger.putt("SetOihOptionsActivity doExit bAuditOrAddMode\n");
        	String[] header = sqlHelper.getHeader("mainFTS");
        	if(header == null){
        		Toast.makeText(getApplicationContext(), "Database doesn't have required table mainFTS", Toast.LENGTH_LONG).show();
        		return false;
        	}
        	
        	// Example: header {UPC, Desc, Price} has "Desc" second, so offset is 1; with location
        	// and timestamp on, the length is 3+1+1+1=6 and the result is {UPC, Qty, Desc, Price,
        	// Location, Timestamp}.
        	int offset = 0;
        	if(!header[1].contentEquals("Qty")){
        		offset = 1;
        		// "Qty" takes one extra slot here; each location or timestamp flag adds one slot
        		// at the end on either branch.
        		straTempHeader = new String[header.length + offset + (bIncludeLocation?1:0) + (bIncludeTimestamp?1:0)];
        		straTempHeader[1] = "Qty";
        	}
        	else
        		straTempHeader = new String[header.length + (bIncludeLocation?1:0) + (bIncludeTimestamp?1:0)];
        	
        	// The first column stays in place; the others move right by offset to leave slot 1 for
        	// "Qty".
        	straTempHeader[0] = header[0];
        	for(int i = 1; i < header.length; i++)
        		straTempHeader[i + offset] = header[i];
        	
        	if(bIncludeLocation){
        		if(bIncludeTimestamp)
        			straTempHeader[straTempHeader.length -2] = "Location";
        		else
        			straTempHeader[straTempHeader.length -1] = "Location";
        	}
        	if(bIncludeTimestamp)
        		straTempHeader[straTempHeader.length -1] = "Timestamp";

        	askForUpdateGrid();
        	return false;
        }
        
        // Only the lookup and plain exit paths close the helper; the audit path returns earlier
        // and leaves it open.
        if(sqlHelper.isOpened()) sqlHelper.closeDB();
        if(bEnableOIH)
        {
        	MobileGrid.gLogger.putt("SetOihOptionsActivity doExit bEnableOIH\n");
        	boolean bDescriptionFieldisChanged = false;
            // A stored header needs at least three columns to hold UPC, Qty and description.
            if ((straTempHeader == null || straTempHeader.length < 3)){
            	MobileGrid.gLogger.putt("SetOihOptionsActivity doExit bEnableOIH 1\n");
            	bDescriptionFieldisChanged = true;
            }
            if(strUPCField.length() > 0 ) {
            	MobileGrid.gLogger.putt("SetOihOptionsActivity doExit bEnableOIH 2\n");
            	if(straTempHeader != null) {
                	if (!straTempHeader[0].contentEquals(strUPCField)){
                		MobileGrid.gLogger.putt("SetOihOptionsActivity doExit bEnableOIH 3\n");
                		bDescriptionFieldisChanged =true;
                	}
	            }
	        }
            if(straTempHeader != null) {
            	if (straTempHeader.length < 2 || !straTempHeader[1].contentEquals("Qty")){
            		MobileGrid.gLogger.putt("SetOihOptionsActivity doExit bEnableOIH 4\n");
            		bDescriptionFieldisChanged =true;
            	}
            }
            if (strDescField.length() > 0) {
            	MobileGrid.gLogger.putt("SetOihOptionsActivity doExit bEnableOIH 5\n");
            	if(straTempHeader != null) {
            		if (straTempHeader.length < 3 || !straTempHeader[2].contentEquals(strDescField)){
	                	MobileGrid.gLogger.putt("SetOihOptionsActivity doExit bEnableOIH 6\n");
	                	bDescriptionFieldisChanged =true;
	                }
	            }
            }
            // The flag checks compare against the values captured by loadPreferences.
            if (bEnableOIHOld != bEnableOIH){
            	MobileGrid.gLogger.putt("SetOihOptionsActivity doExit bEnableOIH 7\n");
            	bDescriptionFieldisChanged =true;
            }
            
            if (bIncludeLocationOld != bIncludeLocation){
            	MobileGrid.gLogger.putt("SetOihOptionsActivity doExit bEnableOIH 8\n");
            	bDescriptionFieldisChanged =true;
            }
            
            if (bIncludeTimestampOld != bIncludeTimestamp){
            	MobileGrid.gLogger.putt("SetOihOptionsActivity doExit bEnableOIH 9\n");
            	bDescriptionFieldisChanged =true;
            }
        	
            // Any difference means the grid must be rebuilt, so the user has to confirm first and
            // the activity does not close yet.
            if(bDescriptionFieldisChanged)
            {
            	MobileGrid.gLogger.putt("SetOihOptionsActivity doExit bDescriptionFieldisChanged\n");
	        	askForUpdateGrid();
				return false;
            }	
            else MobileGrid.gLogger.putt("SetOihOptionsActivity doExit else\n");
            
        }	
        return true;
    }
    
    /**
     * Saves again on destroy, so values changed after the last pause are also kept.
     */
    @Override
    public void onDestroy()
    {
    	savePreferences();
    	super.onDestroy();
    }

    /**
     * Opens the cloud settings; request code 8 makes onActivityResult reload the preferences when
     * it returns.
     */
    protected void showIslOptions()
    {
    	Intent intent = new Intent(getApplicationContext(), CloudPreferenceActivity.class);
		startActivityForResult(intent, 8);
    }
    
	// We can receive information back from various activities
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{    
		if (requestCode == 8) // options screen
		{
			// Reloading also resets the *Old baselines that doExit compares against.
			loadPreferences();
		}
		else if (requestCode == 10) // database download
		{
	        MobileGrid.gLogger.putt("Response from iScanListGetDatabaseActivity\n");
			// Wraps the "msg" extra, or an empty string when data or the extra is missing; it
			// serves as both the parser input and the toast text.
			StringBuffer strb = new StringBuffer((data != null && data.getStringExtra("msg") != null) ? data.getStringExtra("msg") : "");
			MobileGrid.gLogger.putt("result code: %d, msg: %s\n", resultCode, strb.toString());
			
				
			// Any result other than RESULT_OK only shows the message, which ends the download
			// chain.
			if(resultCode == RESULT_OK)
			{
		        if (data != null)
				{
					int command = data.getIntExtra("command", -1);
					boolean bres = data.getBooleanExtra("status", false);
					switch(command) {
					case 1: // file list
						XMLFileListParser xmlFLParser = new XMLFileListParser();
						islFiles = xmlFLParser.parse(strb);
						if(islFiles.size() > 0)
						{
							// Each new list starts the cursor at the first file.
							m_iIslFilePos = 0;
							ISLFile islFile = getNextDownloadFile();
							if(islFile != null)
								doGetFile(islFile);
							else
	    			        {
	    			        	Toast.makeText(getApplicationContext(), "All files are up to date", Toast.LENGTH_LONG).show();
	    			        }
						}
						else
						{
							// An empty list with status false is a server error. Text containing
							// "maintenance mode" gets a dialog. The invalid-username message saves
							// the current settings, so loadPreferences keeps them, and then opens
							// the cloud settings to fix the login.
							if(!bres){
								if(strb.toString().contains("maintenance mode"))
									showAlert(strb.toString());
								else
									Toast.makeText(getApplicationContext(), strb, Toast.LENGTH_LONG).show();
								
								//if user name and psw are not accepted show options screen
								int pos = strb.indexOf(ISLERROR_INVALID_USERNAME);
								if(pos >= 0)
								{
									savePreferences();
									showIslOptions();
								}	
					        }
							else {
								Toast.makeText(getApplicationContext(), xmlFLParser.getLastCodeString(), Toast.LENGTH_LONG).show();
							}
				        }
						break;
					case 3: // file downloaded
						if(resultCode == RESULT_OK)
						{
							// The file just downloaded is still at the cursor, so the same entry
							// is acknowledged.
							doSendAck(islFiles.get(m_iIslFilePos));
						}
						break;
					// The cursor moves on only for change types 1 and 2. For any other type it
					// stays, and getNextDownloadFile checks the same file again: a local copy that
					// now passes checkFile is skipped, and one that fails is requested again.
					case 4: { // ack sent
						//if file was downloaded successfully get next one else finish download
						String strFileName = islFiles.get(m_iIslFilePos).getFilename();
						ISLFile islFile = null;
						
						if(islFiles.get(m_iIslFilePos).getChanges() == 1 || islFiles.get(m_iIslFilePos).getChanges() == 2) 
							m_iIslFilePos++;
						
						islFile = getNextDownloadFile();
						if(resultCode == RESULT_OK && islFile != null)
							doGetFile(islFile);
						else
						{
							// The chain has ended: the file list is reread, and the last
							// acknowledged file, whose name was taken before the cursor moved, is
							// selected and its fields are loaded.
							Toast.makeText(getApplicationContext(), "Files downloaded successfully.", Toast.LENGTH_LONG).show();

							//refresh DB's files list
							lstDBFiles = getFileList(MobileGridApp.DB_PATH);
							ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lstDBFiles != null ? lstDBFiles : new String[0]);
							dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

							spnItemDB.setAdapter(dataAdapter);
							
							//set name of downloaded DB file
							strItemDBFile = strFileName;
							int sel = dataAdapter.getPosition(strFileName.replace(".sql", ""));
							// A name missing from the new list falls back to the first entry.
							sel = (sel != -1)?sel:0;
							spnItemDB.setSelection(sel);

							// The picker is shown whenever the listing succeeds, even when it is
							// empty.
							showDBControls(lstDBFiles != null?true:false);
							
							//update mapping and field spinners
				    		if(updateDatabaseControls(strItemDBFile))
				    		{
				    			getMappingFromDatabase(strItemDBFile);
								updateFieldControls(true);
							}
						}
					} break;
					default:
						break;
					}
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), strb, Toast.LENGTH_LONG).show();
	        }
		}
        else if (requestCode == 23) // database manager
		{
			// The database manager may have added or removed files, so the list is rebuilt and the
			// current choice reselected, falling back to the first entry.
			MobileGrid.gLogger.putt("need to refresh DB list\n");
			//refresh DB's files list
			lstDBFiles = getFileList(MobileGridApp.DB_PATH);
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lstDBFiles != null ? lstDBFiles : new String[0]);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spnItemDB.setAdapter(dataAdapter);
			int sel = dataAdapter.getPosition(strItemDBFile.replace(".sql", ""));
			sel = (sel != -1)?sel:0;
			spnItemDB.setSelection(sel);
		}
	}
	
	/**
	 * Reads the key/value rows of the database's mapping table into the UPC, description, item-id
	 * and image field names. Rows are processed in order, so a later row with the same key
	 * overwrites an earlier one. A value that is not an exact mainFTS column name has its double
	 * quotes removed, for example "Item Code" in quotes becomes Item Code.
	 */
	protected void getMappingFromDatabase(String strDBFilename)
	{
		MobileGrid.gLogger.putt("SetOihOptionsActivity.getMappingFromDatabase\n");
		
		// Only the image field is reset, so a database without an Image row does not inherit the
		// old image column; the other three keep their previous values when no row sets them.
		m_strImageField = "";
		
		if(!sqlHelper.isOpened()) sqlHelper.openDB(MobileGridApp.DB_PATH + "/" + strDBFilename, true);

		if (sqlHelper.isOpened()) {
			String[] straHeader = sqlHelper.getHeader("mapping");
			// Each row is cast to String[] below and indexed by the positions found in this
			// header.
			ArrayList lstResults = sqlHelper.select("mapping", "*", null, false);

			if(lstResults != null && straHeader != null)
			{
				MobileGrid.gLogger.putt("Found mapping table\n");
				// Determine the indices of the Key and Value columns
				int iKeyColIdx = -1;
				int iValueColIdx = -1;

				// If several columns are named key or value, the last one wins.
				for(int i=0; i < straHeader.length; i++)
				{
					if(straHeader[i].equalsIgnoreCase("key"))
						iKeyColIdx = i;
					if(straHeader[i].equalsIgnoreCase("value"))
						iValueColIdx = i;
				}

				if(iKeyColIdx >= 0 && iValueColIdx >= 0)
				{
					MobileGrid.gLogger.putt("Key column: %d, value column: %d\n",
							iKeyColIdx, iValueColIdx);

					MobileGrid.gLogger.putt("Mapping from DB:\n");
					// Run through the data fields in the mapping table
					for(int i=0; i<lstResults.size(); i++)
					{
						String[] straDataFields = (String[]) lstResults.get(i);
						String strValueCol = straDataFields[iValueColIdx];

						if(ISLMAP_UPC.equalsIgnoreCase(straDataFields[iKeyColIdx]) || ISLMAP_UPC1.equalsIgnoreCase(straDataFields[iKeyColIdx]))
						{
							if(!isColumnPresent(strValueCol))
							{
								strValueCol = strValueCol.replace("\"", "");
							}

							strUPCField = strValueCol;
							MobileGrid.gLogger.putt("UPC column=%s\n", strUPCField);
						}
						else if(ISLMAP_DESCRIPTION.equalsIgnoreCase(straDataFields[iKeyColIdx]))
						{
							if(!isColumnPresent(strValueCol))
							{
								strValueCol = strValueCol.replace("\"", "");
							}

							strDescField = strValueCol;
							MobileGrid.gLogger.putt("Description column=%s\n", strDescField);
						}
						else if(ISLMAP_ITEMID.equalsIgnoreCase(straDataFields[iKeyColIdx]))
						{
							if(!isColumnPresent(strValueCol))
							{
								strValueCol = strValueCol.replace("\"", "");
							}

							strItemIdField = strValueCol;
							MobileGrid.gLogger.putt("ItemId column=%s\n", strItemIdField);
						}
						else if(ISLMAP_ITEM_MAP_IMAGE.equalsIgnoreCase(straDataFields[iKeyColIdx]))
						{
							if (!isColumnPresent(strValueCol))
							{
								strValueCol = strValueCol.replace("\"", "");
							}

							m_strImageField = strValueCol;
							MobileGrid.gLogger.putt("Image column=%s\n", m_strImageField);
						}
					}
				}
				else
				{
					MobileGrid.gLogger.putt("Key, values: columns not found\n");
				}
			}
			else
	        {
	        	MobileGrid.gLogger.putt("mapping table not found\n");
	        }
		}//if(sqlHelper.isOpened())
	}//protected void getMappingFromDatabase(String strDBFilename)
	
	/**
	 * Exact, case-sensitive match against the mainFTS header, unlike the case-insensitive
	 * isFieldPresent; the header is read again on every call.
	 */
	private boolean isColumnPresent(String strValueCol) {
		String[] straHeader = sqlHelper.getHeader("mainFTS");
		for (int i = 0; i < straHeader.length; i++) {
			if(strValueCol.contentEquals(straHeader[i]))
				return true;
		}		
		return false;
	}
	
	/**
	 * Shows a dialog with only an OK button; dismissing it keeps the activity open. On OK, lookup
	 * mode rebuilds the header from the chosen fields (audit mode keeps the one built in doExit),
	 * then the activity returns RESULT_OK with update_grid and rebuild_db and finishes. The pause
	 * and destroy that follow save the header through savePreferences.
	 */
	protected void askForUpdateGrid()
    {
        MobileGrid.gLogger.putt("SetOihOptionsActivity askForUpdateGrid\n");
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Grid columns will be updated to match data mapping.");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	if(bEnableOIH)
	         {
	                    MobileGrid.gLogger.putt("SetOihOptionsActivity askForUpdateGrid bEnableOIH\n");

	                    int iLocation = bIncludeLocation?1:0;
	                    int iTimestamp = bIncludeTimestamp?1:0;
	                    //Update grid & DB
	                    straTempHeader = new String[3 + iLocation + iTimestamp];
	                    int nRow = 0;
	                    if(strUPCField.length() > 0)
							straTempHeader[nRow++] = strUPCField; //UPC
						straTempHeader[nRow++] = "Qty";
						if(strDescField.length() > 0){
							straTempHeader[nRow++] = strDescField; //Description
						}
						if(bIncludeLocation)
							straTempHeader[nRow++] = "Location";
						
						if(bIncludeTimestamp)
							straTempHeader[nRow++] = "Timestamp";
						
						MobileGrid.gLogger.putt("SetOihOptionsActivity askForUpdateGrid bEnableOIH  %s\n", Arrays.toString(straTempHeader));
	           }

               Intent data = new Intent();
               data.putExtra("update_grid", true);
					data.putExtra("rebuild_db", true);
               setResult(RESULT_OK, data);
               finish();
            }
        });
        builder.show();

    }
    
    private void showAlert(String msg)
    {
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(msg);

        builder.setPositiveButton("OK", null);
        builder.show();

    }
    
    /**
     * commit() writes the preferences synchronously; afterwards the StorageHeader is rebuilt from
     * straTempHeader and serialized.
     */
    public void savePreferences()
    {
    	// Save user preferences. We need an Editor object to make changes.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

    	// Set the values
        editor.putBoolean("OIH_enable",			bEnableOIH);
        editor.putBoolean("OIH_auto_update",	bEnableAutoUpdate);
        editor.putBoolean("OIH_audit_or_add_mode",	bAuditOrAddMode);
        editor.putBoolean("OIH_qty_prompt",		bQtyPrompt);
        editor.putBoolean("OIH_include_location",	bIncludeLocation);
        editor.putBoolean("OIH_include_timestamp",	bIncludeTimestamp);
        editor.putString("OIH_item_db_file",	strItemDBFile);
        editor.putString("OIH_item_field_upc",		strUPCField);
        editor.putString("OIH_item_field_desc",		strDescField);
        editor.putString("OIH_item_field_item_id",		strItemIdField);
        editor.putString("OIH_item_field_image",		m_strImageField);
        
        // Commit the edits!
        editor.commit();
        
        // Clearing first makes the stored columns match straTempHeader exactly, each added with
        // width 0.
        m_storageHeader.headers.clear();
        for(String header : straTempHeader)
        {
        	m_storageHeader.addColumn(m_storageHeader.new BaseColumn(header, 0));
		}
        m_storageHeader.serializeObject();
    }
    
    
    
    /**
     * Reads every setting with its default (quantity prompt on, everything else off or empty) and
     * copies the OIH, audit, location and timestamp values into their *Old baselines for doExit.
     */
    public void loadPreferences()
    {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	bAuditOrAddModeOld = bAuditOrAddMode =  settings.getBoolean("OIH_audit_or_add_mode", false);
    	bEnableOIH = settings.getBoolean("OIH_enable", false);
    	bEnableAutoUpdate = settings.getBoolean("OIH_auto_update", false);
    	bEnableOIHOld = bEnableOIH;
    	bQtyPrompt = settings.getBoolean("OIH_qty_prompt", true);
    	bIncludeLocationOld = bIncludeLocation = settings.getBoolean("OIH_include_location", false);
    	bIncludeTimestampOld = bIncludeTimestamp = settings.getBoolean("OIH_include_timestamp", false);
    	strItemDBFile = settings.getString("OIH_item_db_file", "");
    	strUPCField = settings.getString("OIH_item_field_upc", "");
    	strDescField = settings.getString("OIH_item_field_desc", "");
    	strItemIdField = settings.getString("OIH_item_field_item_id", "");
    	m_strImageField = settings.getString("OIH_item_field_image", "");
    }
	
    /**
     * Request code 23 makes onActivityResult refresh the database list when the manager closes.
     */
    protected void doManageFilelist()
    {
    	Intent intent = new Intent(getApplicationContext(), DbManagerActivity.class);
 		startActivityForResult(intent, 23);
    }
    
    /**
     * Uses the current database file and the image column taken from its mapping table.
     */
    private void doDownloadImages()
    {
    	m_DownloadTask = new DownloadImagesTask();
		m_DownloadTask.setContext(this);
		m_DownloadTask.download(strItemDBFile, m_strImageField);
    }

	/**
	 * Up saves first and then closes only if doExit allows it; the event counts as handled either
	 * way, so a pending confirmation dialog keeps the activity open.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
			savePreferences();
			if (doExit())
				finish();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
