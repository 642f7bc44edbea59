package com.garrobex.mobilegrid;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.hardware.Camera;
import android.location.LocationListener;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.utils.MD5;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

public class MobileGrid extends RootActivity
        implements LocationListener, Camera.PictureCallback,
			NavigationView.OnNavigationItemSelectedListener , CheckPermissions.iCheckPermission, MoveFiles.iMoveFiles {

	public static Logger gLogger = LoggerSinglton.getInstance();

    // Seeds of the registration code check
    private static int[] MD5_COMMON = new int[] {0x00000000, 0x00000000, 0x00000000, 0x00000000};
    private static int[] MD5_POWER = new int[] {0x00000000, 0x00000000, 0x00000000, 0x00000000};

	static String m_strDeviceID = "";
	static String m_strRegKey = "";

    public final Handler handler;

    private MGListContainer m_GridContainer;

    iSdmHandler sdmHandler;

    int bluetoothRequestCode = 2;

	SQLiteHelper sqlHelperTicket = null;

	iScanListSettingsEngine m_IslSettingsEngine = null;

	MgapEngine m_MgapEngine = null;
	String m_strGridGroupId;

	StorageHeader m_storageHeader = null;
	String[] dbGridHeader = null;
	int m_iLastUploadedRow;

    int m_iGridSlot;

    String isl_prefix;
    String m_strScannerSN;
    Boolean m_bRegistered;
    GridMagic m_Grid;
    private GridMagic m_Grid1;
    private GridMagic m_Grid2;
    String strTicketUPCField;
    String strCheckingField;
    String strCustomerId;
    Boolean m_bUseMgap;
    Menu mgMenu;

    // Registration.

    //----------------------------------------------------------------------------------------------
    String detectWiFiMAC(WifiManager wMgr) {
        WifiInfo wifiInfo = wMgr.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    //----------------------------------------------------------------------------------------------
	public static String getDeviceID() {
	    return m_strDeviceID;
    }

	//----------------------------------------------------------------------------------------------
	public int isRegistered() {
	    // A null key is normalised to empty so the check and the log line below get a string.
	    if (m_strRegKey == null)
	        m_strRegKey = "";

	    int result = 0;
	    if (sdmHandler != null)
	        result = sdmHandler.checkRegistrationCode(m_strRegKey);

	    // registered, but not verified by the device manager
	    if (m_bRegistered && result == 0)
	        result = 2;

        gLogger.putt("SMG.CheckRegistrationCode[%s] Result:%d\n", m_strRegKey, result);
	    return result;
    }

    //----------------------------------------------------------------------------------------------
    private static boolean CheckRegistrationCode(int mode) {
        // The key must be exactly 19 characters, separators included; parseKeyString then keeps
        // only the hex digits.
        if (m_strRegKey.length() != 19)
            return false;

        String[] strRawDeviceID = parseDeviceID(m_strDeviceID);
        String[] strRegNumber = parseKeyString(m_strRegKey);

        // The device ID is read as two-character hex pairs, and an odd trailing character is
        // ignored. A pair that is not hex makes parseInt throw NumberFormatException.
        int iSize = m_strDeviceID.length() / 2;
        short[] m_nDeviceID = new short[iSize];
        for (int ii=0; ii<iSize; ii++) {
            String str = strRawDeviceID[ii];
            m_nDeviceID[ii] = (short)Integer.parseInt(str, 16);
        }

        int jSize = strRegNumber.length;
        short[] m_nRegNumber = new short[jSize];
        for (int jj=0; jj<jSize; jj++) {
            String str = strRegNumber[jj];
            m_nRegNumber[jj] = (short)Integer.parseInt(str, 16);
        }

        // mode 2 checks a power registration
        int[] MD5 = MD5_COMMON;
        if (mode == 2)
            MD5 = MD5_POWER;

        // Mode 2 seeds the engine with MD5_POWER and every other mode with MD5_COMMON, so one key
        // passes for only one of the two modes.
        MD5 md5Engine = new MD5(MD5);

        // Device ID bytes are hashed, that digest is hashed again over the same iSize values, then
        // a third round hashes only the first 8 values. Changing any round count or length changes
        // every valid key.
        md5Engine.Update(m_nDeviceID, iSize);
        short[] md5Digest = md5Engine.Final();

        md5Engine.Init(MD5);
        md5Engine.Update(md5Digest, iSize);
        md5Digest = md5Engine.Final();

        md5Engine.Init(MD5);
        md5Engine.Update(md5Digest, 8);
        md5Digest = md5Engine.Final();

        // The third digest value is lowered by 5 and wrapped into 0..255. For example, 3 becomes
        // -2 and then 254, while 200 becomes 195.
        short iChar = (short)(md5Digest[2] - 5);
        md5Digest[2] = iChar;
        if (iChar < 0) {
            md5Digest[2] = (short) (iChar + 256);
        }

        // Only the first jSize digest values are compared, so the number of hex pairs in the key
        // sets how much of the digest must match.
        short[] result = new short[jSize];
        System.arraycopy(md5Digest, 0, result, 0, jSize);

        // Arrays.equals compares element by element, so both the order and the count of pairs must
        // match.
        boolean status = Arrays.equals(m_nRegNumber, result);
        return status;
    }

    //----------------------------------------------------------------------------------------------
    private static String[] parseDeviceID(String strData) {
        // Splits the string into two-character pairs, so "0A1B" gives {"0A","1B"}. An odd last
        // character is dropped.
        int iSize = strData.length() / 2;
        String[] result = new String[iSize];

        int ii;
        for (ii=0; ii<iSize; ii++) {
            String c0 = String.format("%c%c",
                    strData.charAt(ii * 2 + 0), strData.charAt(ii * 2 + 1));
            result[ii] = c0;
        }
        return result;
    }

    //----------------------------------------------------------------------------------------------
    private static String[] parseKeyString(String strData) {
	    // Anything that is not 0-9, A-F or a-f is skipped, so separators never reach the pairing
	    // below.
	    int iLen = strData.length();
	    String strRaw = "";
	    int ii;
	    for (ii=0; ii<iLen; ii++) {
	        char c = strData.charAt(ii);
	        if (Character.isDigit(c) ||
	                ('A' <= c && c <= 'F') || ('a' <= c && c <= 'f'))
	            strRaw = strRaw + c;
        }

        int iSize = strRaw.length() / 2;
	    String[] result = new String[iSize];

	    int jj;
	    for (jj=0; jj<iSize; jj++) {
            String c0 = String.format("%c%c",
                    strRaw.charAt(jj*2 + 0), strRaw.charAt(jj*2 + 1));
	        result[jj] = c0;
        }
	    return result;
    }


	//-------------------------------------------------------------------------
	private void enableFindItem(boolean bSet) {

	    if (mgMenu != null) {
	        MenuItem mnuFind = mgMenu.findItem(R.id.find_item);
	        mnuFind.setEnabled(bSet);
        }
    }

    //----------------------------------------------------------------------------------------------
	private boolean saveCurrentGrid(int iState, int iSlot, String strGroupId) {
		GridMagic currentEditGrid = m_Grid;

        // The persistent-data flag is read only when MGAP is in use and a profile is loaded.
        // Otherwise it is false.
        final boolean fProfileValue =
                m_MgapEngine != null && m_bUseMgap && m_MgapEngine.isProfileLoaded()
                ? m_MgapEngine.getIslPersistentData() : false;

		if (iSlot == 0 && m_Grid1 != null)
            currentEditGrid = m_Grid1;

        if (iSlot == 1 && m_Grid2 != null && !m_Grid2.isGridEmpty())
            currentEditGrid = m_Grid2;

        gLogger.putt("saveCurrentGrid: %d to slot %d\n", iState, iSlot);
		String gridName = null;
		int iRowCount = currentEditGrid.getRowCount();
		gLogger.putt("current grid has %d lines\n", iRowCount);
		// A grid with no rows is not recorded in the container.
		if (iRowCount >= 1) {
			gridName = currentEditGrid.getCurrentListname();
			gLogger.putt("grid name is: %s\n", gridName);
			// A grid without a valid name is registered under a generated default name instead of
			// being rejected.
			if (gridName.length() == 0 || MGListContainer.isGridValid(gridName) == false) {
				gLogger.putt("grid name is empty or invalid\n", iRowCount);
				gridName = MGListContainer.getDefaultListName(isl_prefix, m_strScannerSN);
				// The stored row number is the row count minus 1, and the update branch keeps that
				// same convention.
				m_GridContainer.addGrid(gridName, iState, currentEditGrid.getRowCount() - 1, strCustomerId, iSlot, strGroupId, fProfileValue, 0);
				gLogger.putt("new grid with status %d and rows number %d added\n", iState, iRowCount);
			} else {
				if (m_GridContainer.getListRowNumberByName(gridName) != currentEditGrid.getRowCount() - 1) {
					int newRowNumber = currentEditGrid.getRowCount() - 1;
					m_GridContainer.setListRowNumber(gridName, newRowNumber);

				}
				if (m_GridContainer.getListStatusByName(gridName) != iState) {
					m_GridContainer.setListStatus(gridName, iState);
				}
				gLogger.putt("grid status updated\n");
			}
			if (m_bUseMgap && m_MgapEngine != null) {
			    m_MgapEngine.saveProfileValues(gridName);
            }
		} else {
			gLogger.putt("nothing to save in grid\n");
		}
		// The result is always false, whatever was saved.
		return false;
	}

	//----------------------------------------------------------------------------------------------
    private boolean loadLastEditedGrid(int slot) {
        // Looks up the first grid in status 8 (editing) for the slot.
        gLogger.putt("MobileGrid.loadLastEditedGrid from slot %d, current slot: %d\n", slot, m_iGridSlot);
        // 8: grid in edit state
        String gridName = m_GridContainer.getListnameByStatusAndSlot(slot, 8);
        gLogger.putt("first editing grid: %s\n", gridName);
        boolean fResult = false;
        // An empty name means nothing was being edited, so outside MGAP mode a fresh setup is run.
        if (gridName.length() > 0) {
            if (m_Grid.load(gridName)) {
                updateGridName(gridName);
                fResult = true;
                dbGridHeader = m_Grid.getHeaders();
                // A grid holding only one row gets an extra row, leaving an empty row ready for
                // input.
                if (m_Grid.getRowCount() == 1)
                    m_Grid.addRow();
                if (m_bUseMgap && m_MgapEngine != null) {
                    m_MgapEngine.loadProfileValues(gridName);
                }
            }
            else {
                // A grid that is listed but fails to load is removed from the container so it is
                // not picked up again.
                m_GridContainer.removeGrid(gridName, true);
                if (!m_bUseMgap)
                    setupMG(m_iGridSlot);
            }
        }
        else {
            if (!m_bUseMgap)
                setupMG(m_iGridSlot);
        }
        return fResult;
    }

	//----------------------------------------------------------------------------------------------
	private boolean setHeaders(String data) {
		ArrayList<String> headers = new ArrayList<String>();

		gLogger.putt("MobileGrid.setheaders: %s\n", data);
        int idxStart = -1;
        int idxQuote;
        do {
            idxStart = data.indexOf('"', idxStart);
            if (idxStart == -1)
                break;

            idxQuote = data.indexOf('"', idxStart + 1);
            if (idxQuote > 0) {
                String header = data.substring(idxStart + 1, idxQuote);
                headers.add(header);

                idxStart = idxQuote + 1;
            }
            else
                break;
        }
        while(true);

		// Returns false when no quoted header was found, leaving the current columns untouched.
		int columnsCount = headers.size();
		if (columnsCount <= 0)
			return false;

        // Returns false when the column count and the comparison loop find nothing to change.
        // Otherwise the headers are rebuilt below.
        if (dbGridHeader != null && columnsCount == dbGridHeader.length) {
            boolean same = false;
            for (int ii=0; ii < headers.size(); ii++) {
                if (!(dbGridHeader[ii].contentEquals(headers.get(ii)))) {
                    same = true;
                    break;
                }
            }
            if (!same) {
                gLogger.putt("columns same - no need to setup columns\n");
                return false;
            }
        }

        // Once headers differ, m_storageHeader must be set, because addColumn is called on it
        // without a null check.
        dbGridHeader = new String[headers.size()];
		if (m_storageHeader != null && m_storageHeader.headers != null)
			m_storageHeader.headers.clear();

		for (int ii = 0; ii < headers.size(); ii++) {
			dbGridHeader[ii] = new String(headers.get(ii));
			m_storageHeader.addColumn(m_storageHeader.new BaseColumn(dbGridHeader[ii], 0));
		}
		return true;
	}

	//----------------------------------------------------------------------------------------------
	private void loadGrid(String gridName) {
		gLogger.putt("MobileGrid.loadGrid (%s)\n", gridName);
		// The grid being left is set to status 1 before it is cleared, and the grid just loaded is
		// marked 8 (editing). This keeps only one grid in edit state.
		m_GridContainer.setListStatus(m_Grid.getCurrentListname(), 1);
		m_Grid.clearGrid();
		if (m_Grid.load(gridName)) {
			updateGridName(gridName);
		}
		setupHiddenColumns(m_Grid);
		m_GridContainer.setListStatus(m_Grid.getCurrentListname(), 8);
        if (m_bUseMgap && m_MgapEngine != null) {
            m_MgapEngine.loadProfileValues(m_Grid.getCurrentListname());
        }
	}

	//----------------------------------------------------------------------------------------------
	private boolean makeNonScannedDb(String file) {
		boolean done = false;
		if (sqlHelperTicket != null) {

			Cursor cursor = sqlHelperTicket.selectCursor("main", "*",
					strCheckingField + " NOT NULL AND " + strTicketUPCField + " NOT NULL", false);

			File f = new File(file);
			if (f.exists()) {
				f.delete();
			}

			if (cursor != null) {
				SQLiteHelper nscnHelper = new SQLiteHelper(file, true, true);
				String[] nscnColumns = cursor.getColumnNames();
				String[] nscnColumnsTypes = new String[nscnColumns.length];
				// Every column is created as VARCHAR, whatever type it had in the source table.
				for (int ii = 0; ii < nscnColumns.length; ii++)
					nscnColumnsTypes[ii] = "VARCHAR";
				nscnHelper.createTable("main", nscnColumns, nscnColumnsTypes);

				cursor.moveToFirst();

				ContentValues[] contentValue = new ContentValues[cursor.getCount()];
				gLogger.putt("detected %d rows\n", cursor.getCount());
				// Rows are read by position, so the moveToFirst call above is required before the
				// first read.
				for (int ll = 0; ll < cursor.getCount(); ll++) {
					contentValue[ll] = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, contentValue[ll]);
					cursor.moveToNext();
				}
				nscnHelper.insertBulkData("main", contentValue);
				nscnHelper.closeDB();

				done = true;
			}
		}
		return done;

	}

	//----------------------------------------------------------------------------------------------
	private void testGetSettings() {
		m_IslSettingsEngine  = new iScanListSettingsEngine(this, handler);
		m_IslSettingsEngine.startGetSettings();
	}

	//----------------------------------------------------------------------------------------------
	private void testJsonReader() {
		String strJSON = "{\"name\":\"Sample Asset Depot 1.2\",\"apiVersion\":\"1\",\"platform\":\"Android\",\"event\":\"scan,device1=1,device2=0,device1_show=1,device2_show=1\",\"default_event\":\"scan,device1=1,device2=0,device1_show=1,device2_show=1\",\"description\":\"\"}";
		JsonReader jsonReader = new JsonReader(new StringReader(strJSON));

		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				jsonReader.nextName();
				jsonReader.nextString();
			}
			jsonReader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//----------------------------------------------------------------------------------------------
	public final static String hexByteWise(String hex) {
		String result = "";
		int position = 0;
		while(position < hex.length()) {
			result = hex.substring(position, position + 2) + result;
			position += 2;
		}
		return result;
	}

    //-----------------------------------------------------------------------------------------------
    private void promptScaleValue(String data) {
        // The parent handler is set before the activity starts so that the prompt can report back.
        // The result arrives under request code 49.
        Intent msIntent = new Intent(this, PromptScaleValueActivity.class);
        Bundle mBundle = new Bundle();
        PromptScaleValueActivity.setParentHandler(handler);

        // Add the parameters, i.e. scale weight to the bundle
        mBundle.putString("com.garrobex.mobilegrid.data", data);
        msIntent.putExtras(mBundle);

        // start the activity.
        startActivityForResult(msIntent, 49);
    }


    //----------------------------------------------------------------------------------------------
    private boolean copyRawSounds() {
        File fileToCopy = new File(MobileGridApp.MEDIA_AUDIO_PATH, "default.mp3");
        AssetFileDescriptor assetFileDescriptor = null;
        if (!fileToCopy.exists()) {
            Uri toBeCopied = Uri.parse("android.resource://com.garrobex.mobilegridsdm/" + R.raw.notallowed);
            toBeCopied = Uri.parse("android.resource://" + getPackageName() + "/raw/" + "notallowed");
            ContentResolver contentResolver = getContentResolver();
            try {
                assetFileDescriptor = contentResolver.openAssetFileDescriptor(toBeCopied, "r");
            } catch (FileNotFoundException e) {
                gLogger.putt("Unable to open raw file description: %s\n", e.toString());
                return false;
            }

            try {
                byte[] buff = new byte[1024];
                final FileInputStream inStream = assetFileDescriptor.createInputStream();
                FileOutputStream outStream = new FileOutputStream(fileToCopy);

                int read = inStream.read(buff);
                while (read != -1) {
                    outStream.write(buff, 0, read);
                    read = inStream.read(buff);
                }
                outStream.close();
                return true;
            } catch (IOException e) {
                gLogger.putt("Unable to copy raw file description: %s\n", e.toString());
                return false;
            }
        }
        return false;
    }

    //----------------------------------------------------------------------------------------------
    public void setRingtone () {
        File fileToCopy = new File(MobileGridApp.MEDIA_AUDIO_PATH, "default.mp3");

        ContentResolver contentResolver = getContentResolver();
        Uri uri = MediaStore.Audio.Media.getContentUri("external");
        Log.d("CIHMobileGrid", "audiosUri = " + uri.toString());

        // query our DB for the file
        String[] projection = { MediaStore.Audio.Media._ID };
        Cursor cursor = contentResolver.query(uri, projection, MediaStore.Audio.Media.DATA + " LIKE ?", new String[] { MobileGridApp.MEDIA_AUDIO_PATH + "/default.mp3"}, null);
        // When the media store already lists default.mp3, the method returns without inserting a
        // duplicate entry.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                return;
            }
            cursor.close();
        }

        ContentValues contentValue = new ContentValues();
        contentValue.put(MediaStore.Audio.Media.DATA, fileToCopy.getAbsolutePath());
        contentValue.put(MediaStore.Audio.Media.TITLE, "Klaxton 1 - default");
        contentValue.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
        contentValue.put(MediaStore.Audio.Media.SIZE, fileToCopy.length());
        contentValue.put(MediaStore.Audio.Media.ARTIST, R.string.app_name);
        contentValue.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        contentValue.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        contentValue.put(MediaStore.Audio.Media.IS_ALARM, true);
        contentValue.put(MediaStore.Audio.Media.IS_MUSIC, false);

        //Insert it into the database
        Uri newUri = MediaStore.Audio.Media.getContentUriForPath(fileToCopy.getAbsolutePath());
        try {
            contentResolver.insert(newUri, contentValue);
        }
        catch (Exception e) {
            Log.d("CIHMobileGrid", "setRingtone.error: " + e.getMessage().toString());
        }
        return;
    }

    // -----------------------------------------------------------------------------
    // Check to make sure there is a grid to send data to.
    private void addGridIfNone(int dest, boolean addRow, String groupId) {

        GridMagic thisGrid;
        if (dest == -1) {
            thisGrid = m_Grid;
        } else if (dest == 0) {
            thisGrid = m_Grid1;
        } else {
            thisGrid = m_Grid2;
        }

        final boolean fProfileValue =
                m_MgapEngine != null && m_bUseMgap
                        ? m_MgapEngine.getIslPersistentData() : false;

        // A grid without a list name gets a generated name that includes the slot, is registered
        // in status 8 and resets the upload position to 0.
        if (thisGrid.getCurrentListname() == null || thisGrid.getCurrentListname().length() == 0) {
            gLogger.putt("create new grid for slot %d\n", dest);
            // The scanner serial in the name comes from the last connected device whenever one is
            // known.
            if (!TextUtils.isEmpty(SDM.lastDeviceSN))
                m_strScannerSN = SDM.lastDeviceSN;

            String listName = MGListContainer.getDefaultListName(isl_prefix + "_" + String.valueOf(dest), m_strScannerSN);

            m_GridContainer.addGrid(listName, 8, thisGrid.getRowCount(), strCustomerId, dest, groupId, fProfileValue, 0);
            thisGrid.createGrid(listName);
            m_iLastUploadedRow = 0;
            if (m_MgapEngine != null)
                m_MgapEngine.setGridName(listName);

            gLogger.putt("add row\n");
        }

        // if selected grid is empty after all this then add a row to it.
        if (thisGrid.getRowCount() == 0 && addRow)
            thisGrid.addRow();
    }

    //-----------------------------------------------------------------------------------------------
    private void addRow(int dest, int col, String[] data) {
        gLogger.putt("MobileGrid.addRow to slot %d\n", dest);
        gLogger.putt("data in row: ");
        for (int ii = 0; ii < data.length; ii++) {
            gLogger.put(data[ii] + ",");
        }
        gLogger.put("\n");

        addGridIfNone(dest, true, m_strGridGroupId);

        GridMagic currentGrid;
        if (dest == -1) {
            currentGrid = m_Grid;
        } else if (dest == 0) {
            currentGrid = m_Grid1;
        } else {
            currentGrid = m_Grid2;
        }

        if (m_MgapEngine != null)
            m_MgapEngine.setGridName(currentGrid.getCurrentListname());

        int currentCol = currentGrid.getCurrentCol();
        int currentRow = currentGrid.getCurrentRow();

        gLogger.putt("current row: %d\n", currentRow - 1);
        gLogger.putt("current col: %d\n", currentCol);

        // A column of -1 means the data is written starting at the grid's current column.
        if (col == -1)
            col = currentCol;

        // The current row is written at index currentRow - 1, one below the row counter.
        currentGrid.setRow(currentRow - 1, col, data);

        gLogger.putt("MobileGrid.addRow [END]\n");
    }


}
