package com.garrobex.mobilegrid;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.location.LocationListener;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MobileGrid extends RootActivity implements LocationListener, Camera.PictureCallback, NavigationView.OnNavigationItemSelectedListener,
        CheckPermissions.iCheckPermission, MoveFiles.iMoveFiles {

    iSdmHandler sdmHandler;

    int i = 2;

    MaterialAlertDialogBuilder builder;

    Boolean connect_on_launch;

    public final Handler handler;

    ImageButton m_ScreenLockBtn = null;
    ImageButton m_GridSwitchBtn = null;

    MgapEngine m_MgapEngine = null;

    StorageHeader m_storageHeader = null;

    int m_iScreenOrientation = -1;

    int m_iGridSlot;

    GridMagic m_Grid;
    private GridMagic m_Grid1;
    private GridMagic m_Grid2;

    Boolean m_bScreenLock;

    Boolean m_bUseMgap;

    Menu mgMenu;

    ProgressDialog m_ProgressDlg;

    static String m_strProgressMessage = "";

    public static Logger gLogger = LoggerSinglton.getInstance();

    public void onGridCellChange(int row, int col, String text) {
        if (bEnableOIH) {
        }
    }

    void SDMInitFinished() {
        int code = -1;
        if (sdmHandler != null) {
            code = ((iSdmHandler) sdmHandler).checkRegistrationCode(m_strRegKey);
        }
        gLogger.putt("SMG.CheckRegistrationCode[%s] Result:%d\n", m_strRegKey, code);
        CheckShowButonnReconnect();
        if (connect_on_launch) {
            if (sdmHandler != null) {
                sdmHandler.reconnectLastConnected(false, MobileGrid.this);
            }
        }
    }


    public void Debug(String msg) {

        Message debugMsg = Message.obtain();
        debugMsg.obj = msg;
        debugMsg.what = 3312;
        handler.sendMessage(debugMsg);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 42:
                m_ProgressDlg = new ProgressDialog(this);
                m_ProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                m_ProgressDlg.setMessage(m_strProgressMessage);
                m_ProgressDlg.setCancelable(true);
                dialog = m_ProgressDlg;
                break;

            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    @SuppressLint("HardwareIds")
    String getBluetoothMAC() {
        String macBt = Settings.Secure.getString(this.getContentResolver(), "bluetooth_address");
        return macBt;
    }

    String getWiFiMAC() {
        String strResult = "";
        gLogger.putt("SerialMagicGears.getWiFiMAC\n");
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            if (!wm.isWifiEnabled()) {
                wm.setWifiEnabled(true);
            }
            strResult = detectWiFiMAC(wm);
            gLogger.putt("after detectWiFiMAC: %s\n", strResult);
        } catch (Exception e) {
            gLogger.putt("can't get wifi info: %s\n", e.toString());
        }
        if (strResult == null || strResult.equals("02:00:00:00:00:00")) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                gLogger.putt("try to detect network interfaces: %d\n", all.size());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                    gLogger.putt("wlan0 detected\n");

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        res1.append(Integer.toHexString(b & 0xFF)).append(":");
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }

                    gLogger.putt("wlan0 has MAC: %s\n", res1);
                    return res1.toString();
                }
            } catch (Exception e) {
                gLogger.putt("can't get wifi info: %s\n", e.toString());
            }
            String mac = getBluetoothMAC();
            gLogger.putt("BT MAC: %s\n", mac);
            if (mac == null || mac.length() <= 0) {
                strResult = "02:00:00:00:00:00";
            } else {
                strResult = mac;
            }
        }

        return strResult;
    }


    public Boolean isGenuine(String MacAddr, String key, boolean verbose) {
        Boolean result = true;

        return result;
    }

    void enableMgapStartStopButton(boolean bEnable) {
        if (m_MgapEngine != null) {
            if (mgMenu != null) {
                if (mgMenu.findItem(R.id.mgap_startstop) != null) {
                    mgMenu.findItem(R.id.mgap_startstop).setVisible(m_MgapEngine.isStartStopButtonAllowed());
                    supportInvalidateOptionsMenu();
                }
            }
        }
    }

    static String m_strRegKey = "";


    private void doShowDate(String msg) {
        MaterialAlertDialogBuilder ad = new MaterialAlertDialogBuilder(this);
        final DatePicker date = new DatePicker(this);
        ad.setCancelable(false);
        ad.setView(date);
        ad.setMessage(msg);
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String s = String.format("%d-%d-%d", date.getMonth() + 1, date.getDayOfMonth(), date.getYear());
                m_MgapEngine.setPromptDate(s);
                m_MgapEngine.unlock();
            }
        });
        ad.show();
    }

    protected void doItemView(String imgFileName) {
        Log.d("CIHMobileGrid", "doItemView: " + imgFileName);
        File file = new File(imgFileName);
        if (!file.exists()) {
            Toast.makeText(this, "Image not present", Toast.LENGTH_LONG).show();
            return;
        }

        if (ItemViewActivity.isRunning()) {
            gLogger.putt("ItemViewActivity.isRunning()\n");
            gLogger.putt("update ItemViewActivity: %s\n", imgFileName);
            ItemViewActivity.updateImage(imgFileName);
        } else {

            gLogger.putt("start ItemViewActivity: %s\n", imgFileName);
            Intent intent = new Intent(Intent.ACTION_MAIN);

            Bundle bundle = new Bundle();
            intent.setComponent(ComponentName.unflattenFromString("com.garrobex.mobilegrid"
                    + "/com.garrobex.mobilegrid.ItemViewActivity"));
            bundle.putString("com.garrobex.mobilegrid.filename", imgFileName);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
        }
    }

    protected void showPicture(String imgFileName, int time) {
        Log.d("CIHMobileGrid", "showPicture: " + imgFileName);

        File file = new File(imgFileName);
        if (!file.exists()) {
            Toast.makeText(this, "Image not present", Toast.LENGTH_LONG).show();
            return;
        }

        if (ItemViewActivity.isRunning()) {
            gLogger.putt("ItemViewActivity.isRunning()\n");
            gLogger.putt("update ItemViewActivity: %s\n", imgFileName);
            ItemViewActivity.updateImage(imgFileName);
        } else {

            gLogger.putt("start ItemViewActivity: %s\n", imgFileName);
            Intent intent = new Intent(getApplicationContext(), ItemViewActivity.class);

            Bundle bundle = new Bundle();

            bundle.putString("com.garrobex.mobilegrid.filename", imgFileName);
            bundle.putInt("display_picture_timeout", time);

            intent.putExtras(bundle);
            startActivityForResult(intent, 39);
        }
    }

    Boolean bEnableOIH;

    int getColumnNumber() {
        int result = 1;
        if (m_storageHeader != null) {
            result = m_storageHeader.headers.size() + 1;
        }
        return result;
    }

    Boolean m_bLocationSeek;
    Boolean m_bLocationSeekEnable;
    Boolean m_bUseGlobalGrid;
    Boolean m_bClearOnUpload;
    Boolean m_bEnableClearOnUpload;
    Boolean m_bEnablePostEachScan;
    Boolean m_bAllowCihInventoryType;

    MaterialAlertDialogBuilder sdalertDialog;
    private void showSDCardWarning() {
        sdalertDialog = new MaterialAlertDialogBuilder(MobileGrid.this);
        sdalertDialog.setTitle("Cloud-In-Hand Mobile Grid");
        sdalertDialog.setMessage("Memory card is not present or is in use.\nPlease turn off USB storage");
        sdalertDialog.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MobileGrid.this.finish();
                System.exit(0);
            }
        });
        sdalertDialog.show();
    }

    MaterialAlertDialogBuilder warningDialog;
    private void showWarning(String msg) {
        Context cntx = MobileGrid.this;
        if (ItemInfoActivity.isRunning()) cntx = ItemInfoActivity.getContext();
        warningDialog = new MaterialAlertDialogBuilder(cntx);
        warningDialog.setTitle("Cloud-In-Hand Mobile Grid");
        warningDialog.setMessage(msg);
        warningDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        warningDialog.show();
    }

    private void showWarningWithAutoDismiss(String msg, int iDismissTime) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                .setTitle("Cloud-In-Hand Mobile Grid")
                .setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();    // show first!
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (alert.isShowing()) {
                    alert.dismiss();
                }
            }
        };
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }
        });
        handler.postDelayed(runnable, iDismissTime);
    }

    void showGrid(int page) {
        if (page == 0) {
            m_GridSwitchBtn.setImageResource(R.drawable.ic_1);
            m_Grid1.getView().setVisibility(View.VISIBLE);
            m_Grid2.getView().setVisibility(View.GONE);
            m_Grid = m_Grid1;
        } else if (page == 1) {
            m_GridSwitchBtn.setImageResource(R.drawable.ic_2);
            m_Grid1.getView().setVisibility(View.GONE);
            m_Grid2.getView().setVisibility(View.VISIBLE);
            m_Grid = m_Grid2;
        }
        m_Grid.refresh();
    }

    void showActionBar(boolean bShow) {
        ActionBar ab =  this.getSupportActionBar();
        if (bShow) {
            gLogger.putt("show action bar\n");
            ab.show();
        } else {
            gLogger.putt("hide action bar\n");
            ab.hide();
        }
    }

    void enableMultiGrid(boolean bEnable) {
        gLogger.putt("enable multy grid=%s\n", bEnable ? "true" : "false");
        if (bEnable) {
            m_GridSwitchBtn.setVisibility(View.VISIBLE);
        } else {
            m_GridSwitchBtn.setVisibility(View.GONE);
            m_iGridSlot = 0;
            showGrid(m_iGridSlot);
        }
    }


    void setScreenOrientation() {
        if (m_bScreenLock) {
            m_iScreenOrientation = getRequestedOrientation();
            lockOrientation();
            if (m_ScreenLockBtn != null) {
                m_ScreenLockBtn.setImageResource(R.drawable.ic_menu_registered);
            }
        } else {
            unlockOrientation();
            if (m_ScreenLockBtn != null) {
                m_ScreenLockBtn.setImageResource(R.drawable.ic_menu_unregistered);
            }
        }
    }

    public void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void setOrientation(int orientation) {
        setRequestedOrientation(m_iScreenOrientation);
    }

    public void lockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(9)
    private int getOrientation() {
        boolean isLandscape270 = isLandscape270();
        int rotation8 = 0, rotation9 = 0;
        if (isLandscape270) {
            rotation8 = 0;
            rotation9 = 8;
        } else {
            rotation8 = 8;
            rotation9 = 0;
        }

        final WindowManager windowManager = getWindowManager();
        final Display display = windowManager.getDefaultDisplay();
        final Configuration configuration = getResources().getConfiguration();
        final boolean landscape = (configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE);

        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                return landscape ? rotation9 : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            case Surface.ROTATION_90:
                return landscape ? rotation9 : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

            case Surface.ROTATION_180:
                return landscape ? rotation8 : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

            case Surface.ROTATION_270:
                return landscape ? rotation8 : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            default:
                throw new AssertionError();
        }
    }

    private static boolean isLandscape270() {
        return Build.MANUFACTURER.equals("Amazon")
                && !Build.MODEL.equals("KFOT")
                && !Build.MODEL.equals("Kindle Fire");
    }

    /* Ask if user wants to enable WiFi. */
    private void askToEnableWiFi() {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(MobileGrid.this);
        alertDialog.setTitle("Cloud-In-Hand Mobile Grid");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("WiFi is disabled.\nWould you like to enable it now?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((MobileGridApp) getApplication()).enableWiFi(true);
            }
        });
        alertDialog.setNegativeButton("No", null);
        alertDialog.show();
    }

    void updatePreferencesFromMgap() {
        if (m_MgapEngine.getLocationSeek()) {
            m_bLocationSeek = true;
        }
        m_bLocationSeekEnable = m_MgapEngine.getLocationSeekEnable();
        m_bUseGlobalGrid = m_MgapEngine.getUseGlobalGridEnable();
        m_bClearOnUpload = m_MgapEngine.getClearOnUpload();
        m_bEnableClearOnUpload = m_MgapEngine.getClearOnUploadEnable();
        m_bEnablePostEachScan = m_MgapEngine.getAllowIslPersistentData();
        m_bAllowCihInventoryType = m_MgapEngine.getAllowCihInventoryType();

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putBoolean("location_seek_always", m_bLocationSeek);
        edit.putBoolean("location_seek_always_enable", m_bLocationSeekEnable);
        edit.putBoolean("grid_clear_on_upload", m_bClearOnUpload);
        edit.putBoolean("grid_clear_on_upload_enable", m_bEnableClearOnUpload);
        edit.putBoolean("grid_post_each_scan_enable", m_bEnablePostEachScan);
        edit.commit();
    }

    void showSplash() {
        m_MgapEngine.lock();
        Intent intent = new Intent(this, SplashActivity.class);
        startActivityForResult(intent, 44);
    }

    /* Ask other apps about state. */
    protected void getOtherAppState() {

        gLogger.putt("MobileGrid.geOtherAppState\n");
        Intent i = new Intent("com.garrobex.mobilelist.action.STATEQUERY");
        i.putExtra("appname", "Cloud-In-Hand Mobile Grid");
        i.putExtra("UUID", m_UUID.toString());
        sendBroadcast(i);
    }

    UUID m_UUID = UUID.randomUUID();

    protected void askForDeviceNik() {

        gLogger.putt("MobileGrid.askForDeviceNik\n");
        MaterialAlertDialogBuilder ad = new MaterialAlertDialogBuilder(this);

        final EditText edit = new EditText(this);
        edit.setText(CloudPreferenceFragment.getDecryptedUserLogin(this));
        ad.setView(edit);

        ad.setTitle("Cloud-In-Hand Mobile Grid");
        ad.setCancelable(false);
        ad.setMessage("The name below will be used for this device on the cloud.");
        ad.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                doRegisterDeviceID(edit.getText().toString());
            }
        });
        ad.show();
    }

    protected void askForOtherApp(String name) {

        gLogger.putt("MobileGrid.askForOtherApp: %s\n", name);
        MaterialAlertDialogBuilder ad = new MaterialAlertDialogBuilder(this);

        ad.setTitle("Cloud-In-Hand\u00AE Mobile Grid");
        ad.setCancelable(false);
        ad.setMessage(name + " is active.\nDo you want to quit " + name + "?");
        ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent i = new Intent("com.garrobex.mobilelist.action.EXITQUERY");
                i.putExtra("appname", "Cloud-In-Hand Mobile Grid");
                sendBroadcast(i);
            }
        });
        ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MobileGrid.this.doExit();
            }
        });
        ad.show();
    }

    private void installShortcut() {

        gLogger.putt("MobileGrid.installShortcut\n");
        uninstallShortcut();
        setupShortcut();
    }

    private void doExit() {

        releaseResource();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        gLogger.putt("MobileGrid.onCreateContextMenu\n");
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Choose an action");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mobilegrid_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.delete_row) {

            if (m_Grid.getSelectedRow() == m_Grid.getRowCount()) {
                if (m_MgapEngine != null) {
                    m_MgapEngine.resetScanCounter();
                    m_Grid.setCurrentCol(1);
                }
            }

            int row = m_Grid.getSelectedRow();
            gLogger.putt("delete row: %d\n", row);

            if (m_bUseMgap && (!sdmHandler.isDataFilterEngineSetToNeverPostDuplicates())) {
                int column = m_MgapEngine.getScanColumnNum();
                gLogger.putt("scan column num: %d\n", column);
                if (column >= 0) {
                    String cn = m_Grid.getCellText(row, column);
                    sdmHandler.removeScanFromDataFilterEngine(cn);
                }
            }
            gLogger.putt("current row before delete: %d\n", m_Grid.getCurrentRow());
            m_Grid.deleteRow(row);
            gLogger.putt("current row after delete: %d\n", m_Grid.getCurrentRow());

            if (m_bUseMgap) {
                m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
                m_MgapEngine.startGihEditEvent();
            }

        } else if (itemId == R.id.form_view) {
            showFormView(m_Grid.getSelectedRow());
        } else if (itemId == R.id.item_view) {
            String name = m_Grid.getImage(m_Grid.getSelectedRow() - 1, m_Grid.getSelectedCol());
            if (name.length() > 0) doItemView(MobileGridApp.MEDIA_PIC_TAKEN_PATH + "/" + name);
            else Toast.makeText(this, "Image not present", Toast.LENGTH_LONG).show();
        }
        m_Grid.setSelectedRow(-1);
        return true;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }

}
