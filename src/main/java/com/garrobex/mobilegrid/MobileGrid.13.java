package com.garrobex.mobilegrid;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.ScannerCommonParams;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MobileGrid extends RootActivity
implements LocationListener, Camera.PictureCallback, NavigationView.OnNavigationItemSelectedListener,
        CheckPermissions.iCheckPermission, MoveFiles.iMoveFiles {

    public static Logger gLogger = LoggerSinglton.getInstance();
    static String m_strDeviceID = "";
    static String m_strProgressMessage = "";
    ScannerCommonParams mCommonScanParams;
    SearchableList<SioDevice> mConnectedDevices;
    private MGListContainer m_GridContainer;
    InAppReview rateApp;
    int i = 2;
    SQLiteHelper sqlHelper = null;
    MgapEngine m_MgapEngine = null;
    private PendingIntent pendingAlarmIntent = null;
    private AlarmManager alarmManager = null;
    StorageHeader m_storageHeader = null;
    long scans;
    String latestScan;
    String m_strScannerSN;
    GridMagic m_Grid;
    private GridMagic m_Grid1;
    private GridMagic m_Grid2;
    String strUPCField;
    String m_strGridGroupId;
    Boolean bEnableOIH;
    Boolean bEnableTicket;
    Boolean bAuditOrAddMode;
    Boolean bQtyPrompt;
    Boolean bIncludeLocation;
    Boolean bIncludeTimestamp;
    Boolean m_bUseMgap;
    TimerTask taskOihDbAutoUpdate;
    Timer timerOihDbAutoUpdate;
    public Location m_lastLocation;
    public final android.os.Handler handler;

    void UpdateKLM(int iGridRow)
    {
        String tabName;
        SQLiteHelper klmdb;
        tabName = m_Grid.getCurrentListname();
        klmdb = new SQLiteHelper(MobileGridApp.MGAP_PATH + "/" + tabName + ".sql", false, true);

        if (klmdb.isOpened()) {
            Cursor cursor = klmdb.selectCursor("data", "rowid _id,*", null, false);
            if (cursor != null) {
                String[] fields = cursor.getColumnNames();
                String[] values = new String[fields.length - 1];
                String[] names = new String[fields.length - 1];
                for (int i = 1; i<fields.length; i++) {
                    names[i-1] = fields[i];
                    values[i-1] = cursor.getString(i);
                }
            }
        }
    }

    private void doProcessNewQty(String scan, String description, String qty, String[] oihScan) {
        // In audit or add mode, oihScan must be non-null with at least two entries, since the
        // quantity goes into index 1.
        if (bAuditOrAddMode) {
            gLogger.putt("%s", "audit or add mode\n");
            oihScan[1] = qty;
            postRow(oihScan);
        } else if (bEnableOIH) {
            gLogger.putt("%s", "description mode\n");
            addGridIfNone(0, true, m_strGridGroupId);
            int iCurRow = m_Grid.getCurrentRow();
            // The current row is one past the row being filled, so the write targets the previous
            // row.
            iCurRow--;
            // Column 0 is skipped; scan, quantity and description fill columns 1, 2 and 3 when the
            // grid has that many columns.
            int iCurCol = 1;
            if (m_Grid.getColCount() > iCurCol)
                m_Grid.setText(iCurRow, iCurCol++, scan, true);
            if (m_Grid.getColCount() > iCurCol)
                m_Grid.setText(iCurRow, iCurCol++, qty, true);
            if (m_Grid.getColCount() > iCurCol)
                m_Grid.setText(iCurRow, iCurCol++, description, true);
            gLogger.putt("include location: %d\n", bIncludeLocation ? 1 : 0);
            gLogger.putt("include timestamp: %d\n", bIncludeTimestamp ? 1 : 0);
            // Location and timestamp are written only when the grid has more than four columns;
            // they take the next free column in that order.
            if (bIncludeLocation && m_Grid.getColCount() > 4) {
                gLogger.putt("%s", "include location\n");
                String strLocation;
                if (m_lastLocation != null) {
                    strLocation = String.format("%f,%f", m_lastLocation.getLatitude(), m_lastLocation.getLongitude());
                    gLogger.putt("%s", "location is detected: "+strLocation+"\n");
                }
                else {
                    gLogger.putt("%s", "location is NOT detected"+"\n");
                    strLocation = "N/A";
                }
                m_Grid.setText(iCurRow, iCurCol++, strLocation, true);
            }
            if (bIncludeTimestamp && m_Grid.getColCount() > 4) {
                gLogger.putt("%s", "include timestamp\n");
                Calendar cal = Calendar.getInstance();
                String strTime = String.format("%tD %tT", cal, cal);
                // The timestamp uses the %tD %tT format, month/day/year then 24-hour time, e.g.
                // 03/07/24 14:05:09.
                m_Grid.setText(iCurRow, iCurCol, strTime, true);
            }
        } else {
            gLogger.putt("%s", "description mode disabled\n");
        }
        String listName = m_Grid.getCurrentListname();
        // The list's stored row count is recorded before a new empty row is added.
        m_GridContainer.setListRowNumber(listName, m_Grid.getRowCount());
        m_Grid.addRow();
    }

    private void startAlarmManager(int nAlarmOffsetTimeMSec, int nAlarmPeriodTimeMSec)
    {
        gLogger.putt("startAlarmManager: %d, %d\n", nAlarmOffsetTimeMSec, nAlarmPeriodTimeMSec);
        AlarmReceiver.setHandler(handler);
        AlarmReceiver.setPeriod(nAlarmPeriodTimeMSec);

        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("com.garrobex.mobilegrid.period", nAlarmPeriodTimeMSec);

        // FLAG_IMMUTABLE keeps the broadcast intent's extras fixed once it is handed to the alarm
        // service.
        int PENDINGPRIORFLAGS = PendingIntent.FLAG_IMMUTABLE;
        // The fixed request code lets stopAlarmManager cancel the same PendingIntent.
        pendingAlarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243,
                                   intent, PENDINGPRIORFLAGS);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so the first alarm fires
        // nAlarmOffsetTimeMSec after this call.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                nAlarmOffsetTimeMSec, nAlarmPeriodTimeMSec, pendingAlarmIntent);
    }

    public void stopAlarmManager() {
        gLogger.putt("stopAlarmManager\n");
        if (alarmManager != null && pendingAlarmIntent != null) {
            alarmManager.cancel(pendingAlarmIntent);
            pendingAlarmIntent.cancel();
        }
    }

    private void startOihDbAutoupdateScheduler(String strTime) {
        // Any earlier timer is cancelled first so that calling this again never leaves two daily
        // updates running.
        stopOihDbAutoUpdateScheduler();
        // The task runs on the Timer's own background thread, not on the UI thread.
        taskOihDbAutoUpdate = new TimerTask() {
            @Override
            public void run() {
                gLogger.putt("startOihDbAutoUpdateScheduler\n");
                doGetFilelistOih();
            }
        };
        long delay = 0;
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        int stimeHour = 0, stimeMin = 0, stimeSec = 0;
        try {
            Date d = dateFormat.parse(strTime);
            stimeHour = d.getHours();
            stimeMin = d.getMinutes();
            // Seconds from the pattern are dropped, so runs are aligned to the whole minute given.
            stimeSec = 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Delay is the signed gap from now to the target wall-clock time, e.g. now 14:30:00 and
        // target 02:15 gives (2-14)h + (15-30)min = -12h15m, which later becomes 11h45m once a day
        // is added.
        delay += (int)(stimeHour - date.getHours()) * 60 * 60 * 1000;
        delay += (int)(stimeMin - date.getMinutes()) * 60 * 1000;
        delay += (int)(stimeSec - date.getSeconds()) * 1000;
        // A day is added only when each of hour, minute and second of now is at or past the
        // target's; a time such as 14:10 against target 13:20 fails this test and is handled by
        // the negative-delay check below.
        if (date.getHours() >= stimeHour && date.getMinutes() >= stimeMin && date.getSeconds() >= stimeSec) {
            delay += 24 * 60 * 60 *1000;
        }
        // Any still-negative gap wraps into the next day, so the first run is always within the
        // coming 24 hours.
        if (delay < 0) delay += 24 * 60 * 60 *1000;
        gLogger.putt("delay before start OIH update: %d\n", delay);
        // Period is 60 * 24 * 60 * 1000 = 86,400,000 ms, one run per day.
        long PERIOD = 60 * 24 * 60 * 1000;
        timerOihDbAutoUpdate = new Timer();
        // Fixed-rate scheduling keeps each run tied to the first start time, so late runs do not
        // shift later runs.
        timerOihDbAutoUpdate.scheduleAtFixedRate(taskOihDbAutoUpdate, delay, PERIOD);
    }

    /**
     * Safe to call when nothing was scheduled; both fields are reset to null so a new schedule can
     * be built.
     */
    private void stopOihDbAutoUpdateScheduler() {
        if (taskOihDbAutoUpdate != null) {
            taskOihDbAutoUpdate.cancel();
            taskOihDbAutoUpdate = null;
        }
        if (timerOihDbAutoUpdate!= null) {
            timerOihDbAutoUpdate.cancel();
            timerOihDbAutoUpdate = null;
        }
    }

    private void gihSetColumns(int iGridSlot, String userguidIdentifier, String[] hiddenColumns) {
        GridMagic grid;
        // Slot -1 is the active grid, slot 0 the first, and any other value the second.
        if (iGridSlot == -1)
            grid = m_Grid;
        else if (iGridSlot == 0)
            grid = m_Grid1;
        else
            grid = m_Grid2;

        // Headers are not rebuilt while a cell is being edited.
        if (grid.isInEditMode())
            return;

        // Any text in row 1 from column 1 on means the grid already holds data, and the method
        // leaves columns unchanged.
        for (int i = 1; i < grid.getColCount(); i++) {
            if (grid.getCellText(1, i).length() > 0)
                return;
        }

        String listname = grid.getCurrentListname();
        // When headers change, hidden columns are applied and saved before the grid is cleared and
        // set up again.
        if (setHeaders(userguidIdentifier)) {
            if (hiddenColumns != null) {
                for (int i = 0; i < hiddenColumns.length; i++) {
                    setColumnHidden(hiddenColumns[i], true);
                }
            }
            m_storageHeader.serializeObject();
            // An empty list name means there is no list entry to update.
            if (listname.length() > 0) {
                m_GridContainer.setListRowNumber(listname, grid.getRowCount());
                m_GridContainer.setListStatus(listname, 1);
            }
            grid.clearGrid();
            setupMG(iGridSlot);
        } else {
            if (hiddenColumns != null) {
                for (int i = 0; i < hiddenColumns.length; i++) {
                    setColumnHidden(hiddenColumns[i], true);
                }
                setupHiddenColumns(grid);
            }
        }
        savePreferences();
    }

    public void showProgressDialog(String msg) {
        gLogger.putt("%s", "MobileGrid.showProgressDialog: "+msg+"\n");
        m_strProgressMessage = msg;
        showDialog(42);
    }

    public static void showProgressDialog(Activity activity, int dialog_id, String msg) {
        gLogger.putt("%s", "MobileGrid.showProgressDialog: " + msg + "\n");
        m_strProgressMessage = msg;
        // A finishing activity gets no dialog, but the message is still stored.
        if (!activity.isFinishing())
            activity.showDialog(dialog_id);
    }

    private void showRfidSearchDialog(String msg) {
        gLogger.putt("%s", "MobileGrid.showRfidSearchDialog: "+msg+"\n");
        m_strProgressMessage = msg;
        showDialog(41);
    }

    private void hideRfidSearchDialog() {
        gLogger.putt("%s", "MobileGrid.hideRfidSearchDialog\n");
        removeDialog(41);
    }

    private void hideProgressDialog(int dialog_id) {
        gLogger.putt("%s", "MobileGrid.hideProgressDialog\n");
        removeDialog(dialog_id);
    }

    private void doMsgRead(final int iGridSlot, final String address, int dataSource, String scan, byte[] data) {
        gLogger.putt("doMsgRead from[%s]: %s [%d]\n", address, scan, dataSource);
        scans++;

        // Built-in, HID, NFC and Barcode sources are posted without a device lookup or genuineness
        // check.
        if (address.equals("HID") ||
                address.equals("NFC") ||
                address.equals("Built-In") ||
                address.equals("Barcode"))
        {
        } else {
            SioDevice device = mConnectedDevices.get(address);
            // Data from an address not in the connected-device list is dropped.
            if (device == null) {
                gLogger.putt("Bad address\n");
                return;
            } else {
                String deviceName = device.getDeviceName();
                // For type 2 devices the BLE name is used for the genuineness check.
                if (device.getDeviceType() == 2)
                    deviceName = device.getBleName();
                if (!isGenuine(address, deviceName, false)) {
                    gLogger.putt("device "+deviceName+" is not genuine or app unlicensed\n");
                    if (ScannerHandler.isDeviceSNF(deviceName) ||
                            ScannerHandler.isDeviceSUH(deviceName) ||
                            ScannerHandler.isDeviceRS3(deviceName) ||
                            ScannerHandler.isDeviceRS4(deviceName) ||
                            ScannerHandler.isDeviceDB9(deviceName) ||
                            ScannerHandler.isDeviceEUA(deviceName) ||
                            ScannerHandler.isDeviceScanfobUHF(deviceName) ||
                            ScannerHandler.isDeviceScanfob2Di(deviceName) ||
                            ScannerHandler.isDeviceScanfobHF(deviceName) ||
                            ScannerHandler.isDeviceScanfob(deviceName) ||
                            ScannerHandler.isDeviceRestock(deviceName) ||
                            ScannerHandler.isDeviceU1862(deviceName)) {
                    }
                }
            }
        }

        doMsgPost(iGridSlot, address, dataSource, scan, data);

    }

    private void doMsgPost(int iGridSlot, String address, int dataSource, String scan, byte[] data) {
        gLogger.putt("doMsgPost [%s]: %s\n", address, scan);
        // Data is dropped when both scan and raw data are null, or when a HID scan is empty.
        if ((scan == null && data == null) ||
            (address.equals("HID") && scan.length() < 1)) {
            gLogger.putt("Main.doMsgPost: Data is Empty. return (iGridSlot=%d Address=%s)\n", iGridSlot, address);
            return;
        }
        if (rateApp != null)
            rateApp.setDataPosted();
        // While the browser is open, scans go to it and the grid and prompts are skipped.
        if (BrowserActivity.isActive()) {
            Intent iIntent = new Intent("com.garrobex.mobilegrid.SCAN", null,
                    MobileGrid.this, BrowserActivity.class);
            iIntent.putExtra("data", scan);
            iIntent.addCategory(Intent.CATEGORY_DEFAULT);
            iIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(iIntent);
        }
        else if (bAuditOrAddMode)
            doAuditOrAddMode(scan);
        else if (bEnableOIH)
            doOIH(scan);
        else if (bEnableTicket)
            doTicketCheckin(scan);
        else {
            gLogger.putt("doMsgPost[%s]: m_bUseMgap=%B isRunning()=%B isInEditMode()=%B isStopCellEdit()=%B latestScan=%s\n", address, m_bUseMgap, m_MgapEngine.isRunning(), m_Grid.isInEditMode(), m_MgapEngine.isStopCellEdit(), latestScan);
            latestScan = scan;
            // Scan event slot by source: HID 3, NFC 2, built-in 0, connected devices by their index
            int scanEvent = -1;
            if (address.equals("HID"))
                scanEvent = 3;
            else if (address.equals("NFC"))
                scanEvent = 2;
            else if (address.equals("Built-In") || address.equals("Barcode"))
                scanEvent = 0;
            else {
                int nDeviceCount = mConnectedDevices.size();
                // Only the first four connected devices get slots 0 to 3; any other address leaves
                // scanEvent at -1.
                if (nDeviceCount > 0 && mConnectedDevices.get(0).getDeviceAddr().equals(address))
                    scanEvent = 0;
                else if (nDeviceCount > 1 && mConnectedDevices.get(1).getDeviceAddr().equals(address))
                    scanEvent = 1;
                else if (nDeviceCount > 2 && mConnectedDevices.get(2).getDeviceAddr().equals(address))
                    scanEvent = 2;
                else if (nDeviceCount > 3 && mConnectedDevices.get(3).getDeviceAddr().equals(address))
                    scanEvent = 3;
            }
            // MGAP takes the scan only when no cell edit is open, or the engine asks for edits to
            // be stopped on scan.
            if (m_bUseMgap && (!m_Grid.isInEditMode() || m_MgapEngine.isStopCellEdit())) {
                if (m_MgapEngine.isRunning()) {
                    if (m_Grid.isInEditMode())
                        m_Grid.stopEdit();
                    gLogger.putt("%s", "use MGAP\n");

                    // NFC scans are refused with a notice when no profile is assigned to the NFC
                    // event.
                    if (scanEvent == 2 &&
                            !m_MgapEngine.isProfileAssignToScanEvent(2)) {
                        gLogger.putt("%s", "There is no active profile asigned to NFC SCAN event"+"\n");
                        Toast.makeText(getApplicationContext(), "There is no active profile asigned to NFC SCAN event", Toast.LENGTH_LONG).show();
                    }
                    else if (QuantityActivity.isVisible()) {
                        gLogger.putt("%s", "QuantityActivity is visible. update data\n");
                        m_MgapEngine.setPromptNumScan(scan);
                        // With post-each-scan, the scan goes to the engine at the current cell and
                        // the engine is unlocked; otherwise the quantity screen is refreshed.
                        if (QuantityActivity.isPostEachScan()) {
                            m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
                            m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
                            m_MgapEngine.putData(scan, data, 1, scanEvent, dataSource);
                            m_MgapEngine.unlock();
                        } else
                            doShowQuantity(scan, scan, null, null, false, false, true, false, true, false, null);
                    } else if (PromptTextActivity.isVisible()) {
                        gLogger.putt("PromptText is visible. send data to activity from device %s\n", address);
                        android.os.Handler handler = PromptTextActivity.getHandler();
                        if (handler != null) {
                            // Every prompt screen gets message code 1 with the scan event slot in
                            // arg1 and the scan text as obj.
                            Message text = handler.obtainMessage(1, scanEvent, 0, scan);
                            text.sendToTarget();
                        }
                    } else if (PromptColoredActivity.isVisible()) {
                        gLogger.putt("PromptText is visible. send data to activity from device %s\n", address);
                        android.os.Handler handler = PromptColoredActivity.getHandler();
                        if (handler != null) {
                            Message text = handler.obtainMessage(1, scanEvent, 0, scan);
                            text.sendToTarget();
                        }
                    } else if (PromptScspoScanActivity.isVisible()) {
                        android.os.Handler handler = PromptScspoScanActivity.getHandler();
                        if (handler != null) {
                            Message text = handler.obtainMessage(1, scanEvent, 0, scan);
                            text.sendToTarget();
                        }
                    }
                    else if (PromptTextFindActivity.isVisible()) {
                        gLogger.putt("PromptTextFind is visible. send data to activity from device %d\n", scanEvent);
                        android.os.Handler handler = PromptTextFindActivity.getHandler();
                        if (handler != null) {
                            Message text = handler.obtainMessage(1, scanEvent, 0, scan);
                            text.sendToTarget();
                        }
                    }
                    else if (PromptContainerTagActivity.isVisible()) {
                        android.os.Handler handler = PromptContainerTagActivity.getHandler();
                        if (handler != null) {
                            Message text = handler.obtainMessage(1, scanEvent, 0, scan);
                            text.sendToTarget();
                        }
                    }
                    else if (PromptAssociationUIDActivity.isVisible()) {
                        android.os.Handler handler = PromptAssociationUIDActivity.getHandler();
                        if (handler != null) {
                            Message text = handler.obtainMessage(1, scanEvent, 0, scan);
                            text.sendToTarget();
                        }
                    }
                    else if (PromptScaleValueActivity.isVisible()) {
                        gLogger.putt("PromptScale is visible. send data to activity from device %d\n", scanEvent);
                        android.os.Handler handler = PromptScaleValueActivity.getHandler();
                        if (handler != null) {
                            Message text = handler.obtainMessage(1, scanEvent, 0, scan);
                            text.sendToTarget();
                        }
                    }
                    else {
                        gLogger.putt("m_MgapEngine.putData\n");
                        // An empty last serial number is sent as an empty string rather than a
                        // stale value.
                        if (!TextUtils.isEmpty(SDM.lastDeviceSN)) {
                            gLogger.putt("m_MgapEngine.putData SDM.lastDeviceSN %s\n", SDM.lastDeviceSN);

                            m_strScannerSN = SDM.lastDeviceSN;
                        } else {
                            gLogger.putt("m_MgapEngine.putData SDM.lastDeviceSN empty\n");
                            m_strScannerSN = "";
                        }
                        m_MgapEngine.setScannerSN(m_strScannerSN);
                        m_MgapEngine.setMobileId(m_strDeviceID);
                        m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
                        m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
                        // The engine receives a copy of the raw bytes, so changes it makes do not
                        // affect the caller's array.
                        m_MgapEngine.putData(scan, data.clone(), 1, scanEvent, dataSource);
                    }
                } else {
                    gLogger.putt("%s", "MGAP is off, don't post data\n");
                }
            } else {
                gLogger.putt("%s", "Post incoming data\n");
                addScan(iGridSlot, scan, false, true);
                gLogger.putt("%s", "after Post incoming data\n");
            }
        }

        // With MGAP running, vibration also needs the engine's auto-vibrate setting; otherwise
        // vibrate on every scan.
        if (mCommonScanParams.bVibrateOnScan) {
            if (m_bUseMgap && m_MgapEngine.isRunning()) {
                if (m_MgapEngine.isAllow_auto_vibrate())
                    doVibrate(250);
            } else
                doVibrate(250);
        }
    }

    protected void doOIH(String scanData) {
        gLogger.putt("%s", "doOIH: "+scanData+"\n");
        String[] scanRowValue;
        scanRowValue = null;
        String CompareColumn = strUPCField;
        // Quotes doubled so the scan stays inside the SQL string literal
        String matchValue = scanData.replace("'", "''");
        // The scan is wrapped in double quotes for an FTS phrase match on the UPC column.
        ArrayList<String[]> oihRows = sqlHelper.select("mainFTS", "*", CompareColumn + " MATCH '\"" + matchValue + "\"'", false);
        if (oihRows != null) {
            if (QuantityActivity.isVisible()) {
                gLogger.putt("%s", "QuantityActivity is visible. send data to activity\n");
                // While the quantity screen is open, the first match is used with no exact UPC
                // check.
                doShowQuantity(scanData, getItemDescription(oihRows.get(0)), null, null, false, false, true, false, true, false, oihRows.get(0));
           }
            else {
                int nIndex = detectUPCColumn();
                int i;
                for (i = 0; i < oihRows.size(); i++) {
                    scanRowValue = oihRows.get(i);
                    // FTS MATCH can return near hits, so only a row whose UPC column equals the
                    // scan exactly is accepted.
                    if (scanRowValue[nIndex].contentEquals(scanData)) {
                        gLogger.putt("%s", "detected correct UPC at position "+i+"\n");
                        break;
                    }
                }
                // The loop leaves i equal to the row count when no row matched exactly.
                if (i < oihRows.size()) {
                    String strDescription = getItemDescription(scanRowValue);
                    gLogger.putt("%s", "detected desciption for UPC "+strDescription+"\n");
                    if (bQtyPrompt) {
                        doShowQuantity(scanData, strDescription, null,null, false, false,
                                true, false,true, false, null);
                    } else
                        doProcessNewQty(scanData, strDescription, "1", null);
                } else {
                    gLogger.putt("%s", "description not found for UPC "+scanData+"\n");
                    Toast.makeText(getApplicationContext(), "Information about " + scanData + " not found in database", Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            Toast.makeText(getApplicationContext(), "Barcode '" + scanData + "' not found in database", Toast.LENGTH_LONG).show();
        }
    }

}
