/*
 * Lets the user pick a local .sql attendee database, reads its mapping table to find the
 * scan-code, check-in, name and image columns, chooses notification sounds and an upload mode, and
 * stores all of it in the default shared preferences plus a serialized StorageHeader of grid
 * columns. Server sync runs as a chain of startActivityForResult calls under request 10: command 2
 * fetches the file list, then for each file that checkFile finds stale, command 3 downloads it and
 * command 4 acknowledges it. m_iIslFilePos is the shared cursor into islFiles across those round
 * trips. sqlHelper is opened on the chosen database and reused by the header and mapping reads.
 * Leaving through back or home either saves directly or, when the mapped columns differ from the
 * stored header, asks first and may return update_grid to the caller.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrobex.mobilegrid.settings.CloudPreferenceActivity;
import com.garrobex.mobilegrid.utils.MD5;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity listens to both spinners itself; onItemSelected tells them apart by view id.
 */
public class SetTicketOptionsActivity extends MainBroadcastActivity implements
	AdapterView.OnItemSelectedListener {
	/**
	 * Keys in the database's mapping table; getMappingFromDatabase compares them
	 * case-insensitively with the key column to find which data column fills each role.
	 */
	public static final String ISLMAP_NAME = "Name";
	public static final String ISLMAP_UPC = "Scan-Code";
	public static final String ISLMAP_DESCRIPTION = "Check-In";
	public static final String ISLMAP_IMAGE = "Image";

	SQLiteHelper sqlHelper = null;
	/**
	 * Codes for the sound buttons; the one in use is kept in iNotifyType before the picker starts,
	 * so the request 31 result knows which field to update.
	 */
	static final private int NOTIFY_DUPLICATE = 1;
	static final private int NOTIFY_CHECKIN = 2;
	static final private int NOTIFY_NOT_FOUND = 3;
	
	ArrayAdapter<String> adapterConnectionList = null;
	/**
	 * Server file list parsed from the command 2 reply; m_iIslFilePos points at the file now being
	 * downloaded or acknowledged and must stay put between the command 3 and command 4 replies.
	 */
	List<ISLFile> islFiles = null;
	int m_iIslFilePos = 0;


	/**
	 * Spinner entries: index 0 is always DB_NONE and the rest are .sql names without the
	 * extension, so a chosen position maps back to a file by adding ".sql".
	 */
	String[] lstDBFiles = null;
	String [] lstHeaders = null;
	String [] lstDBFieldDesc = null;
	String [] lstUploadModes = null;
	String [] lstMappingFields = null;
	int iNotifyType = 0;
	private Spinner  spnItemDB = null;
	private Spinner  spnUploadMode = null;
	CheckBox checkClearCheckInAfterUpload = null;
	Button btnSetupSound = null;
	Button btnCheckinSound = null;
	Button btnNotFoundSound = null;
	/**
	 * Settings held in memory between loadPreferences and savePreferences; an empty string means
	 * not set, e.g. an empty sound URI leaves the button's layout label.
	 */
	String strItemDBFile = "", strUPCField = "", strNameField = "", strCheckinField = "", strImageField = "", strNotificationSound = "", strCheckinSound = "", strNotFoundSound = "", strUploadMode = "";
	boolean bEnableTicket = false, bShowAllColumns = false, bEnableAutoUpdate = false, bClearCheckInAfterUpload;
	/**
	 * First spinner entry, meaning no database is selected.
	 */
	private static final String DB_NONE = "None";
	/**
	 * Exact text that case 10 looks for in a server reply to detect bad credentials.
	 */
	private static final String ISLERROR_INVALID_USERNAME = "Error: Invalid username or password";

	// defaults
	private Boolean m_bUploadNewRows = false, m_bEachUploadOneSession = false;

	/**
	 * A new task is created on each button press and replaces this reference.
	 */
	DownloadImagesTask m_DownloadTask = null;


	/**
	 * Grid column layout persisted by serializeObject; onCreate swaps this default for the
	 * deserialized copy, and isFieldChanged compares its first three columns with the mapped
	 * fields.
	 */
	private StorageHeader m_storageHeader = new StorageHeader();
	int m_iUploadMode = 0;

	/**
	 * Asks the download activity for the server file list (command 2, forced download); the reply
	 * comes back to onActivityResult under request 10 and starts the per-file chain.
	 */
	protected void doGetFilelist() {
		Intent res = new Intent( getApplicationContext(), iScanListGetDatabaseActivity.class);
		Bundle bundle = new Bundle();
		bundle.clear();
		bundle.putInt("command", 2);
		// make force download of attendee files
		bundle.putInt("force_download", 1);
		res.putExtras(bundle);

		startActivityForResult(res, 10);
	}

	/**
	 * Request 23; on return the spinner list is rebuilt from disk, since files may have been
	 * removed.
	 */
	protected void doManageFilelist() {
		Intent res = new Intent(getApplicationContext(),
		DbManagerActivity.class);
		startActivityForResult(res, 23);
	}

	/**
	 * Lists files ending in .sql, matched case-insensitively, and puts DB_NONE first. If the
	 * folder is missing or unreadable, File.list returns null and the result is just {DB_NONE}.
	 * Example: a folder with a.sql and notes.txt gives {"None", "a.sql"}.
	 */
	protected String[] getFileList(String path) {
		class OnlySQLFilter implements FilenameFilter {
			public boolean accept(File dir, String filename) {
				if (filename.toLowerCase().endsWith(".sql"))
					return true;
				return false;
			}
		}
		File dir = new File(path);
		String [] lst = dir.list(new OnlySQLFilter());
		if (lst == null)
			lst = new String [0];
		String [] lstOuts = new String [lst.length + 1];
		lstOuts [0] = new String (DB_NONE);
		for ( int f = 0; f < lst.length; f++) {
			lstOuts[f + 1] = new String(lst[f]);
		}
		return lstOuts;
	}

	/**
	 * Decides whether the local copy of a server file can be kept: it must exist, have the
	 * server's size and not be change type 2, and for type 0 with a non-empty modification date
	 * its MD5 must also match, ignoring case. A missing local file gets its change type reset to
	 * 0, so the next command 3 asks for the full database. Returns false when a download is
	 * needed. A missing file has length 0, so it is exists() that settles that case.
	 */
	private boolean checkFile( ISLFile is) {
		boolean bFileOK = false;
		String strFileName = "";
		MobileGrid.gLogger.putt("checkFile: %s\n", is.getFilename());
		MobileGrid.gLogger.putt("length: %d\n", is.getFilesize());
		MobileGrid.gLogger.putt("DB type: %d\n", is.getChanges());
		MobileGrid.gLogger.putt("modification date: %s\n", is.getModificationDate());
		MobileGrid.gLogger.putt("MD5: %s\n", is.getMD5());		
		strFileName =  is.getFilename();
		File fd = new File(MobileGridApp.DB_PATH, strFileName);
		long devFile = fd.length();
		// DB type 2 is a new DB on the server
		bFileOK = fd.exists() && devFile == is.getFilesize() && is.getChanges() != 2;
		// additional checking and MD5 on client and server is different
		if ( bFileOK && is.getChanges() == 0 && is.getModificationDate() != null && is.getModificationDate().length() > 0) {
			String strFileMD5 = MD5.calculateMD5(fd);
			MobileGrid.gLogger.putt("local file has MD5: %s\n", strFileMD5);
			if ( !strFileMD5.equalsIgnoreCase(is.getMD5())) {
				MobileGrid.gLogger.putt("file on ISL is different\n");
				bFileOK = false;
			}
		}
		if (!bFileOK) {
			if ( !fd.exists()) {
				MobileGrid.gLogger.putt("file not found\n");
				// force to download REAL DB
				is.setChanges(0);
				MobileGrid.gLogger.putt("try to download full DB\n");
			}
			else if ( devFile != is.getFilesize()) {
				MobileGrid.gLogger.putt("file length is different\n");
			}
			else if ( is.getChanges() == 2) {
				MobileGrid.gLogger.putt("This is new DB on server and need to download it anyway\n");
			}
			MobileGrid.gLogger.putt("length on FS: %d\n", devFile);
		}
		return bFileOK;
	}

	/**
	 * Moves m_iIslFilePos past the files checkFile accepts and returns the first one that needs a
	 * download, leaving the cursor on it so the command 3 and 4 replies refer to the same entry.
	 * Returns null when the list runs out. Example: with three files where only the second is
	 * stale, the cursor stops at 1.
	 */
	private ISLFile getNextDownloadFile() {
		while ( m_iIslFilePos < islFiles.size()) {
			ISLFile is = islFiles.get(m_iIslFilePos);
			if (!checkFile(is))
				return islFiles.get(m_iIslFilePos);
			m_iIslFilePos ++;
		}
		return null;
	}

	// request for each file separately
	protected void doGetFile(ISLFile is) {
		// Command 3 downloads the one file; its request 10 reply leads to doSendAck for the same
		// cursor entry.
		Intent res = new Intent(getApplicationContext(),
		iScanListGetDatabaseActivity.class);
		Bundle bundle = new Bundle();
		bundle.clear();
		bundle.putInt("command", 3);
		bundle.putString("filename", is.getFilename());
		bundle.putInt("db_type", is.getChanges());
		bundle.putInt("active", is.getActive());
		res.putExtras(bundle);

		startActivityForResult(res, 10);
	}

	/**
	 * Command 4 confirms the file to the server; its reply moves the cursor on and looks for the
	 * next stale file.
	 */
	protected void doSendAck(ISLFile is) {
		Intent res = new Intent(getApplicationContext(),
		iScanListGetDatabaseActivity.class);
		Bundle bundle = new Bundle();
		bundle.clear();
		bundle.putInt("command", 4);
		bundle.putString("filename", is.getFilename());
		bundle.putInt("db_type", is.getChanges());
		bundle.putInt("active", is.getActive());
		res.putExtras(bundle);

		startActivityForResult(res, 10);
	}


	/**
	 * Reopens sqlHelper on the given file, turning a .zip name into its .sql name, and reads the
	 * header of table main into lstHeaders. Returns false when that header is null. The database
	 * stays open, so getMappingFromDatabase can use it next without reopening.
	 */
	protected boolean updateDatabaseControls(String strDBFile) {
		MobileGrid.gLogger.putt("updateDatabaseControls for DB: %s\n", strDBFile);
		// use this db for an operation
		// need to close db if already opened
		sqlHelper.closeDB();
		sqlHelper.openDB( MobileGridApp.DB_PATH + "/" + strDBFile.replace(".zip", ".sql"), true);
		lstHeaders = sqlHelper.getHeader( "main");
		if ( lstHeaders == null)
			return false;
		
		return true;
	}

	protected void showDBControls( boolean bShow) {
		// INVISIBLE hides the views but keeps their space in the layout.
		int iOpt = View.INVISIBLE;
		if ( bShow)
			iOpt = View.VISIBLE;
		findViewById(R.id.txtTicketDB).setVisibility(iOpt);
		findViewById(R.id.spnTicketDB).setVisibility(iOpt);
	}
	
	/**
	 * Case-insensitive; false until a header has been read.
	 */
	protected boolean isFieldPresent(String fieldName) {
		if ( lstHeaders != null) {
			for ( String field: lstHeaders) {
				if ( fieldName.equalsIgnoreCase( field))
					return true;
			}
		}
		return false;
	}

	private void disableTouchOutside() {
		setFinishOnTouchOutside(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MobileGrid.gLogger.putt("SetTicketOptionsActivity.onCreate\n");
		
		// Window features have to be requested before any content view is set, so this comes
		// before super.onCreate and setContentView.
		requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_options);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);


		// Preferences must be loaded before sqlHelper is built, because its path uses
		// strItemDBFile.
		loadPreferences();
		disableTouchOutside();

		sqlHelper = new SQLiteHelper( MobileGridApp.DB_PATH + "/" + strItemDBFile, false, true);
		m_storageHeader = (StorageHeader) StorageHeader.deserializeObject();

		spnItemDB = ( Spinner) findViewById( R.id.spnTicketDB);
		spnItemDB.setOnItemSelectedListener( this);
		
		lstDBFiles = getFileList( MobileGridApp.DB_PATH);
		removeExt(lstDBFiles);
		MobileGrid.gLogger.putt("got files list\n");

		adapterConnectionList = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, lstDBFiles);
		adapterConnectionList
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnItemDB.setAdapter(adapterConnectionList);
		// Stored names keep the .sql extension while spinner entries don't, so the extension is
		// removed before getPosition.
		if (strItemDBFile != null && strItemDBFile.length() > 0) {
			// The saved DB may have been removed meanwhile, so need to check if
			// sql file exists
			File fd = new File( MobileGridApp.DB_PATH, strItemDBFile);
			if (fd.exists()) {
				// first need to remove extension
				int i = adapterConnectionList.getPosition(strItemDBFile.replace(".sql", ""));
				spnItemDB.setSelection(i);
			}
			else {
				spnItemDB.setSelection(0);
			}
		} else {
			spnItemDB.setSelection(0);

		}

		// The order of the upload_modes array sets the indices; getUploadModeIndex returns 0 when
		// the saved mode is not in it, e.g. when it is still empty.
		lstUploadModes = getResources().getStringArray(
			R.array.upload_modes);
		spnUploadMode = (Spinner) findViewById(R.id.spnUploadMode);
		spnUploadMode.setSelection(getUploadModeIndex(strUploadMode));
		spnUploadMode.setOnItemSelectedListener(this);
		// Cancelled stays the result unless the Yes branch of askForUpdateGrid replaces it with
		// RESULT_OK and update_grid.
		setResult(Activity.RESULT_CANCELED);
		btnSetupSound = ((Button) findViewById(R.id.btnSetupSound));
		// A saved sound URI is shown by its ringtone title; with no URI the button keeps its
		// layout text.
		if ( strNotificationSound.length() > 0) {
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(strNotificationSound));
			String title = ringtone.getTitle(this);
			btnSetupSound.setText(title);
		}
		// Each sound button passes its current URI so the picker opens with it already selected.
		btnSetupSound.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				doShowSoundList(NOTIFY_DUPLICATE, strNotificationSound);
			}
		});
		btnCheckinSound = ((Button) findViewById(R.id.btnCheckinSound));
		if ( strCheckinSound.length() > 0) {
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(strCheckinSound));
			String title = ringtone.getTitle(this);
			btnCheckinSound.setText(title);
		}
		btnCheckinSound.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				doShowSoundList(NOTIFY_CHECKIN, strCheckinSound);
			}
		});
		btnNotFoundSound = ((Button) findViewById(R.id.btnNotFoundSound));
		if ( strNotFoundSound.length() > 0) {
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(strNotFoundSound));
			String title = ringtone.getTitle(this);
			btnNotFoundSound.setText(title);
		}
		btnNotFoundSound.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				doShowSoundList(NOTIFY_NOT_FOUND, strNotFoundSound);
			}
		});
		CheckBox chb = (CheckBox)findViewById( R.id.checkBoxAutoUpdate);
		chb.setChecked(bEnableAutoUpdate);
		chb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				bEnableAutoUpdate = ((CheckBox)v).isChecked();
			}
		});  
		chb = (CheckBox)findViewById( R.id.checkEachUploadOneSession);
		chb.setChecked(m_bEachUploadOneSession);
		// These two options are only read from preferences and are shown read-only;
		// savePreferences does not write them.
		chb.setEnabled(false);

		chb = (CheckBox)findViewById( R.id.checkUploadNewRows);
		chb.setChecked(m_bUploadNewRows);
		chb.setEnabled(false);

		Button btn = (Button) findViewById(R.id.btnUpdateDatabases);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doGetFilelist();
			}
		});
		btn = (Button) findViewById(R.id.btnDownloadImages);
		btn.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				doDownloadImages();
			}
		});
		btn = (Button) findViewById(R.id.btnManageDatabases);
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				doManageFilelist();
			}
		});
		checkClearCheckInAfterUpload = (CheckBox) findViewById(R.id.checkClearCheckInAfterUpload);
		checkClearCheckInAfterUpload.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				bClearCheckInAfterUpload = ((CheckBox)v).isChecked();
			}
		});  
		checkClearCheckInAfterUpload.setChecked(bClearCheckInAfterUpload);
		// getFileList always returns at least DB_NONE, so this condition holds here.
		showDBControls(lstDBFiles != null && lstDBFiles.length > 0);
		MobileGrid.gLogger.putt("SetTicketOptionsActivity.onCreate - finish\n");
	}

	/**
	 * Position 0 of the database spinner is DB_NONE: it clears the file and turns the feature off.
	 * Any other position opens that file. If it has a main header but no usable mapping, the
	 * selection is reset to 0, which brings the listener back here with position 0.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
		long id) {
		if (spnUploadMode.getId() == parent.getId()) {
			strUploadMode = lstUploadModes[pos];
		} else if (spnItemDB.getId() == parent.getId()) {
			if (pos == 0) {
				strItemDBFile = "";
				bEnableTicket = false;
				Toast.makeText(getApplicationContext(), 
					"Database not selected.\nAttendee is disabled.", Toast.LENGTH_LONG).show();
			} else {
				// Spinner entries have no extension, so ".sql" is added back to name the file.
				strItemDBFile = lstDBFiles[pos] + ".sql";
				MobileGrid.gLogger.putt("User selected DB: %s\n", strItemDBFile);
				if ( updateDatabaseControls( strItemDBFile)) {
					if ( !getMappingFromDatabase( strItemDBFile)) {
						// mapping table has no attendee columns
						Toast.makeText(getApplicationContext(), "Selected database is not Attendee database!",
							Toast.LENGTH_LONG).show();
						strItemDBFile = "";
						spnItemDB.setSelection(0);
					}
				}
				else {
					// need to clear columns for selection of new DB
					MobileGrid.gLogger.putt("Database %s doesn't contain mainFTS table\n", strItemDBFile);
					// Clears the previous database's columns so they are not stored against this
					// one.
					strUPCField = strCheckinField = strImageField = strNameField = "";
					Toast.makeText(getApplicationContext(), "Database doesn't contain FTS table",
						Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * If the mapped fields differ from the stored grid header, the dialog decides whether to save.
	 * Otherwise settings are saved and the activity closes. The database is closed right after in
	 * both cases, while the dialog, if shown, is still waiting for an answer.
	 */
	public void onBackPressed() {
		MobileGrid.gLogger.putt("SetTicketOptionsActivity.onBackPressed\n");
		if ( isFieldChanged()){
			askForUpdateGrid();
		}
		else {
			savePreferences();
			super.onBackPressed();
		}
		if ( sqlHelper.isOpened()) {
			sqlHelper.closeDB();
		}

		
		MobileGrid.gLogger.putt("SetTicketOptionsActivity.onBackPressed - finish\n");
	}

	// show setup ISL options widget
	protected void showIslOptions() {
		// Request 8; on return the preferences are reloaded.
		Intent res = new Intent( getApplicationContext(), CloudPreferenceActivity.class);
		startActivityForResult(res, 8);
	}

	/**
	 * Edits the array in place, removing the text ".sql" wherever it appears, matched
	 * case-sensitively.
	 */
	private void removeExt(String [] strSources) {
		for ( int i = 0; i < strSources.length; i++) {
			strSources[i] = strSources[i].replace(".sql", "");
		}
	}

	private void showAlert( String strMessage) {
		AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage( strMessage);

		builder.setPositiveButton("OK", null);
		builder.show();
	}


	/**
	 * Dispatches replies by request code: 23 is the database manager, 8 connection settings, 7 an
	 * upload result, 10 the server download chain and 31 the ringtone picker.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent res) {
		switch (requestCode) {
			case 23:
				MobileGrid.gLogger.putt("need to refresh DB list\n");
				lstDBFiles = getFileList( MobileGridApp.DB_PATH);
				removeExt(lstDBFiles);
				adapterConnectionList = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, lstDBFiles);
				adapterConnectionList
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnItemDB.setAdapter(adapterConnectionList);
				// If the chosen file is no longer on disk, getPosition gives -1 and the selection
				// falls back to DB_NONE at 0.
				int i = adapterConnectionList.getPosition(strItemDBFile.replace(".sql", ""));
				if ( i == -1) {
					i = 0;
				}

				spnItemDB.setSelection(i);
				break;

			case 8:
				// force to load ISL connection parameters
				loadPreferences();
				break;

			case 7:
				if (resultCode == RESULT_OK) {
					String msg = "";
					boolean bUploadOK = false;
					if ( res != null) {
						msg = res.getStringExtra("msg");
						bUploadOK = res.getBooleanExtra("upload_ok", false);
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}
					if ( !bUploadOK) {
						if (msg.equalsIgnoreCase(ISLERROR_INVALID_USERNAME)) {

						}
					}
				}
				break;

			case 10:
				// refresh DB list from Server
				MobileGrid.gLogger.putt("Response from iScanListGetDatabaseActivity\n");
				// A missing reply or msg becomes "", so the logging and toasts below never get
				// null.
				StringBuffer sb = new StringBuffer(res != null && res.getStringExtra("msg") != null ? res.getStringExtra("msg") : "");
				MobileGrid.gLogger.putt("result code: %d, msg: %s\n", resultCode, sb.toString());
				if (resultCode == RESULT_OK) {
					if ( res != null) {
						int iCmd = res.getIntExtra("command", -1);
						boolean bStatus = res.getBooleanExtra("status", false);
						switch( iCmd) {								
							case 2:
								// file list
								XMLFileListParser xmlProj = new XMLFileListParser();
								// The command 2 msg holds the file list as XML.
								islFiles = xmlProj.parse(sb);
								
								if (islFiles.size() > 0) {
									// need to check downloaded DB...
									m_iIslFilePos = 0;
									ISLFile is = getNextDownloadFile();
									if ( is != null) {
										doGetFile(is);
									}
									else {
										Toast.makeText(getApplicationContext(), "All files are up to date", Toast.LENGTH_LONG).show();
									}
								} else {
									// An empty list with a failed status shows the server text, as
									// a dialog when it mentions maintenance mode; with a good
									// status the parser's last code string is shown instead.
									if ( !bStatus) {
										if ( sb.toString().contains("maintenance mode"))
											showAlert(sb.toString());
										else
											Toast.makeText(getApplicationContext(), sb, Toast.LENGTH_LONG).show();
										// An invalid-login reply saves the current settings and
										// opens connection settings so the credentials can be
										// corrected.
										if ( sb.indexOf(ISLERROR_INVALID_USERNAME) >= 0) {
											savePreferences();
											showIslOptions();
										}
									}
									else
										Toast.makeText(getApplicationContext(), xmlProj.getLastCodeString(), Toast.LENGTH_LONG).show();
								}
								break;
							// The cursor still points at the file just downloaded, because
							// getNextDownloadFile left it there, so the acknowledgement goes to
							// that same file.
							case 3:
								// single file downloaded
								if ( resultCode == RESULT_OK) {
									// file unpack was OK
									doSendAck( islFiles.get( m_iIslFilePos));
								}
								break;
							// The cursor is moved past the acknowledged file before the search;
							// otherwise the same entry would be checked again.
							case 4:
								// acknowledge sent, go on with the next file
								m_iIslFilePos++;
								ISLFile is = getNextDownloadFile();
								if ( resultCode == RESULT_OK && is != null) {
									doGetFile(is);
								}
								else {
									// Reached when no stale file is left: the spinner is rebuilt
									// from disk and a database is selected.
									Toast.makeText(getApplicationContext(), "Files downloaded successfully.", Toast.LENGTH_LONG).show();
									// need to refresh list of DBs
									lstDBFiles = getFileList( MobileGridApp.DB_PATH);
									removeExt(lstDBFiles);

									adapterConnectionList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lstDBFiles);
									adapterConnectionList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

									spnItemDB.setAdapter(adapterConnectionList);
									// This i is the one declared under case 23; all cases of a
									// switch share one scope, so it is reassigned here, not
									// declared again.
									i = -1;
									if ( strItemDBFile != null && strItemDBFile.length() > 0) {
										i = adapterConnectionList.getPosition(strItemDBFile.replace(".sql", ""));
									}
									// When the saved database is not in the new list, the server's
									// file flagged active (or entry 0) becomes the choice, and its
									// name is then looked up case-insensitively among the spinner
									// entries. Example: server files [a.sql, b.sql with active 1]
									// and nothing saved give strItemDBFile b.sql and i set to b's
									// spinner position.
									if ( i == -1) {
										// pick up active attendee DB
										i = getActiveDB();
										if ( i == -1) 
											i = 0;

										strItemDBFile = islFiles.get(i).getFilename();
										String strFileName = strItemDBFile.replace(".sql", "");
										for ( int f = 0; f < lstDBFiles.length; f++) {
											if (lstDBFiles[f].equalsIgnoreCase(strFileName)) {
												i = f;
												break;
											}
										}
									}
									spnItemDB.setSelection(i);

									showDBControls(lstDBFiles != null);

									// Reads the main header and the mapping of the chosen database
									// so the fields match the data just downloaded.
									if ( updateDatabaseControls( strItemDBFile)) {
										getMappingFromDatabase( strItemDBFile);
									}									
								}
								break;

						}
					}					

				} else {
					Toast.makeText(getApplicationContext(), sb, Toast.LENGTH_LONG).show();
				}
				break;
			case 31:
				if ( resultCode == RESULT_OK) {
					// A null URI clears the sound for the button recorded in iNotifyType and puts
					// back its default label; otherwise the URI string is stored and its title
					// shown.
					Uri uri = (Uri)res.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if ( uri == null)
						switch(iNotifyType) {
							case NOTIFY_CHECKIN:
								strCheckinSound = "";
								btnCheckinSound.setText( "Pick Check-In sound");
								break;
							case NOTIFY_DUPLICATE:
								strNotificationSound = "";
								btnSetupSound.setText( "Pick duplicate sound");
								break;
							case NOTIFY_NOT_FOUND:
								strNotFoundSound = "";
								btnNotFoundSound.setText( "Pick Not Found sound");
								break;
						}
					else {
						Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
						String title = ringtone.getTitle(this);
						MobileGrid.gLogger.putt("Selected sound: %s (%s)\n", uri.toString(), title);
						switch(iNotifyType) {
							case NOTIFY_CHECKIN:
								strCheckinSound = uri.toString();
								btnCheckinSound.setText( title);
								break;
							case NOTIFY_DUPLICATE:
								strNotificationSound = uri.toString();
								btnSetupSound.setText( title);
								break;
							case NOTIFY_NOT_FOUND:
								strNotFoundSound = uri.toString();
								btnNotFoundSound.setText( title);
								break;
						}
					}
				}
				break;

		}
	}

	/**
	 * Returns the index of the first file whose active flag is 1, or 0 when no file has it.
	 */
	private int getActiveDB() {
		int iRes = 0;
		for ( int i = 0; i < islFiles.size(); i++) {
			if ( islFiles.get(i).getActive() == 1) {
				iRes = i;
				break;
			}
		}
		return iRes;
	}

	// Read mapping for each event on each ISL event update
	protected boolean getMappingFromDatabase( String strDBFile) {
 		// Reads the mapping table and finds its key and value columns by name, ignoring case. Each
 		// value goes into lstMappingFields; Scan-Code, Check-In and Image rows set their fields
 		// and are counted, and a Name row sets its field without being counted. Fields with no
 		// matching row keep their earlier values. Returns true only when the scan-code, check-in
 		// and name fields are non-empty and at least two counted keys were found. Example: rows
 		// Scan-Code, Check-In and Name give a count of 2 and true.
 		MobileGrid.gLogger.putt("SetOihOptionsActivity.getMappingFromDatabase\n");
		int iMappings = 0;
		// Uses the path as given, with no .zip mapping, and only opens it when nothing is open
		// yet.
		if ( !sqlHelper.isOpened())
			sqlHelper.openDB(MobileGridApp.DB_PATH + "/" + strDBFile, true);
		if ( sqlHelper.isOpened()) {
			// first time need to identify tables
			String strMappingHeader [] = sqlHelper.getHeader ("mapping");
			ArrayList<String[]> mapTable = sqlHelper.select("mapping", "*", null, false);
			if ( mapTable != null && strMappingHeader != null) {
				// try to find columns
				MobileGrid.gLogger.putt("Found mapping table\n");
				int iKeyColumn = -1, iValueColumn = -1;
				for ( int i = 0; i < strMappingHeader.length; i++) {
					if ( strMappingHeader[i].equalsIgnoreCase("key"))
						iKeyColumn = i;
					if ( strMappingHeader[i].equalsIgnoreCase("value"))
						iValueColumn = i;
				}
				if ( iKeyColumn < 0 || iValueColumn < 0) {
					MobileGrid.gLogger.putt("Key, values: columns not found\n");
				}
				else {
					MobileGrid.gLogger.putt("Key column: %d, value column: %d\n", iKeyColumn, iValueColumn);
					MobileGrid.gLogger.putt("Received mapping from DB\n");
					
					lstMappingFields = new String [mapTable.size()];
					// More than three mapped columns makes savePreferences store every mapped
					// column, not just the three roles; e.g. five rows set this to true.
					bShowAllColumns = lstMappingFields.length > 3;
					for ( int f = 0; f < mapTable.size(); f++) {
						String [] row = mapTable.get(f);
						MobileGrid.gLogger.putt("%d)'%s':'%s'\n", f, row[iKeyColumn], row[iValueColumn]);
						lstMappingFields[f] = row[iValueColumn];
						if ( ISLMAP_UPC.equalsIgnoreCase(row[iKeyColumn])) {
							strUPCField = row[iValueColumn];
							iMappings++;
						}
						else if ( ISLMAP_DESCRIPTION.equalsIgnoreCase(row[iKeyColumn])) {
							strCheckinField = row[iValueColumn];
							iMappings++;
						}
						else if ( ISLMAP_IMAGE.equalsIgnoreCase(row[iKeyColumn])) {
							// Double quotes are removed from the image column name; saveAllColumns
							// removes them from each mapping value too before comparing, so a
							// quoted image column is still skipped.
							strImageField = row[iValueColumn].replace("\"", "");
							iMappings++;
						}
						else if ( ISLMAP_NAME.equalsIgnoreCase(row[iKeyColumn])) {
							// name mapping is not counted
							strNameField = row[iValueColumn];
						}

					}
						MobileGrid.gLogger.putt("Mapping from DB: UPC column=%s, Checkin column=%s, Name column=%s, Image column=%s\n", strUPCField, strCheckinField,
						strNameField, strImageField);
				}
			}
			else {
				MobileGrid.gLogger.putt("mapping table not found\n");
			}
		}

		if ( strUPCField.length() <= 0 || strCheckinField.length() <= 0 || strNameField.length() <= 0 || iMappings < 2)
			return false;
		return true;
	}

	private boolean isFieldChanged() {
		
		// True when the stored header does not have exactly three columns, or when columns 0, 1
		// and 2 differ from the scan-code, check-in and name fields. That is the order
		// savePreferences writes them in.
		return (m_storageHeader.headers.size() != 3
				|| !m_storageHeader.getColumnName(2).contentEquals(strNameField)
				|| !m_storageHeader.getColumnName(1).contentEquals(strCheckinField)
				|| !m_storageHeader.getColumnName(0).contentEquals(strUPCField));
	}
		
	/**
	 * Yes saves and returns RESULT_OK with update_grid; No closes without saving and keeps the
	 * result set in onCreate.
	 */
	protected void askForUpdateGrid() {
		AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage( "Grid columns will be updated to match data mapping.\nAre you sure?");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				savePreferences();
				Intent it = new Intent();
				it.putExtra("update_grid", true);
				setResult(Activity.RESULT_OK, it);
				finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				
			}
		});
		builder.show();
	}

	/**
	 * Request 31 opens the notification-sound picker. iNotifyType has to be set before the launch,
	 * because the picker's result does not say which button asked.
	 */
	private void doShowSoundList( int iNotify, String strDefUri) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		if ( strDefUri != null && strDefUri.length() > 0)
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(strDefUri));
		iNotifyType = iNotify;
		startActivityForResult(intent, 31);
	}
	
	/**
	 * Exact, case-sensitive match; an unknown mode maps to 0.
	 */
	int getUploadModeIndex( String strMode) {
		for ( int i = 0; i < lstUploadModes.length; i++) {
			if ( lstUploadModes[i].contentEquals(strMode))
				return i;
		}
		return 0;
	}
	
	/** Save settings to preferences */
	public void savePreferences() {
		// Writes all settings with commit, which saves them before returning. The grid header is
		// rebuilt and serialized when show-all is set or a scan-code field exists. It holds either
		// every mapped column except the image column, or exactly scan-code, check-in and name in
		// the order isFieldChanged checks.
		MobileGrid.gLogger.putt("save ticket DB: %s\n", strItemDBFile);
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefEditor.putBoolean("ticket_enable", bEnableTicket);
		prefEditor.putBoolean("ticket_auto_update", bEnableAutoUpdate);
		prefEditor.putBoolean("ticket_show_all_columns", bShowAllColumns);
		prefEditor.putBoolean("clear_ticket_check_in_after_upload", bClearCheckInAfterUpload);
		prefEditor.putString("ticket_db_file", strItemDBFile);
		prefEditor.putString("ticket_field_upc", strUPCField);
		prefEditor.putString("ticket_field_checkin", strCheckinField);
		prefEditor.putString("ticket_field_name", strNameField);
		prefEditor.putString("ticket_field_image", strImageField);
		prefEditor.putString("duplicate_sound", strNotificationSound);
		prefEditor.putString("checkin_sound", strCheckinSound);
		prefEditor.putString("not_found_sound", strNotFoundSound);
		prefEditor.putString("upload_mode", strUploadMode);
		
		if ( bShowAllColumns || !strUPCField.equals("") || !strUPCField.equals("") || !strUPCField.equals("")) {
			m_storageHeader.headers.clear();
			if (bShowAllColumns) {
				saveAllColumns();
			} else {
				m_storageHeader.addColumn( m_storageHeader.new BaseColumn( strUPCField, 0));
				m_storageHeader.addColumn( m_storageHeader.new BaseColumn( strCheckinField, 0));
				m_storageHeader.addColumn( m_storageHeader.new BaseColumn( strNameField, 0));
			}
			m_storageHeader.serializeObject();
		}
		prefEditor.commit();
	}

	private void saveAllColumns() {
		MobileGrid.gLogger.putt("saveAllColumns\n");
		// Uses lstMappingFields from the last getMappingFromDatabase call. Compares the unquoted
		// value with strImageField but stores the name as it was read.
		for ( int i = 0; i < lstMappingFields.length; i++) {
			// skip image
			String strMappingField = lstMappingFields[i].replace("\"", "");
			if ( !strMappingField.contentEquals(strImageField)) {					
				m_storageHeader.addColumn( m_storageHeader.new BaseColumn( lstMappingFields[i], 0));
				MobileGrid.gLogger.putt("save column: %s\n", lstMappingFields[i]);
			}
			else
				MobileGrid.gLogger.putt("skip image column\n");
		}
	}

	/** Load settings from preferences */
	public void loadPreferences() {		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		bEnableTicket = prefs.getBoolean("ticket_enable", false);
		bEnableAutoUpdate = prefs.getBoolean("ticket_auto_update", false);
		bClearCheckInAfterUpload = prefs.getBoolean("clear_ticket_check_in_after_upload", false);

		// Missing keys fall back to the current in-memory values. Those are false for these flags
		// and, on first load, empty for the sounds and upload mode. The database and field names
		// fall back to "".
		m_bUploadNewRows = prefs.getBoolean("upload_new_rows", m_bUploadNewRows);
		m_bEachUploadOneSession = prefs.getBoolean("ticket_each_upload_one_session", m_bEachUploadOneSession);

		strItemDBFile = prefs.getString("ticket_db_file", "");
		MobileGrid.gLogger.putt("load ticket DB: %s\n", strItemDBFile);
		strUPCField = prefs.getString("ticket_field_upc", "");
		strCheckinField = prefs.getString("ticket_field_checkin", "");
		strNameField = prefs.getString("ticket_field_name", "");
		strImageField = prefs.getString("ticket_field_image", "");
		strNotificationSound = prefs.getString("duplicate_sound", strNotificationSound);
		strCheckinSound = prefs.getString("checkin_sound", strCheckinSound);
		strNotFoundSound = prefs.getString("not_found_sound", strNotFoundSound);
		strUploadMode = prefs.getString("upload_mode", strUploadMode);
	}
	
	/**
	 * Passes the database name with its extension and the unquoted image column, with this
	 * activity as the task's context.
	 */
	private void doDownloadImages() {
		m_DownloadTask = new DownloadImagesTask();
		m_DownloadTask.setContext(this);
		m_DownloadTask.download( strItemDBFile, strImageField);		
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The toolbar's home arrow takes the same save-or-ask path as the back key, then closes
    	// the database.
    	if ( item.getItemId() == android.R.id.home) {
    		MobileGrid.gLogger.putt("SetTicketOptionsActivity.onOptionsItemSelected home pressed\n");
    		if ( isFieldChanged()){
    			askForUpdateGrid();
    		}
    		else {
    			savePreferences();
    			finish();
    		}
    		if ( sqlHelper.isOpened()) {
				sqlHelper.closeDB();
			}
    		return true;
    	}
   		return super.onOptionsItemSelected(item);
    }

	@Override
	public void onNothingSelected(AdapterView<?> spnr) {
	}

}
