package com.garrobex.mobilegrid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationListener;
import android.os.PowerManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.settings.CloudPreferenceActivity;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.settings.DataFilterSettingsActivitySDM;
import com.garrobex.serialdevicemanager.settings.ScanModificationSettingsActivitySDM;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MobileGrid	extends		RootActivity 
		implements LocationListener, Camera.PictureCallback, 
		NavigationView.OnNavigationItemSelectedListener, CheckPermissions.iCheckPermission, MoveFiles.iMoveFiles {

    public static Logger gLogger = LoggerSinglton.getInstance();
    public static MobileGrid m_MobileGrid = null;
    AlarmManager am;
    SearchableList<SioDevice> mConnectedDevices;
    private MGListContainer m_GridContainer;
    PendingIntent pIntent1;
    iSdmHandler sdmHandler;
    int i = 2;
    NotificationManager mNotificationManager = null;
    int m_iGridSlot;
    GridMagic m_Grid;
    int m_iAutouploadTimer;
    String strTriggerScanType1;
    String strTriggerScanType2;
    String m_strGridGroupId;
    Boolean bEnableOIH;
    Boolean bEnableTicket;
    boolean bShowConstantModeIcon;

    // Parses a hex string such as "0xC1 03 14" into bytes; returns null on a bad hex digit
    public static byte[] commandAsHex(String s) {
        String s1 = s.replace("0x", "");
        s1 = s1.replace(" ", "");
        byte[] abyte0 = new byte[s1.length() / 2];
        try {
            int i = 0;
            for (; i < s1.length(); i += 2) {
                // Byte.decode reads a signed byte, so any pair it rejects falls to the catch below
                // and the whole result becomes null.
                Byte b = Byte.decode("0x" + s1.substring(i, i + 2));
                abyte0[i / 2] = b.byteValue();
            }
        }
        catch (NumberFormatException ex) {
            gLogger.putt("commandAsHex - exception: %s\n", ex.toString());
            return null;
        }
        return abyte0;
    }


    /**
     * Posts a fixed "wrong data format" alert under id 1. Tapping it reopens this activity with
     * the start_config extra set.
     */
    private void showNotification() {
        if (mNotificationManager == null) return;
        long _time = System.currentTimeMillis();
        // This Notification object is replaced by the builder result below. Only the builder's
        // version is posted.
        @SuppressWarnings("deprecation")
        Notification notification = new Notification(R.drawable.icon_status,
                                                     "MobileGrid: wrong data format",
                                                     _time);
        Intent notificationIntent = new Intent(this, MobileGrid.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("com.garrobex.mobilegrid.start_config", true);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                                                                notificationIntent,
                                                                PendingIntent.FLAG_IMMUTABLE);
        notification = new NotificationCompat.Builder(this, "MGA_Channel")
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.icon_status)
                .setTicker("MobileGrid: wrong data format")
                .setWhen(_time)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("MobileGrid: wrong data format")
                .build();

        // Id 1 is shared with both status-notification methods, so each call replaces whatever of
        // theirs is showing.
        mNotificationManager.notify(1, notification);
    }

    /**
     * Shows or replaces the single status notification (id 1). It does nothing until
     * mNotificationManager is set. iTime is not used, and setWhen(0) is passed instead.
     */
    protected void updateStatusNotification(int icon, final String strTitle, final String strStatus, long iTime) {
        if (mNotificationManager != null) {
            Context context = getApplicationContext();

            Intent notificationIntent = new Intent(this, MobileGrid.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                                                                    notificationIntent,
                                                                    PendingIntent.FLAG_IMMUTABLE);

            Notification notice = new NotificationCompat.Builder(context, "MGA_Channel")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(icon)
                    .setTicker(strTitle)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(strTitle)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(strStatus))
                    .setContentText(strStatus)
                    .build();

            mNotificationManager.notify(1, notice);
        }
    }

    /**
     * Unlike the other notifications, this one has no content intent, so tapping it only dismisses
     * it.
     */
    protected void updateStatusNotificationFilter(final String strTitle, final String strStatus) {
        gLogger.putt("MobileGrid.updateStatusNotificationFilter\n");
        if (mNotificationManager != null) {

            long when = System.currentTimeMillis();

            @SuppressWarnings("deprecation")
            Notification notification = new Notification(R.drawable.icon_status_red_anim, strStatus, when);
            Context context = getApplicationContext();

            notification = new NotificationCompat.Builder(context, "MGA_Channel")
                    .setSmallIcon(R.drawable.icon_status_red_anim)
                    .setTicker(strStatus)
                    .setWhen(when)
                    .setAutoCancel(true)
                    .setContentTitle(strTitle)
                    .setContentText(strStatus)
                    .build();

            mNotificationManager.notify(1, notification);
        }
    }

    /**
     * The string's bytes come from the platform default charset before they are sent.
     */
    void doSendCommand(int iDevice, String strCommand) {

        gLogger.putt("MobileGrid.doSendCommand[N=%d] - %s\n", iDevice, strCommand);
        doSendCommand(iDevice, strCommand.getBytes());
    }

    void doSendCommand(int iDevice, byte[] bytes) {
        gLogger.putt("SerialMagicGears.doSendCommand - bytes [%d, %d]\n", iDevice, bytes.length);
        // A built-in scanner lets the send go ahead even when iDevice is outside the connected
        // list. In that case the address below is an empty string.
        if ((iDevice >= 0 && iDevice < mConnectedDevices.size()) || (sdmHandler.isCurrentDeviceHasBuiltInScanner())) {
            // The size check must come before get(), because the built-in branch above can admit
            // an out-of-range index.
            String strAddr = mConnectedDevices.size() > iDevice ? mConnectedDevices.get(iDevice).getDeviceAddr() : "";
            int iError = sdmHandler.sendCommand(strAddr, bytes);
            if (iError != 0) {
                gLogger.putt("doSendCommand "+SdmError.getErrorString(iError)+"\n");
                Toast.makeText(this,
                        String.format("SDM error: %s", SdmError.getErrorString(iError)),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            gLogger.putt("doSendCommand: device is not connected\n");
            Toast.makeText(this, "SendCommand: device is not connected", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * A type of 0 means "use the activity's configured built-in scanner". This needs m_MobileGrid
     * to be set, or the call fails on null.
     */
    static int sendScanCommandBuiltIn(int iBuiltInType) {
        if(iBuiltInType==0)iBuiltInType = m_MobileGrid.getBuiltInScanner();
        gLogger.putt("MobileGrid.sendScanCommandBuiltIn. BuiltInType=%d\n", iBuiltInType);
        return m_MobileGrid.sdmHandler.sendScanCommandBuiltIn(iBuiltInType);
    }

    int sendConstReadModeBuiltIn(int iBuiltInType, boolean bEnabled) {
        if(iBuiltInType==0)iBuiltInType = m_MobileGrid.getBuiltInScanner();
        gLogger.putt("MobileGrid.sendConstReadModeBuiltIn. BuiltInType=%d Enable:%B\n", iBuiltInType, bEnabled);
        return m_MobileGrid.sdmHandler.sendConstReadModeBuiltIn(iBuiltInType, bEnabled);
    }

    /**
     * Trigger index 0 or 1 selects the configured trigger type. Any other index leaves it empty,
     * which forces the external-device path.
     */
    void doSendScanCommand(int iTriggerIndex) {

        gLogger.putt("MobileGrid.doSendScanCommand[TriggerIndex:%d]. mBuildInReader=%d\n", iTriggerIndex, m_MobileGrid.getBuiltInScanner());
        String strScanTriggerUsed = "";
        if (iTriggerIndex == 0) {
            strScanTriggerUsed = strTriggerScanType1;
        } else if (iTriggerIndex == 1) {
            strScanTriggerUsed = strTriggerScanType2;
        }

        boolean bSendSingleReadCommand = false;
        int iSdmError = 0;
        // The built-in path is used only when a built-in scanner exists and the trigger names
        // something other than "Bluetooth" or nothing. Otherwise the first connected device is
        // used.
        if ((m_MobileGrid.getBuiltInScanner() != 0) &&
                (!strScanTriggerUsed.equals("Bluetooth") && strScanTriggerUsed.length() != 0)) {
            bSendSingleReadCommand = true;
            // Trigger names are matched exactly, including the ® sign. An unmatched name falls
            // back to type 0, the configured scanner.
            if (strScanTriggerUsed.equals("idChamp® A9 UHF"))
                iSdmError = sendScanCommandBuiltIn(6);
            else if (strScanTriggerUsed.equals("idChamp® A9 Barcode"))
                iSdmError = sendScanCommandBuiltIn(5);
            else if (strScanTriggerUsed.equals("idChamp® MP5 UHF"))
                iSdmError = sendScanCommandBuiltIn(9);
            else if (strScanTriggerUsed.equals("idChamp® MP5 Barcode"))
                iSdmError = sendScanCommandBuiltIn(10);
            else if (strScanTriggerUsed.equals("idChamp® MT8-A UHF"))
                iSdmError = sendScanCommandBuiltIn(11);
            else if (strScanTriggerUsed.equals("idChamp® MT8-A Barcode"))
                iSdmError = sendScanCommandBuiltIn(12);
            else if (strScanTriggerUsed.equals("idChamp® C5100 UHF"))
                iSdmError = sendScanCommandBuiltIn(14);
            else if (strScanTriggerUsed.equals("idChamp® C5100 UHF"))
                iSdmError = sendScanCommandBuiltIn(15);
            else if (strScanTriggerUsed.equals("idChamp® MT8-B UHF"))
                iSdmError = sendScanCommandBuiltIn(16);
            else if (strScanTriggerUsed.equals("dChamp® MT8-B Barcode"))
                iSdmError = sendScanCommandBuiltIn(17);
            else
                iSdmError = sendScanCommandBuiltIn(0);

        } else if (mConnectedDevices.size() > 0) {
            String strDevice = mConnectedDevices.get(0).getDeviceAddr();

            iSdmError = sdmHandler.sendScanCommand(strDevice);
            if (iSdmError != 0) {
                String strError = SdmError.getErrorString(iSdmError);
                gLogger.putt("doSendScanCommand " + strError + "\n");
                // Any SDM error is shown to the user as "not connected". The detailed error goes
                // only to the log.
                Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
            } else bSendSingleReadCommand = true;
        }
        // The single-read indicator starts when a built-in command was sent, whatever code it
        // returned, but on the external path only after a successful send.
        if (bSendSingleReadCommand) {
            startShowSingleRead();
        }
    }

    /**
     * Switches constant-read mode on or off for both the built-in scanner and the first connected
     * device, and keeps the icon state in step.
     */
    void doCModeCommand(boolean bShowConstantModeIcon, int iTriggerIndex) {
        String strScanTriggerUsed = "";
        if (iTriggerIndex == 0) {
            strScanTriggerUsed = strTriggerScanType1;
        } else if (iTriggerIndex == 1) {
            strScanTriggerUsed = strTriggerScanType2;
        }


        // Enabling constant mode for trigger 0 set to "idChamp® A9 Barcode" is refused, so nothing
        // is sent. Disabling it always goes through.
        if (!bShowConstantModeIcon
                || !((iTriggerIndex == 0) && strScanTriggerUsed.equals("idChamp® A9 Barcode"))) {
            if ((m_MobileGrid.getBuiltInScanner() != 0) &&
                    (!strScanTriggerUsed.equals("Bluetooth") && strScanTriggerUsed.length() != 0)) {

                if (strScanTriggerUsed.equals("idChamp® A9 UHF"))
                    sendConstReadModeBuiltIn(6, bShowConstantModeIcon);
                else if (strScanTriggerUsed.equals("idChamp® A9 Barcode"))
                    sendConstReadModeBuiltIn(5, bShowConstantModeIcon);
                else if (strScanTriggerUsed.equals("idChamp® MP5 UHF"))
                    sendConstReadModeBuiltIn(9, bShowConstantModeIcon);
                else if (strScanTriggerUsed.equals("idChamp® MP5 Barcode"))
                    sendConstReadModeBuiltIn(10, bShowConstantModeIcon);
                else if (strScanTriggerUsed.equals("idChamp® MT8-A UHF"))
                    sendConstReadModeBuiltIn(11, bShowConstantModeIcon);
                else if (strScanTriggerUsed.equals("idChamp® MT8-A Barcode"))
                    sendConstReadModeBuiltIn(12, bShowConstantModeIcon);
                else if (strScanTriggerUsed.equals("idChamp® C5100 UHF"))
                    sendConstReadModeBuiltIn(14, bShowConstantModeIcon);
                else if (strScanTriggerUsed.equals("idChamp® C5100 UHF"))
                    sendConstReadModeBuiltIn(15, bShowConstantModeIcon);
                else if (strScanTriggerUsed.equals("idChamp® MT8-B UHF"))
                    sendConstReadModeBuiltIn(16, bShowConstantModeIcon);
                else if (strScanTriggerUsed.equals("dChamp® MT8-B Barcode"))
                    sendConstReadModeBuiltIn(17, bShowConstantModeIcon);
                else sendConstReadModeBuiltIn(0, bShowConstantModeIcon);
            }
            // The field is updated before the external device is tried, so the icon reflects the
            // request even if that device then reports an error.
            this.bShowConstantModeIcon = bShowConstantModeIcon;
            showConstantModeIconBuiltIn(bShowConstantModeIcon);

            if (mConnectedDevices.size() > 0) {

                String strDevice = mConnectedDevices.get(0).getDeviceAddr();
                int iSdmError = sdmHandler.sendConstReadMode(strDevice, bShowConstantModeIcon);

                if (iSdmError != 0) {
                    String strError = SdmError.getErrorString(iSdmError);
                    gLogger.putt("sendConstReadMode: " + strError + "\n");
                    Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            gLogger.putt("doCModeCommand A9_BARCODE. return\n");
        }
    }

    /**
     * Acquiring and then releasing at once only turns the screen on (ACQUIRE_CAUSES_WAKEUP). It
     * does not keep the device awake afterwards.
     */
    private void wakeUpSleep() {
        PowerManager powerManager = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "bright");
        wakeLock.acquire();
        wakeLock.release();
    }

    /**
     * The search key is consumed here and never passed to super. Returning false means no system
     * search UI is shown.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public boolean onSearchRequested() {
        if(this.bEnableOIH||this.bEnableTicket){
            doFindItem();
        }else{
            Toast.makeText(getApplicationContext(), "Enable Mobile Order mode to use the Find option", Toast.LENGTH_LONG).show();
        }


        return false;
    }

    TimerTask taskStatusUpdate;
    Timer timerStatusUpdate;
    /**
     * Shows a red status notification now. After iDelay ms the task restores the plain status and
     * then stops itself, so it runs once despite the fixed-rate schedule.
     */
    void startStatusUpdateTimer(final String strTitle, final String strText, int iDelay, int iPeriod) {
        gLogger.putt("startStatusUpdateTimer (%d)\n", iDelay);
        // Any earlier timer is cancelled first, so only one restore task is ever pending.
        stopStatusUpdateTimer();
        taskStatusUpdate = new TimerTask () {
            @Override
            public  void run() {
                gLogger.putt("startStatusUpdateTimer - timout\n");
                updateStatusNotification(R.drawable.icon_status, getString(R.string.app_name), null, System.currentTimeMillis());
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Stopping is posted to the UI thread, so the fields are cleared on the
                        // same thread that starts timers.
                        stopStatusUpdateTimer();
                    }
                });
            }
        };
        timerStatusUpdate = new Timer();
        if (taskStatusUpdate != null) {
            timerStatusUpdate.scheduleAtFixedRate(taskStatusUpdate, iDelay, iPeriod);
            updateStatusNotification(R.drawable.icon_status_red, strTitle, strText, System.currentTimeMillis());
        }
    }

    /**
     * This is idempotent. The null check makes repeated calls do nothing.
     */
    void stopStatusUpdateTimer() {
        if (taskStatusUpdate != null) {
            gLogger.putt("stopStatusUpdateTimer\n");
            taskStatusUpdate.cancel();
            if (timerStatusUpdate != null) timerStatusUpdate.cancel();
            taskStatusUpdate = null;
            timerStatusUpdate = null;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The array order must match the indices used below: 0 settings, 1 cloud account, 2 grid
        // options, 3 trigger options.
        final String[] strOption =  getResources().getStringArray(R.array.navigation_settings);
        // Handle navigation view item clicks here.
        switch (menuItem.getItemId()) {
            case R.id.menu_device_manager:
                gLogger.putt("start device_manager\n");
                if(sdmHandler !=null){
                    sdmHandler.showDeviceManager();
                }
                break;
            case R.id.nav_settings: doOpenSettings(strOption[0]); break;
            case R.id.nav_cloud_account_menu: doOpenSettings(strOption[1]); break;
            case R.id.nav_grid_option_menu: doOpenSettings(strOption[2]); break;
            case R.id.nav_trigger_option_menu: doOpenSettings(strOption[3]); break;
            case R.id.nav_data_filter_option_menu: doOpenDataFilterSDM(); break;
            case R.id.nav_data_modification_option_menu: doOpenScanModification(); break;
            case R.id.nav_registration:
                Intent intentRegistration = new Intent(this, RegisterActivity.class);
                intentRegistration.putExtra("com.garrobex.mobilegrid.reg_type", isRegistered());
                startActivityForResult(intentRegistration, 15);
                break;
            case R.id.nav_grid_manager:
                gLogger.putt("MobileGrid start MGMGR\n");
                // An empty grid is not saved, but the container is closed in either case before
                // the grid manager opens.
                if (!m_Grid.isGridEmpty()) {
                    saveCurrentGrid(8, m_iGridSlot, m_strGridGroupId);
                }
                m_GridContainer.close();
                gLogger.putt("current grid saved\n");
                Intent intentGridManager_ = new Intent(this, GridManagerActivity.class);
                startActivityForResult(intentGridManager_, 18);
                break;
            case R.id.nav_new_grid:
                gLogger.putt("btnNewGrid\n");
                String strListname = m_Grid.getCurrentListname();
                // This must be read before doNewGrid(), which replaces the current grid. A
                // single-row grid is then removed under its old list name.
                boolean bDeleteDefaultGrid = (m_Grid.getRowCount() == 1);
                doNewGrid();
                if (bDeleteDefaultGrid) m_GridContainer.removeGrid(strListname, true);
                break;
            case R.id.nav_about: doShowAbout(); break;
        }

        // The drawer closes for every item, including ids not handled above.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void doOpenDataFilterSDM() {
        Intent intentDataFilterOption_ = new Intent(getApplicationContext(), DataFilterSettingsActivitySDM.class);
        startActivity(intentDataFilterOption_);
    }

    private void doOpenScanModification() {
        Intent intentScanModificationOption_ = new Intent(getApplicationContext(), ScanModificationSettingsActivitySDM.class);
        startActivity(intentScanModificationOption_);
    }

    private void doOpenIslOptions() {
        Intent intentCloudOption_ = new Intent(getApplicationContext(), CloudPreferenceActivity.class);
        startActivityForResult(intentCloudOption_, 8);
    }

    /**
     * The setting is in minutes and converted to ms. For example, 5 gives 5 * 60 * 1000 = 300000.
     * A value of 0 or less leaves any existing alarm in place.
     */
    void startAutoUploadTimer() {
        if (m_iAutouploadTimer > 0) {
            // timer setting is in minutes
            int iDelay = m_iAutouploadTimer * 60 * 1000;
            Log.d("MGA", "startAutoUploadTimer delay: " + iDelay + " period: " + iDelay);
            gLogger.putt("startAutoUploadTimer (iDelay=%d  iPeriod=%d)\n", iDelay, iDelay);
            // The previous alarm is cancelled before a new one is built, so only one upload alarm
            // is ever pending.
            stopAutoUploadTimer();
            Intent intentAlarm = new Intent(this, ReceiverTimerUpload.class);
            intentAlarm.setAction("intent_myaction_alarm");
            // FLAG_CANCEL_CURRENT replaces any matching broadcast intent, and FLAG_IMMUTABLE is
            // required for PendingIntents on newer Android versions.
            pIntent1 = PendingIntent.getBroadcast(this, 0, intentAlarm,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Log.d("MGA", "startAutoUploadTimer API M");
            gLogger.putt("startAutoUploadTimer API M\n");
            // setAlarmClock fires even in doze. It is one-shot, so a repeat needs another call to
            // this method.
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(new Date(System.currentTimeMillis() + iDelay).getTime(),
                    pIntent1), pIntent1);
        } else {
            Log.d("MGA", "startAutoUploadTimer time not set");
            gLogger.putt("startAutoUploadTimertime not set\n");
        }
    }

    /**
     * Cancelling needs the same PendingIntent that was scheduled. Once it is cleared, a later stop
     * does nothing.
     */
    void stopAutoUploadTimer() {
        if (pIntent1 != null) {
            gLogger.putt("stopAutoUploadTimer\n");
            am.cancel(pIntent1);
            pIntent1 = null;
        }
    }

    /**
     * The context must be an Activity, or the cast fails. Despite the name, this asks for CAMERA,
     * with request code 1.
     */
    private static void requestWritePermission(Context context){
        Activity activitySettings = (Activity) context;
        // The rationale dialog appears only after an earlier denial. Its "Allow" button repeats
        // the same request.
        if(ActivityCompat.shouldShowRequestPermissionRationale(activitySettings, Manifest.permission.CAMERA))
        {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setMessage("This app needs permission to use The phone Camera in order to activate the Scanner")
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 1);
                        }
                    }).show();
        }else{
            ActivityCompat.requestPermissions(activitySettings, new String[]{Manifest.permission.CAMERA}, 1);
        }

    }

    /**
     * The camera scan starts only once permission is held. Otherwise permission is requested, and
     * the user has to trigger the scan again.
     */
    private void doCameraScan(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.setOrientationLocked(true);
            scanIntegrator.setRequestCode(IntentIntegrator.REQUEST_CODE);
            scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            scanIntegrator.setPrompt("Scan a barcode");
            scanIntegrator.setCameraId(0);// 0 main camera, 1 front
            scanIntegrator.setBeepEnabled(true);
            scanIntegrator.setBarcodeImageEnabled(true);
            scanIntegrator.initiateScan();
        }
        else{
            requestWritePermission(this);
        }

    }

}
