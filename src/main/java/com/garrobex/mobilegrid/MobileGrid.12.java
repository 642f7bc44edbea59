package com.garrobex.mobilegrid;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.LocationListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.utils.GridLogger;
import com.garrobex.mobilegrid.utils.GridLoggerSinglton;
import com.garrobex.serialdevicemanager.devicemanager.BuiltInScannerSettings;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;

public class MobileGrid extends RootActivity implements
        LocationListener,
        Camera.PictureCallback,
        NavigationView.OnNavigationItemSelectedListener,
        CheckPermissions.iCheckPermission,
        MoveFiles.iMoveFiles {
    public static Logger gLogger = LoggerSinglton.getInstance();
    public static GridLogger gridLogger = GridLoggerSinglton.getInstance();

    private static final int GET_DATABASE_RESULT = 10;
    private static final int SHOW_RVW_RESULT = 16;
    private static final int WIZARD_RESULT = 41;

    Boolean m_bUseMgap;
    Boolean applyOIHOption;
    int m_iGridSlot;
    int m_iIslFilePos;
    String strCheckingField;
    Boolean bEnableTicket;
    String m_strScannerFW;
    String m_strScannerSN;
    String m_strLastProdNo;
    SQLiteHelper sqlHelperTicket = null;
    MgapEngine m_MgapEngine = null;
    StorageHeader m_storageHeader = null;
    TextView mTitle;
    private MGListContainer m_GridContainer;
    int i = 2;
    List<ISLFile> islFiles = null;
    ISLFile m_islFile = null;
    GridMagic m_Grid;
    private GridMagic m_Grid1;
    private GridMagic m_Grid2;

    SearchableList<SioDevice> mConnectedDevices;
    SearchableList<SioDevice> reconnectList;
    SearchableList<SioDevice> mActiveDevices;

    iSdmHandler sdmHandler;

    boolean bShowConstantModeIcon;


    /**
     * Walks islFiles from m_iIslFilePos and returns the first file that checkFile says must be
     * downloaded, or null once the list is used up.
     */
    private ISLFile getNextDownloadFile() {
        // The position is only advanced past files that are up to date, so the caller keeps the
        // returned file's index and can resume from it later.
        while (m_iIslFilePos < islFiles.size()) {
            ISLFile fff = islFiles.get(m_iIslFilePos);
            if (!checkFile(fff)) {
                return fff;
            } else {
                m_iIslFilePos++;
            }
        }
        return null;
    }

    // Returns true when the local copy of the database does not need to be downloaded.
    private boolean checkFile(ISLFile file) {
        gLogger.putt("MG checkFile: %s\n", file.getFilename());
        gLogger.putt("length: %d\n", file.getFilesize());
        gLogger.putt("DB type: %d\n", file.getChanges());
        gLogger.putt("modification date: %s\n", file.getModificationDate());
        File localFile = new File(MobileGridApp.DB_PATH, file.getFilename());
        long localLength = localFile.length();
        // A changes value of 2 forces a download even when the local file exists and has the same
        // size.
        boolean bUpToDate = localFile.exists() && localLength == file.getFilesize() && file.getChanges() != 2;
        if (!bUpToDate) {
            if (!localFile.exists()) {
                gLogger.putt("file not found\n");
            } else if (localLength != file.getFilesize()) {
                gLogger.putt("file length is different\n");
            } else if (file.getChanges() == 2) {
                gLogger.putt("This is new DB on server and need to download it anyway\n");
            }
            gLogger.putt("length on FS: %d\n", localLength);
        } else if (Timestamp.valueOf(file.getModificationDate()).getTime() > localFile.lastModified()) {
            gLogger.putt("file on ISL is newer, download it anyway\n");
            // The server copy is newer than the local file, so it is downloaded even though the
            // size matches.
            return false;
        }
        return bUpToDate;
    }

    private void askForOrder(String barcode) {
        AlertDialog.Builder alert;
        final EditText input;
        alert = new MaterialAlertDialogBuilder(this);
        input = new EditText(this);
        alert.setCancelable(true);
        alert.setView(input);
        alert.setTitle("Please enter order");
        alert.setMessage(barcode);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String strOrder = input.getText().toString();
                doRVWWithOrder(strOrder);
            }
        });
        alert.setNegativeButton("Cancel", null);
        alert.show();
    }

    private void doRVWWithOrder(String orderId) {
        Intent i = new Intent(this, RegisterViaWebActivity.class);
        i.putExtra("order_id", orderId);
        i.putExtra("method", "approve.deviceid");
        startActivityForResult(i, SHOW_RVW_RESULT);
    }

    /**
     * With no connected device the registration goes out with an empty scanner_sn. With a
     * connected device but no known serial, the serial is requested from the first device, and the
     * request is not sent now.
     */
    private void doRVW() {
        gLogger.putt("MobileGrid.doRVW\n");
        if (mConnectedDevices.size() > 0) {
            // An empty serial and "Unknown" both count as not yet read.
            if ((m_strScannerSN.length() == 0) || m_strScannerSN.equalsIgnoreCase("Unknown")) {
                sdmHandler.getSN(mConnectedDevices.get(0).getDeviceAddr());
            } else {
                gLogger.putt("scanner SN: %s\n", m_strScannerSN);
                Intent i = new Intent(this, RegisterViaWebActivity.class);
                i.putExtra("scanner_sn", m_strScannerSN);
                i.putExtra("method", "keygen.generate");
                startActivityForResult(i, SHOW_RVW_RESULT);
            }
        } else {
            Intent i = new Intent(this, RegisterViaWebActivity.class);
            i.putExtra("scanner_sn", "");
            i.putExtra("method", "keygen.generate");
            startActivityForResult(i, SHOW_RVW_RESULT);
        }
    }

    private void doRegisterDeviceID(String deviceID) {
        Intent i = new Intent(this, RegisterViaWebActivity.class);
        i.putExtra("method", "iscanlist.registerDeviceId");
        i.putExtra("deviceName", deviceID);
        startActivityForResult(i, SHOW_RVW_RESULT);
    }

    protected void doAskForDownloadDb(final ISLFile islFile) {
        AlertDialog.Builder alert = new MaterialAlertDialogBuilder(this);
        alert.setTitle("Cloud-In-Hand Mobile Grid");
        alert.setMessage("Database " + islFile.getFilename()
                + " update found on gridsync.example. Do you want to download new database?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                doGetFile(islFile);
            }
        });
        alert.setNegativeButton("No", null);
        alert.show();
    }

    /**
     * Command 2 with force_download 1 asks for the file list without regard to the autoupdate
     * checks. Compare doGetDatabasesList, which sends the same command with force_download 0.
     */
    protected void doGetFilelist() {
        Intent i = new Intent(getApplicationContext(), iScanListGetDatabaseActivity.class);
        Bundle b = new Bundle();

        b.clear();
        b.putInt("command", 2);
        b.putInt("force_download", 1);
        i.putExtras(b);
        startActivityForResult(i, GET_DATABASE_RESULT);
    }

    /**
     * Command 1 uses the same force flag as doGetFilelist. All of these requests return through
     * GET_DATABASE_RESULT.
     */
    protected void doGetFilelistOih() {
        Intent i = new Intent(getApplicationContext(), iScanListGetDatabaseActivity.class);
        Bundle b = new Bundle();

        b.clear();
        b.putInt("command", 1);
        b.putInt("force_download", 1);
        i.putExtras(b);
        startActivityForResult(i, GET_DATABASE_RESULT);
    }

    /**
     * The file is stored in m_islFile before the activity starts, so the result handler knows
     * which file was requested.
     */
    protected void doGetFile(ISLFile islFile) {
        this.m_islFile = islFile;
        Intent i = new Intent(getApplicationContext(), iScanListGetDatabaseActivity.class);
        Bundle b = new Bundle();

        b.clear();
        b.putInt("command", 3);
        b.putString("filename", islFile.getFilename());
        b.putInt("db_type", islFile.getChanges());
        i.putExtras(b);
        startActivityForResult(i, GET_DATABASE_RESULT);
    }

    protected void doSendAck(ISLFile file) {
        Intent i = new Intent(getApplicationContext(), iScanListGetDatabaseActivity.class);
        Bundle b = new Bundle();

        b.clear();
        b.putInt("command", 4);
        b.putString("filename", file.getFilename());
        b.putInt("db_type", file.getChanges());
        i.putExtras(b);
        startActivityForResult(i, GET_DATABASE_RESULT);
    }

    private void doSendMessage() {
        Intent intent = new Intent(this, SendMessageActivity.class);
        startActivityForResult(intent, 4);
    }

    private void doShowAbout() {
        Intent i = new Intent(this, AboutActivity.class);
        startActivity(i);
    }

    private void doShowFirmware() {
        // -1 stands for no device. Firmware text is shown only when the first connected device
        // reports state 3.
        int connectionState = -1;
        if (mConnectedDevices.size() > 0) {
            connectionState = mConnectedDevices.get(0).getDeviceState();
        }
        if (connectionState != 3) {
            Toast.makeText(this, "Please connect a scanner", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, m_strScannerFW, Toast.LENGTH_LONG).show();
        }
    }

    private void doRunWizard() {
        Intent intent = new Intent(this, WizardActivity.class);
        startActivityForResult(intent, WIZARD_RESULT);
    }

    /**
     * -1 for row or column means the grid's current position is used.
     */
    private void doSetImage(int setRow, int setCol, String imageName) {
        int calcRow = setRow;
        int calcCol = setCol;
        if (calcRow == -1)
            calcRow = m_Grid.getCurrentRow();
        if (calcCol == -1)
            calcCol = m_Grid.getCurrentCol();
        // The row is moved back by one here. It is moved back once more if column 1 of that row is
        // empty, so an image set right after a new blank row was added goes on the last filled
        // row. For example, current row 5 with an empty column 1 in row 4 gives row 3.
        if (calcRow > 0)
            calcRow = calcRow - 1;

        gLogger.putt("doSetImage\n");
        gLogger.putt("row: %d, col: %d, image name: %s\n", calcRow, calcCol, imageName);

        String valToCheck = m_Grid.getText(calcRow, 1);
        if (valToCheck.length() == 0 && calcRow > 0)
            calcRow = calcRow - 1;

        m_Grid.setImage(calcRow, calcCol, imageName);
    }

    /**
     * The values are written into the row above the current one, so a trailing blank row is
     * assumed. values[0] goes to column 1.
     */
    private void postRow(String[] values) {
        if (values != null) {
            int currentRow = m_Grid.getCurrentRow();
            for (int col = 0; col < values.length; col++) {
                m_Grid.setText(currentRow - 1, col + 1, values[col], true);
            }
            // This reads values[1], so values must have at least two entries or an
            // ArrayIndexOutOfBoundsException is thrown.
            m_strLastProdNo = values[1];
        }
    }

    private void showFormView(int row) {
        Intent intent = new Intent(this, FormViewActivity.class);
        intent.putExtra("grid_db", m_Grid.getCurrentListname());
        // The row passed in is one-based and FormViewActivity receives it zero-based.
        intent.putExtra("grid_row", row - 1);
        intent.putExtra("show_prev_next_buttons", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Clears the grid and starts a new one. The MGAP engine, the ticket roster and the plain grid
     * each take their own path.
     */
    private void doNewGrid() {
        gLogger.putt("doNewGrid [BEGIN]\n");
        String name = m_Grid.getCurrentListname();
        // The row count includes the trailing blank row, so the number of data rows is the count
        // minus one.
        if (m_Grid.getRowCount() > 1) {
            m_GridContainer.changeStatus(0, 8, 1);
            int n1 = m_GridContainer.getListRowNumberByName(name);
            if (n1 != (m_Grid.getRowCount() - 1)) {
                m_GridContainer.setListRowNumber(name, m_Grid.getRowCount() - 1);
            }
        }
        applyOIHOption = true;
        if (m_bUseMgap) {
            gLogger.putt("use mgap\n");
            // Profile values are saved before the engine is reset. Resetting first would lose
            // them.
            if (!m_Grid.isGridEmpty()) {
                m_MgapEngine.saveProfileValues(name);
            }
            m_MgapEngine.resetScanCounter();
            m_MgapEngine.resetProfileVariables();
            // The current position is passed first and then overwritten with 1,1, so the engine
            // always starts the new grid at row 1, column 1.
            m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
            m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
            m_MgapEngine.setCurrentColumn(1);
            m_MgapEngine.setCurrentRow(1);
            String deviceAddr = "";
            String deviceName = "";
            // Slots 0 and 1 of the engine receive the first two entries of reconnectList. The
            // device name stays empty when the address is not in mActiveDevices.
            if (reconnectList != null && reconnectList.size() > 0) {
                deviceAddr = reconnectList.get(0).getDeviceAddr();
                deviceName = "";
                SioDevice sioDevice = mActiveDevices.get(deviceAddr);
                if (sioDevice != null) {
                    deviceName = sioDevice.getDeviceName();
                }

                gLogger.putt("doNewGrid.Main.MgapEngine0: Addr: %s Name: %s\n", deviceAddr, deviceName);
                m_MgapEngine.setConnectedDeviceAddr(0, deviceAddr);
                m_MgapEngine.setConnectedDevice(0, deviceName);
            }

            if (reconnectList != null && reconnectList.size() > 1) {
                deviceAddr = reconnectList.get(1).getDeviceAddr();
                deviceName = "";
                SioDevice sioDevice = mActiveDevices.get(deviceAddr);
                if (sioDevice != null) {
                    deviceName = sioDevice.getDeviceName();
                }
                gLogger.putt("doNewGrid.Main.MgapEngine1: Addr: %s Name: %s\n", deviceAddr, deviceName);
                m_MgapEngine.setConnectedDeviceAddr(1, deviceAddr);
                m_MgapEngine.setConnectedDevice(1, deviceName);
            }
            // clearGrid and setupMG must run before the GIH columns are set, because setupMG adds
            // the first blank row and the header.
            m_Grid.clearGrid();
            setupMG(m_iGridSlot);
            ProfileInfo profile1 = m_MgapEngine.getFirstActiveProfile(1);
            ProfileInfo profile2 = m_MgapEngine.getFirstActiveProfile(2);
            // When either active profile uses multi-grid upload, columns are set for both slots 0
            // and 1. Otherwise only the current slot gets them.
            if ((profile1 != null && profile1.getMultiGrid() && profile1.getMultiUpload())
                    || (profile2 != null && profile2.getMultiGrid() && profile2.getMultiUpload())) {
                m_MgapEngine.setGihSetColumns(0);
                m_MgapEngine.setGihSetColumns(1);
            } else {
                m_MgapEngine.setGihSetColumns(m_iGridSlot);
            }
            m_MgapEngine.startGihLaunchEvent();
        } else if (bEnableTicket) {
            gLogger.putt("use enable tickets\n");
            m_Grid.clearGrid();
            setupMG(m_iGridSlot);
            // Counts the roster rows that already have a check-in in strCheckingField. The message
            // built from that count is only logged.
            Cursor cK = sqlHelperTicket.selectCursor("main", "*", strCheckingField + " NOT NULL", false);
            if (cK != null) {
                int nTotal = cK.getCount();
                String strMessage = "Roster on this device has " + nTotal +
                        " check-ins.\nWhen the same " + nTotal + " attendees are scanned again on this device, should they be shown as already checked in?";
                gLogger.putt("message: %s", strMessage);
                cK.close();

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                boolean bClearTicketCheckIn = preferences.getBoolean("clear_ticket_check_in_after_upload", false);
                // Check-ins are cleared only when the preference is on. mainFTS and main are both
                // updated so that the full-text copy stays in step.
                if (bClearTicketCheckIn) {
                    gLogger.putt("try to clear data");
                    String strWhereClause = strCheckingField + " NOT NULL";
                    sqlHelperTicket.updateData("mainFTS", strCheckingField, "NULL", strWhereClause);
                    sqlHelperTicket.updateData("main", strCheckingField, "NULL", strWhereClause);
                    cK = sqlHelperTicket.selectCursor("main", "*", strCheckingField + " NOT NULL", false);
                    if (cK != null) {
                        gLogger.putt("after update roster has %d checkin rows\n", cK.getCount());
                        cK.close();
                    }
                }
            }
        } else {
            m_Grid.clearGrid();
            setupMG(m_iGridSlot);
        }
        updateGridName("--");
        gLogger.putt("doNewGrid [END]\n");
    }

    private void setupMG(int iGrid) {
        // -1 selects the active grid, 0 selects the first grid and any other value selects the
        // second.
        GridMagic grid = iGrid == -1 ? m_Grid : iGrid == 0 ? m_Grid1 : m_Grid2;
        updateGridHeader(iGrid);
        setupHiddenColumns(grid);
        // A blank row is added after the hidden columns are applied, so the grid always starts
        // with one editable row.
        grid.addRow();
        grid.allowEditing(true);
    }

    private void setupHiddenColumns(GridMagic grid) {
        if (m_storageHeader != null) {
            for (StorageHeader.BaseColumn col : m_storageHeader.headers) {
                // Bit 0 of a column's attribute marks the column as hidden.
                grid.setColumnHidden(col.m_strName, (col.m_iAttr & 1) == 1);
            }
        }
    }

    private void setColumnHidden(String strFieldName, boolean bHidden) {
        // This overwrites the whole attribute with 0 or 1, so any other attribute bits are lost.
        m_storageHeader.setColumnAttr(strFieldName, bHidden ? 1 : 0);
    }

    private void checkActiveProfiles() {
        // The database list is fetched automatically only when action 33 or action 31 is in an
        // active profile and the first active profile has autoupdate on.
        if (m_MgapEngine.isActionInActiveProfile(33) ||
                m_MgapEngine.isActionInActiveProfile(31)) {
            ProfileInfo profile = m_MgapEngine.getFirstActiveProfile(1);

            if (profile != null && profile.getAutoupdate()) {
                doGetDatabasesList();
            }
        }
    }

    private void doGetDatabasesList() {
        Intent i = new Intent(getApplicationContext(), iScanListGetDatabaseActivity.class);
        Bundle b = new Bundle();

        b.clear();
        b.putInt("command", 2);
        b.putInt("force_download", 0);
        i.putExtras(b);
        startActivityForResult(i, GET_DATABASE_RESULT);
    }

    public void showConstantModeIcon() {
        // The icon shows if any connected device is in RFID constant-read mode. mConnectedDevices
        // must not be null here, because this method does not check it the way
        // updateActionBarStatus does.
        bShowConstantModeIcon = false;
        for (SioDevice device : mConnectedDevices) {
            if (device.getScannerParams().rfid_constant_read) {
                bShowConstantModeIcon = true;
            }
        }
        stopShowSingleRead();
        gLogger.putt("showConstantModeIcon: %B\n", bShowConstantModeIcon);

        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, and the next line
        // would then throw.
        actionBar.setLogo(R.drawable.ic_constant);
        actionBar.setDisplayUseLogoEnabled(bShowConstantModeIcon);
    }

    public void showConstantModeIconBuiltIn(boolean bVisible) {
        bShowConstantModeIcon = bVisible;
        gLogger.putt("showConstantModeIconBuiltIn: %B\n", bShowConstantModeIcon);
        stopShowSingleRead();

        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.ic_constant);
        actionBar.setDisplayUseLogoEnabled(bShowConstantModeIcon);
    }

    public void updateActionBarStatus() {
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Cloud-In-Hand Mobile Grid");
        int bluetoothConnectedCount = 0;
        if (mConnectedDevices != null) {
            bluetoothConnectedCount = mConnectedDevices.size();
        }
        Spannable bInCountString = null;
        int builtInScannerCount = 0;
        if (sdmHandler != null) {
            SearchableList<BuiltInScannerSettings> builtInScannerSettings = sdmHandler.getBuiltInScannersSettingsList();
            if (builtInScannerSettings != null) {
                builtInScannerCount = builtInScannerSettings.size();
            }
        }
        SpannableString label1 = null;
        // The built-in scanner label is included only when at least one built-in scanner is
        // configured.
        if (builtInScannerCount > 0) {
            label1 = new SpannableString("B-In: ");
            label1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, label1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bInCountString = new SpannableString(String.format("%d ", builtInScannerCount));
            bInCountString.setSpan(new ForegroundColorSpan(Color.GREEN), 0, bInCountString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bInCountString.setSpan(new StyleSpan(Typeface.BOLD), 0, bInCountString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SpannableString label2 = new SpannableString("BT: ");
        Color.valueOf(Color.WHITE);

        SpannableString countText;
        if (bluetoothConnectedCount == 0) {
            countText = new SpannableString("0 Connected");
        } else {
            // A trailing space follows the count only when it is not zero.
            countText = new SpannableString(String.valueOf(bluetoothConnectedCount) + " Connected ");
        }
        label2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, label2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bluetoothConnectedCount > 0) {
            countText.setSpan(new ForegroundColorSpan(Color.GREEN), 0, countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            countText.setSpan(new ForegroundColorSpan(Color.GRAY), 0, countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        CharSequence cs1;
        if (builtInScannerCount > 0) {
            cs1 = TextUtils.concat(label1, bInCountString, label2, " ", countText);
        } else {
            cs1 = TextUtils.concat(label2, " ", countText);
        }
        // TextUtils.concat returns a Spanned when any of its parts has spans. label2 always has
        // one, so this cast holds.
        actionBar.setSubtitle((Spanned) cs1);
        gLogger.putt("*** updateActionBarStatus: %s ***\n", countText.toString());
    }

    private void updateConnectionTitle() {
        int connectedCount = 0;
        if (mConnectedDevices != null) {
            connectedCount = mConnectedDevices.size();
        }
        String connectedString = "0 Connected";
        if (connectedCount == 0) {
            connectedString = "0 Connected";
        } else {
            connectedString = String.valueOf(connectedCount) + " Connected ";
        }

        mTitle.setText("Bluetooth: " + connectedString);
    }

    /**
     * Uploads the given grid slot and releases the MGAP engine lock only when bUnlock is set. The
     * result of isRunning is not used.
     */
    private void uploadGridOnHanlerMessage(boolean bUnlock, int iGridSlot) {
        Log.d("MGA", " uploadGridOnHanlerMessage");
        gLogger.putt("MESSAGE_UPLOAD_GRID with lock %b\n", bUnlock);
        gLogger.putt("doUpload\n");
        gridLogger.putt("doUpload\n");
        doUploadPresent(false, iGridSlot);
        if (bUnlock)
            m_MgapEngine.unlock();
        m_MgapEngine.isRunning();
        gLogger.putt("MESSAGE_UPLOAD_GRID  - END\n");
    }
}
