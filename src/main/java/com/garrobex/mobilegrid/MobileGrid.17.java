package com.garrobex.mobilegrid;
import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceView;
import androidx.core.app.ActivityCompat;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//-----------------------------------------------------------------------
// Main MGA activity
//-----------------------------------------------------------------------
@SuppressWarnings("deprecation")
public class MobileGrid extends RootActivity implements LocationListener, Camera.PictureCallback,
        NavigationView.OnNavigationItemSelectedListener, CheckPermissions.iCheckPermission, MoveFiles.iMoveFiles
{
    SearchableList<SioDevice>   mActiveDevices;
    private MGListContainer     m_GridContainer;
    iSdmHandler                 sdmHandler;
    private LocationManager     m_locationManager;
    MgapEngine                  m_MgapEngine = null;
    int                         m_iGridSlot;
    Calendar                    m_Cal;
    Boolean                     m_bUploadNewRows;
    GridMagic                   m_Grid;
    private GridMagic           m_Grid1;
    private GridMagic           m_Grid2;
    int                         m_iAutouploadRows;
    int                         m_iAutouploadTimer;
    String                      strItemDBFile;
    String                      strUPCField;
    String                      strDescField;
    String                      strTicketDBFile;
    String                      strTicketUPCField;
    String                      strCheckingField;
    String                      m_strGridGroupId;
    Boolean                     bEnableOIH;
    Boolean                     bAuditOrAddMode;
    Boolean                     bIncludeLocation;

    Boolean                     m_bUseMgap;
    Boolean                     m_bPostEachScan;

    long                        m_lRemovePeriod;
    Context                     mContext;
    public    Location          m_lastLocation;
    static public boolean       m_bCameraPresent = false;
    Camera                      m_camera = null;
    int i                       = 2;
    public static Logger        gLogger = LoggerSinglton.getInstance();
    public static MobileGrid    m_MobileGrid = null;
    private Runnable            runTakePhoto;
    //--------------------------------------------------------------------------
    private void addScan(int iGridSlot, String strValue, boolean concatenation, boolean bAddRow)
    //--------------------------------------------------------------------------
    {
        // Makes sure a grid exists for the slot before it is chosen below; slot -1 maps to m_Grid,
        // 0 to m_Grid1 and any other value to m_Grid2.
        addGridIfNone(iGridSlot, true, m_strGridGroupId);
        GridMagic targetGrid;
        if( iGridSlot == -1 )
            targetGrid = m_Grid;
        else
        if( iGridSlot == 0 )
            targetGrid = m_Grid1;
        else
            targetGrid = m_Grid2;
        
        gLogger.putt("MobileGrid.addScan: %s to slot %d\n", strValue, iGridSlot);

        if(m_MgapEngine != null) {
            m_MgapEngine.setGridName(targetGrid.getCurrentListname());
            if (m_bUseMgap && m_MgapEngine.getAllowCihInventoryType()) {
                m_GridContainer.setListCihInvType(targetGrid.getCurrentListname(), m_MgapEngine.getCihInventoryType());
            }
        }

        int iCurCol = targetGrid.getCurrentCol();
        int iCurRow = targetGrid.getCurrentRow();

        gLogger.putt("current row: %d\n", iCurRow - 1 );
        gLogger.putt("current col: %d\n", iCurCol );

        String strResult = "";
        if( concatenation == true )
        {
            gLogger.putt("do concatenate\n");
            // Row indexes here are one below getCurrentRow, so the grid's current row is handled
            // as one-based and the cell calls as zero-based.
            String str = targetGrid.getText(iCurRow - 1, iCurCol);
            if( str != null && str.length() > 0 )
            {
                // A comma goes in only when the cell already has text, e.g. existing "A1" plus
                // scan "B2" gives "A1,B2", while an empty cell gives just "B2".
                strResult = str + ",";
            }
            strResult = strResult + strValue;
            gLogger.putt("result string: %s\n", strResult);
        }
        else
            strResult = strValue;

        // With post-each-scan on, the persistent data engine is started for this list before the
        // cell is written.
        if( m_bPostEachScan == true )
            ((MobileGridApp)getApplication()).startPersistentDataEngine(this, targetGrid.getCurrentListname());

        targetGrid.setText(iCurRow - 1, iCurCol, strResult, true);

        // In edit mode the value also goes into the open editor and the method returns early, so
        // no row is added, no upload runs and the [END] log line is not written.
        if( targetGrid.isInEditMode() == true )     // edit text
        {
            targetGrid.insertIntoEditCell(strResult);
            return;
        }
        else
        {
            targetGrid.stopEdit();

            int iRowCount = targetGrid.getRowCount();
            gLogger.putt("addScan: getRowCount=%d iCurRow=%d bAddRow=%B m_iAutouploadRows=%d m_iAutouploadTimer=%d\n",
                    iRowCount, iCurRow, bAddRow, m_iAutouploadRows, m_iAutouploadTimer);
            // A new row is appended only when the scan landed on the last row, so scans into
            // earlier rows overwrite in place; the upload runs before addRow so it sees the row
            // just filled.
            if( bAddRow == true && iCurRow == iRowCount )
            {
                // need to upload current grid
                if( m_iAutouploadRows > 0 || m_iAutouploadTimer > 0 )
                {
                    if( m_iAutouploadRows > 0 )
                    {
                        // Integer division test for an exact multiple: with m_iAutouploadRows 5,
                        // row counts 5, 10, 15 trigger an upload and 7 does not. The timer setting
                        // only lets this block be entered; the row count alone decides the upload.
                        if( (iRowCount/m_iAutouploadRows)*m_iAutouploadRows == iRowCount )
                        {
                            gLogger.putt("auto-upload enabled: rows=%d\n", m_iAutouploadRows);
                            doUpload(m_bUploadNewRows, iGridSlot);
                        }
                    }
                }

                targetGrid.addRow();
            }
            // Only the slot currently on show scrolls; scans into a background slot leave its view
            // where it is.
            if( iGridSlot == m_iGridSlot )
                targetGrid.scrollToLastRow();
        }

        gLogger.putt("MobileGrid.addScan [END]\n");
    }// MobileGrid.addScan
    //--------------------------------------------------------------------------
    private void takePhotoAuto(int h, int v)
    //--------------------------------------------------------------------------
    {
        gLogger.putt("MobileGrid.takePhotoAuto: %dx%d\n", h, v );
        m_camera = Camera.open();
        Camera.Parameters par = m_camera.getParameters();
        Camera.Size size = getBestPictureSize(h, v);
        // This logs the requested h and v, not the size chosen.
        gLogger.putt("best supported size: %dx%d\n", h, v );
        par.setPictureSize(size.width, size.height);
        m_camera.setParameters(par);
        // Below API 11 the picture is taken right here with a throwaway SurfaceView as preview
        // target; on newer levels the capture is handed to runTakePhoto on the UI thread.
        if( Integer.parseInt(Build.VERSION.SDK) < 11 )
        {
            SurfaceView sv = new SurfaceView(this);
            try
            {
                m_camera.setPreviewDisplay(sv.getHolder());
            }
            catch (IOException e)
            {
                gLogger.putt("can't set preview\n" );
                e.printStackTrace();
            }
            m_camera.startPreview();
            m_camera.takePicture(null, null, this);
        }
        else
            runOnUiThread(runTakePhoto);
    }
    //--------------------------------------------------------------------------
    private void takePhoto(String strName, int iW, int iH, int iRow, int iCol)
    //--------------------------------------------------------------------------
    {
        Intent cameraIntent = new Intent(getApplicationContext(), CameraViewActivity.class);

        Bundle conData = new Bundle();

        gLogger.putt("takePhoto with dimensions: %dx%d\n", iW, iH);
        m_Cal = Calendar.getInstance();
        // The file name starts with a local timestamp, e.g. 2:05:09 PM on day 3 of month 7 gives
        // "YYYY0703_140509_<name>.jpg"; the result comes back under request code 22.
        strName = String.format("%tY%tm%td_%tH%tM%tS_%s.jpg",
                m_Cal, m_Cal, m_Cal, m_Cal, m_Cal, m_Cal, strName);
        gLogger.putt("photo: %s\n", strName);
        conData.putString("com.garrobex.mobilegrid.filename", strName);
        conData.putInt("width", iW);
        conData.putInt("height", iH);
        conData.putInt("row", iRow);
        conData.putInt("col", iCol);
        cameraIntent.putExtras(conData);
        startActivityForResult(cameraIntent, 22);
    }	// takePhoto
    //--------------------------------------------------------------------------
    private boolean isPictureCached(String strName)
    //--------------------------------------------------------------------------
    {
        File file = new File(MobileGridApp.MEDIA_PIC_TAKEN_PATH, strName);
        // A file of zero length counts as not cached.
        return (file.exists() && file.length() > 0);
    }
    //--------------------------------------------------------------------------
    private void takePicture(boolean bAutoName, String strPicName, String strPostfix, String strExt, int iRow, int iCol, int iHRatio)
    //--------------------------------------------------------------------------
    {
        Intent sigIntent = new Intent(getApplicationContext(), SignatureViewActivity.class);

        Bundle conData = new Bundle();
        m_Cal = Calendar.getInstance();

        String strPictureName;
        // With auto-naming the name is timestamp_name.ext, the same pattern takePhoto uses;
        // otherwise it is name.ext. The result comes back under request code 24.
        if( bAutoName == true )
            strPictureName = String.format("%tY%tm%td_%tH%tM%tS_%s.%s",
                    m_Cal, m_Cal, m_Cal, m_Cal, m_Cal, m_Cal, strPicName, strExt);
        else
            strPictureName = strPicName + "." + strExt;

        gLogger.putt("takePicture with name: %s\n", strPictureName);
        conData.putString("com.garrobex.mobilegrid.filename", strPictureName);
        conData.putString("confirmation", strPostfix);
        conData.putString("format", strExt);

        // -1 for row or column means the current cell of m_Grid, whichever slot is on show.
        if( iRow == -1 )
            iRow = m_Grid.getCurrentRow();
        if( iCol == -1 )
            iCol = m_Grid.getCurrentCol();

        conData.putInt("row", iRow);
        conData.putInt("col", iCol);
        conData.putInt("height_ratio", iHRatio);
        sigIntent.putExtras(conData);
        startActivityForResult(sigIntent, 24);
    }	// takePicture
    //--------------------------------------------------------------------------
    public Camera.Size getBestPictureSize(int h, int v)
    //--------------------------------------------------------------------------
    {
        Camera.Parameters par = m_camera.getParameters();
        Camera.Size result=par.getPictureSize();
        // The starting gap of 10000 means any supported size with a width within 10000 of the
        // request replaces the default. The default's width and height are set to the request
        // first, so the request is returned if no size is closer.
        int iDeltaH = 10000;
        result.height = v;
        result.width = h;

        for (Camera.Size size : par.getSupportedPictureSizes())
        {
            // Only width is compared with the requested size; heights play no part in the choice.
            // The first size with the smallest width gap wins ties.
            int iCurDelta = Math.abs(size.width-h);

            if( iCurDelta < iDeltaH )
            {
                result=size;
                iDeltaH = iCurDelta;
            }
        }
        return(result);
    }
    //--------------------------------------------------------------------------
    public static void createAppFolder(String strPath)
    //--------------------------------------------------------------------------
    {
        File file = new File(strPath);
        if (!file.exists())
        {
            file.mkdirs();
        }
    }	// createAppFolder
    //----------------------------------------------------------------------------------------------
    public static boolean isSDCardPresent()
    //----------------------------------------------------------------------------------------------
    {
        String state;
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            return true;
        }
        else
        {
            return false;
        }
    }	// isSDCardPresent
    //--------------------------------------------------------------------------
    public static boolean isPictureExist(String strName)
    //--------------------------------------------------------------------------
    {
        boolean bRes = false;

        // An empty name returns false at once, because a File made from the folder and "" would
        // name the folder itself.
        if( strName.length() == 0 )
            return false;

        File file = new File(MobileGridApp.MGAP_PATH, strName);
        bRes = (boolean)file.exists();
        return bRes;
    }
    //--------------------------------------------------------------------------
    private boolean isGPSNeeded()
    //--------------------------------------------------------------------------
    {
        boolean bNeeded;
        // With MGAP on, GPS is needed when the active profile holds action 17 or 38; otherwise
        // location must be enabled and either audit/add mode or OIH be on.
        if( m_bUseMgap )
            bNeeded = m_MgapEngine.isActionInActiveProfile(17) || m_MgapEngine.isActionInActiveProfile(38);
        else
            bNeeded = bIncludeLocation && (bAuditOrAddMode || bEnableOIH);
        gLogger.putt("GPS is needed: %d\n", bNeeded ? 1 : 0);
        return bNeeded;
    }	// isGPSNeeded
    //--------------------------------------------------------------------------
    public void showGIH()
    //--------------------------------------------------------------------------
    {
        Intent showIntent = new Intent(mContext, MobileGrid.class);
        showIntent.setAction(Intent.ACTION_MAIN);
        showIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces rather than adds, so only REORDER_TO_FRONT is in effect and CLEAR_TOP
        // from the line above is dropped.
        showIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(showIntent);
    }	// showGIH
    //--------------------------------------------------------------------------
    private void connectDisconnect(String strAddress, int iState)
    //--------------------------------------------------------------------------
    {
        gLogger.putt("Main.connectDisconnect[%s]: %d\n", strAddress, iState);
        SioDevice device = mActiveDevices.get(strAddress);
        if( device != null )
        {
            int iResult = sdmHandler.connect(device.getDeviceAddr(), device.getDeviceName(), device.getDeviceType());
            if( iResult != 0 )
                showAlertError("Connection", SdmError.getErrorString(iResult));
        }
    }	// connectDisconnect
    //----------------------------------------------------------------------------------------------
    public int getDefaultFontSize()
    //----------------------------------------------------------------------------------------------
    {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // 17 density-independent units in pixels, e.g. density 1.5 gives 25 after truncation.
        int fontSize = (int)(17*scale);
        return fontSize;
    }
    //--------------------------------------------------------------------------
    @Override
    public void onLocationChanged(Location location)
    //--------------------------------------------------------------------------
    {
        m_lastLocation = location;
    }	// MobileGrid.onLocationChanged
    //--------------------------------------------------------------------------
    @Override
    public void onProviderDisabled(String provider)
    //--------------------------------------------------------------------------
    {
        gLogger.putt("onProviderDisabled: %s\n", provider);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Once a provider goes off, the last fix it knew is kept and passed on to the engine; it
        // can be null.
        m_lastLocation = m_locationManager.getLastKnownLocation(provider);
        if( m_MgapEngine != null )
            m_MgapEngine.setCurrentLocation(m_lastLocation);
    }	// MobileGrid.onProviderDisabled
    //--------------------------------------------------------------------------
    @Override
    public void onProviderEnabled(String provider)
    //--------------------------------------------------------------------------
    {
        gLogger.putt("GPS provider enabled: %s\n", provider);
        if( isGPSNeeded() )
        {
            gLogger.putt("Start listen for location update with provider (%s)\n", provider);
            if (CheckPermissions.hasLocationPermissions(mContext)) {

                // The permission is checked again before each location call because
                // requestLocationUpdates and getLastKnownLocation need fine or coarse location
                // granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Zero minimum time and distance ask for every update the provider sends.
                m_locationManager.requestLocationUpdates(provider, 0, 0, this);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                m_lastLocation = m_locationManager.getLastKnownLocation(provider);
                if (m_MgapEngine != null)
                    m_MgapEngine.setCurrentLocation(m_lastLocation);
            }
        }
    }	// MobileGrid.onProviderEnabled
    //--------------------------------------------------------------------------
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    //--------------------------------------------------------------------------
    {
        gLogger.putt("GPS status changed: %d\n", status);
        if( isGPSNeeded() && CheckPermissions.hasLocationPermissions(mContext) )
        {
            if( status == LocationProvider.AVAILABLE )
            {
                gLogger.putt("Start listen for location update with provider (%s)\n", provider);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                m_locationManager.requestLocationUpdates(provider, 0, 0, this);
            }

            // The last known fix is refreshed on any status change while GPS is needed, not only
            // when the provider becomes available.
            m_lastLocation = m_locationManager.getLastKnownLocation(provider);
            if( m_MgapEngine != null )
                m_MgapEngine.setCurrentLocation(m_lastLocation);
        }
    }
    //--------------------------------------------------------------------------
    public static boolean mergeChangesDatabases(String strDstFile, String strSrcFile)
    //--------------------------------------------------------------------------
    {
        boolean bResult = false;
        gLogger.putt("mergeChangesDatabases %s with %s\n",strDstFile,strSrcFile);
        SQLiteHelper dstDB = new SQLiteHelper(strDstFile, false, true);
        SQLiteHelper srcDB = new SQLiteHelper(strSrcFile, false, true);
        if( dstDB.isOpened() && srcDB.isOpened() )
        {
            // The header comes from the destination's full-text table, or from "main" if that
            // gives none; if both are null the merge still goes on, and the header indexing in the
            // delete and add loops needs a non-null header.
            String[] astrHeader = dstDB.getHeader("mainFTS");
            if( astrHeader == null )
                astrHeader = dstDB.getHeader("main");
            if( astrHeader == null )
                gLogger.putt("header is null, return\n");

            // 1. DELETE
            // get rows changes status = 3
            ArrayList<String[]> alSameRows = srcDB.select("main", "*", "changes=3", false);
            if( alSameRows != null )
            {
                gLogger.putt("need to delete %d rows\n", alSameRows.size());

                String[] astrWhere = new String[alSameRows.size()];
                int iCount = 0;
                for (String[] astrRow : alSameRows)
                {
                    // Each delete clause matches on the first two header columns against row
                    // fields 1 and 2; field 0 of a selected source row is skipped, so row values
                    // sit one position after their header column.
                    astrWhere[iCount] = String.format("%s=\"%s\" AND %s=\"%s\"", astrHeader[0], quoteLiteral(astrRow[1]), astrHeader[1], quoteLiteral(astrRow[2]));
                    iCount++;
                }
                dstDB.deleteBulkRows("mainFTS", astrWhere);
                gLogger.putt("rows deleted\n");
                bResult = true;
            }

            // select changes=1 (new row) from source db
            ArrayList<String[]> alNewRows = srcDB.select("main", "*", "changes=1", false);
            if( alNewRows != null )
            {
                // 2. ADD
                if( alNewRows != null && alNewRows.size() > 0)
                {
                    gLogger.putt("rows to insert: %d\n", alNewRows.size());
                    ContentValues[] aValues = new ContentValues[alNewRows.size()];

                    int iCount = 0;
                    for (String[] astrRow : alNewRows)
                    {
                        aValues[iCount] = new ContentValues();
                        // Each header column takes the source field one position to the right,
                        // e.g. header {A,B} with row {id,a,b} gives A=a, B=b; a source row with
                        // fewer than header length + 1 fields throws here.
                        for (int iField=0; iField < astrHeader.length; iField++)
                            aValues[iCount].put(astrHeader[iField], astrRow[iField+1]);
                        iCount++;
                    }
                    // The same values go into both "mainFTS" and "main" so the search table and
                    // the plain table stay in step.
                    dstDB.insertBulkData("mainFTS", aValues);
                    dstDB.insertBulkData("main", aValues);
                    gLogger.putt("rows added\n");
                    bResult = true;
                }
            }
        }
        // Both databases are closed on every path, including when either failed to open; the
        // result is true only when a delete or insert batch ran.
        dstDB.closeDB();
        srcDB.closeDB();
        gLogger.putt("merging done\n");
        return bResult;
    }
    //--------------------------------------------------------------------------
    private static String quoteLiteral(String strValue)
    //--------------------------------------------------------------------------
    {
        // Doubles embedded double quotes so the value stays inside its "..." literal; a null value
        // becomes the text "null" through String.valueOf.
        return String.valueOf(strValue).replace("\"", "\"\"");
    }
    //--------------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    //--------------------------------------------------------------------------
    {
        super.onConfigurationChanged(newConfig);
    }
    //--------------------------------------------------------------------------
    private boolean checkOIHSettings()
    //--------------------------------------------------------------------------
    {
        gLogger.putt("checkOIHSettings\n");
        gLogger.putt("Item DB: %s\n", strItemDBFile );
        File file = new File(MobileGridApp.DB_PATH, strItemDBFile);
        boolean blnResult = (strItemDBFile.length() > 0) && file.exists() &&
                strDescField.length() > 0 && strUPCField.length() > 0;
        gLogger.putt("result: %s\n", blnResult ? "true" : "false" );
        return blnResult;
    }
    //--------------------------------------------------------------------------
    private boolean checkTicketSettings()
    //--------------------------------------------------------------------------
    {
        gLogger.putt("checkTicketSettings\n");
        gLogger.putt("Ticket DB: %s\n", strTicketDBFile );
        File file = new File(MobileGridApp.DB_PATH, strTicketDBFile);
        boolean blnResult = (strTicketDBFile.length() > 0) && file.exists() &&
                strCheckingField.length() > 0 && strTicketUPCField.length() > 0;
        gLogger.putt("result: %s\n", blnResult ? "true" : "false" );
        return blnResult;
    }
    //--------------------------------------------------------------------------
    private void deleteOldGrids()
    //--------------------------------------------------------------------------
    {
        gLogger.putt("deleteOldGrids\n");
        String[] files = getFileList(MobileGridApp.MGAP_PATH);

        gLogger.putt("found %d grids for delete\n", files.length);
        for(int i=0; i<files.length; i++)
            m_GridContainer.removeGrid(files[i].replace(".sql",""), true);
        gLogger.putt("grids deleted\n");
    }	// deleteOldGrids
    //--------------------------------------------------------------------------
    private String[] getFileList(String path)
    //--------------------------------------------------------------------------
    {
        // A remove period of 0 picks grids by container status 4 rather than by file age.
        if (m_lRemovePeriod == 0)
            return m_GridContainer.getListFilesByStatus(4);

        class OnlySQLFilter implements FilenameFilter
        {
            @Override
            public boolean accept(File dir, String name)
            {
                File sel = new File(dir, name);

                // The age is taken from m_Cal, so it counts back from the time m_Cal was last set,
                // not from now. A file qualifies only when it ends in .sql, is at least
                // m_lRemovePeriod ms old and is not devices.sql.
                long lDiff = m_Cal.getTimeInMillis() - sel.lastModified();
                return name.toLowerCase().endsWith(".sql") && lDiff >= m_lRemovePeriod && !name.contains("devices.sql");
            }
        }
        File file = new File(path);
        // File.list returns null when the path cannot be listed, and deleteOldGrids reads the
        // array length without a null check.
        String strList[] = file.list(new OnlySQLFilter());
        return strList;
    }	// getFileList
    //--------------------------------------------------------------------------
    private void deleteOldJournalFiles(String path)
    //--------------------------------------------------------------------------
    {
        class OnlySQLJournalFilter implements FilenameFilter
        {
            @Override
            public boolean accept(File dir, String name)
            {
                File sel = new File(dir, name);
                // Every journal file in the folder is deleted, whatever its age.
                return name.toLowerCase().endsWith(".sql-journal");
            }
        }
        File file = new File(path);
        File[] list = file.listFiles(new OnlySQLJournalFilter());
        if (list != null)
        {
            for (File f : list)
                f.delete();
        }
    }	// deleteOldJournalFiles
    //--------------------------------------------------------------------------
    private void deleteFilterFiles(String path, String sFilter)
    //--------------------------------------------------------------------------
    {
        class OnlySQLJournalFilter implements FilenameFilter
        {
            @Override
            public boolean accept(File dir, String name)
            {
                File sel = new File(dir, name);
                // Empty files are left alone; the suffix check lowercases only the file name, so
                // sFilter has to be given in lower case to match.
                return name.toLowerCase().endsWith(sFilter) && sel.length() != 0;
            }
        }
        File file = new File(path);
        File[] list = file.listFiles(new OnlySQLJournalFilter());
        if (list != null)
        {
            for (File f : list)
                f.delete();
        }
    }	// deleteFilterFiles

    //--------------------------------------------------------------------------
    public static boolean isBluetoothPresent()
    //--------------------------------------------------------------------------
    {
        // These device models are treated as having no Bluetooth; every other model counts as
        // having it.
        if( Build.MODEL.contentEquals("A28") || Build.MODEL.contentEquals("T100")
                || Build.MODEL.contentEquals("ME172V") || Build.MODEL.contentEquals("H-27") || Build.MODEL.contentEquals("CipherLab RS30"))
            return false;
        else
            return true;
    }	// MobileGrid.isBluetoothPresent

    //--------------------------------------------------------------------------
    public static boolean isMGAonTop()
    //--------------------------------------------------------------------------
    {
        boolean bRes = false;

        List< ActivityManager.RunningAppProcessInfo > pids = m_MobileGrid.m_activityManager.getRunningAppProcesses();
        for( int i = 0; i < pids.size(); i++ )
        {
            ActivityManager.RunningAppProcessInfo info = pids.get( i );
            // Importance 100 is the foreground level; this needs m_MobileGrid set and its activity
            // manager ready, or the call throws.
            if( info.importance == 100 && info.processName.contentEquals("com.garrobex.mobilegridsdm") )
                bRes = true;
        }
        return bRes;
    }	// MobileGrid.isMGAonTop

    public static boolean isCameraExist()
    {
        return m_bCameraPresent;
    }

    private void launchMGA()
    {
        gLogger.putt("Try to launch MGA\n");
        Intent launchIntent = new Intent(this, MobileGrid.class);
        launchIntent.setAction(Intent.ACTION_VIEW);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }

    public Location getLastLocation()
    {
        return m_lastLocation;
    }
    //--------------------------------------------------------------------------
    public void resetLastLocation()
    //--------------------------------------------------------------------------
    {
        // This only logs; m_lastLocation keeps its value.
        gLogger.putt("reset location\n");
    }	// MobileGrid.resetLastLocation
}	// class MobileGrid
