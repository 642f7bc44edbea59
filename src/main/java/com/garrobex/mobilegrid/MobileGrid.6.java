package com.garrobex.mobilegrid;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

public class MobileGrid extends RootActivity
        implements LocationListener,
        Camera.PictureCallback,
        NavigationView.OnNavigationItemSelectedListener,
        CheckPermissions.iCheckPermission,
        MoveFiles.iMoveFiles {

    public static Logger gLogger = LoggerSinglton.getInstance();
    public static String VER_INFO = "";
    public static String VER = "";
    public static Date UPDATE_DATE = null;
    View LinearLayoutGrid;

    Menu mgMenu;
    DrawerLayout drawer;
    NavigationView navigationView;
    PackageManager packageManager;

    Toolbar toolbar;

    int i = 2;
    MgapEngine m_MgapEngine = null;
    boolean m_bActionbarEnable;
    GridMagic m_Grid;

    String strTriggerCam;
    String strTriggerScan1;
    String strTriggerScan2;
    String strTrigger2;
    String strTrigger3;
    String strTrigger4;
    String strCommand1;
    String strCommand2;
    String strCommand3;

    Boolean bEnableOIH, bEnableTicket;

    Boolean check_for_NFC;

    boolean bTrigger2Hex, bTrigger3Hex, bTrigger4Hex;

    Context mContext;

    HIDPacket m_hidPacket;

    boolean hasBLE;

    boolean bShowConstantModeIcon;
    boolean bDoWhilePressed;
    boolean bInit;
    public final Handler handler;

    private void logAppInfo() {
        String sn = "";
        String s = String.format("\nDevice Model: %s", Build.MODEL) + String.format("\nSDK: %d", Build.VERSION.SDK_INT);

        // Serial lookup order: sys.serialnumber, then ril.serialnumber, then ro.serialno, then
        // Build.SERIAL if that is empty, then the upper-cased ANDROID_ID if the value is
        // "unknown". If reflection fails, c or get stays null and the invoke below throws.
        Class<?> c = null;
        try {
            c = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Method get = null;
        try {
            get = c.getMethod("get", String.class, String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            sn = (String) get.invoke(c, "sys.serialnumber", "Error");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        if (sn.equals("Error")) {    //Trying other method for serial number reading
            try {
                sn = (String) get.invoke(c, "ril.serialnumber", "Error");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        String serialnum = "";
        String serialNumber = "";
        try {
            Class<?> c1 = Class.forName("android.os.SystemProperties");
            Method get1 = c1.getMethod("get", String.class);
            serialNumber = (String) get1.invoke(c1, "ro.serialno");
        } catch (Exception ignored) {
        }
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (!sn.equalsIgnoreCase("Error")) {
            serialnum = sn;
        } else {
            serialnum = serialNumber;
        }
        // The result is stored globally in Constants.SERIAL_NUMBER and also logged.
        Constants.SERIAL_NUMBER = serialnum;
        if (Constants.SERIAL_NUMBER.length() == 0)
            Constants.SERIAL_NUMBER = Build.SERIAL;
        if (Constants.SERIAL_NUMBER.equals("unknown")) {
            Constants.SERIAL_NUMBER = android_id.toUpperCase();
        }
        s += String.format("\nSetting SN: %s", Constants.SERIAL_NUMBER);

        try {
            PackageInfo pinfo = packageManager.getPackageInfo(getPackageName(), 0);
            VER = pinfo.versionName;
            VER_INFO = String.format("Cloud-In-Hand Mobile Grid ver: %s", VER);
            s += String.format("\n%s\n", VER_INFO);
            // lastUpdateTime is in milliseconds since the epoch, so it maps directly onto Date.
            UPDATE_DATE = new Date(pinfo.lastUpdateTime);
            s += String.format("Build date: %s\n", UPDATE_DATE.toString());


        } catch (PackageManager.NameNotFoundException e) {
            gLogger.putt("Can't get version info!\n");
        }

        gLogger.putt(s);
        Toast.makeText(this, VER_INFO, Toast.LENGTH_LONG).show();
        MobileGridApp.getUsedMemorySize();
    }


    void CheckToShowRebrandingBuildMessage(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String strRebrandingVer = "6.1.67 [cih_main]";

        String ver = String.format("Mobile Grid %s", strRebrandingVer);
        // The "rebrandbuild" flag makes this alert show once per install. commit writes it
        // synchronously, so a quick restart does not show the alert again.
        if(!sp.getBoolean("rebrandbuild", false)) {
            // Show alert, one time only!
            showAlert(ver,
                    getString(R.string.new_version_message1) +
                            getString(R.string.new_version_message2) +
                            getString(R.string.new_version_message3));
            gLogger.putt("Main.Show rebrandbuild message'\n");
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean("rebrandbuild", true);
            ed.commit();
        }
    }


    protected void InitDeinitBroadcast(int action) {
        gLogger.putt("MobileGrid.InitDeinitBroadcast: %d\n", action);
        Intent intent = new Intent("com.garrobex.init_deinit");
        // add data
        intent.putExtra("action", action);
        sendBroadcast(intent);
    }

    private void initNavigationView() {
        drawer = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);

        ActionBarDrawerToggle mActionBarDrawerToggle =
                new ActionBarDrawerToggle(this, drawer, toolbar,
                        R.string.drawer_open, R.string.drawer_closed) {
                    @Override
                    public void onDrawerClosed(View view) {
                        // Focus returns to the grid when the drawer closes, so hardware key input
                        // reaches the grid again.
                        super.onDrawerClosed(view);
                        CheckShowButonnReconnect();
                        LinearLayoutGrid.requestFocus();
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        CheckShowButonnReconnect();
                    }
                };

        drawer.setDrawerListener(mActionBarDrawerToggle);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void launchNFCGears() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.check_nfc, (ViewGroup) findViewById(R.id.layout_root_NFC));
        final CheckBox checkDontAsk = layout.findViewById(R.id.dontAskAgain);

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setIcon(R.drawable.icon_status);
        builder.setView(layout); // Set check dialog view to the view
        builder.setTitle("Install NFC Gears application?");
        builder.setMessage("This application can use the NFC reader in this device. Would you like to install NFC Gears?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons store the inverse of "don't ask again", so ticking it sets
                // check_for_NFC to false and stops the prompt.
                MobileGrid.this.check_for_NFC = !checkDontAsk.isChecked();
                MobileGrid.this.savePreferences();
                Uri uri = Uri.parse("market://search?q=pname:" + "com.garrobex.nfcgears");
                // The Play Store link is tried first. If no activity can handle it, a web download
                // is tried, and if that also fails a message is shown.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    MobileGrid.this.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    try {
                        MobileGrid.this.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/download/android/NFCGears.apk")), 42);
                    } catch (ActivityNotFoundException anf) {
                        MobileGrid.this.showAlert("Cloud-In-Hand Mobile Grid", "GPlay Market not supported for this device.\nThis application not availabled on vendor.example\nPlease contact vendor.example support.");
                    }
                }
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MobileGrid.this.check_for_NFC = !checkDontAsk.isChecked();
                MobileGrid.this.savePreferences();
            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        gLogger.putt("onCreateOptionsMenu\n");
        MenuInflater inflater = this.getMenuInflater();
        if (m_bActionbarEnable) {
            inflater.inflate(R.menu.option_menu, menu);
        } else {
            inflater.inflate(R.menu.option_menu_full, menu);
        }

        // Only the first menu instance is kept. Later inflations do not replace mgMenu.
        if (mgMenu == null) {
            mgMenu = menu;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        gLogger.putt("onPrepareOptionsMenu\n");
        if (mgMenu == null) mgMenu = menu;

        if (isRegistered() == 0) {
            navigationView.getMenu().findItem(R.id.nav_registration).setIcon(R.drawable.ic_menu_unregistered);
        } else {
            navigationView.getMenu().findItem(R.id.nav_registration).setIcon(R.drawable.ic_menu_registered);
        }

        // Search is enabled either through the OIH or ticket flags or by the MGAP engine. Both
        // Boolean fields are unboxed here, so they must be set before the menu is prepared.
        boolean inTorrent = bEnableOIH || bEnableTicket;
        boolean registered = inTorrent || (m_MgapEngine != null && m_MgapEngine.isSearchAllowed());

        enableFindItem(registered);

        menu.findItem(R.id.upload).setTitle("Upload Grid");

        if (m_MgapEngine != null && menu.findItem(R.id.mgap_startstop) != null)
            menu.findItem(R.id.mgap_startstop).setVisible(m_MgapEngine.isStartStopButtonAllowed());

        // Menu update according to MGAP profile
        if (m_MgapEngine != null && (
                m_MgapEngine.isProfileAssignToEvent(2) ||
                        m_MgapEngine.isProfileAssignToEvent(7)
        )) {
            menu.findItem(R.id.btnMGAP).setVisible(true);
            if (m_MgapEngine.isTimerEventWorking()
                    || (m_MgapEngine.isEndSessionEventPresent() && !m_Grid.isGridEmpty())
                    )
                menu.findItem(R.id.btnMGAP).setTitle(R.string.button_stop_mgap);
            else
                menu.findItem(R.id.btnMGAP).setTitle(R.string.button_start_mgap);

        } else {
            menu.findItem(R.id.btnMGAP).setVisible(false);
        }

        if (bEnableTicket)
            menu.findItem(R.id.btnBrowser).setVisible(true);
        else
            menu.findItem(R.id.btnBrowser).setVisible(false);


        MenuItem item = menu.findItem(R.id.face_beacon);
        item.setEnabled(hasBLE);

        return super.onPrepareOptionsMenu(menu);
    }

    private boolean CheckProfileHotkey(String hotKey) {
        ArrayList<ProfileInfo> plist = new ArrayList<ProfileInfo>();
        ProfileJSONHandler.loadProfiles(plist, MobileGridApp.MGAP_FILENAME);

        for (int iP = 0; iP < plist.size(); iP++) {
            ProfileInfo xProfile = plist.get(iP);
            // Only profiles whose event ID is 10 are searched. A substring match on the event
            // string is enough, and profiles are reloaded from file on every call.
            if (xProfile.getEvent().iEventID == 10) {
                if (xProfile.getEvent().getEventString().indexOf(hotKey) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isTriggerKeyHasThisKey(int keyCode) {
        return ((MobileGridApp) getApplication()).isTriggerKeysHasKeyCode(keyCode);
    }

    private boolean isKeyOurTrigger(int iKeyCode)
    {
        // Every trigger string must be non-null here, or contentEquals throws.
        String strKey = triggerKeyMap_get(String.valueOf(iKeyCode));
        return (strTriggerCam.contentEquals(strKey) ||
                strTriggerScan1.contentEquals(strKey) ||
                strTriggerScan2.contentEquals(strKey) ||
                strTrigger2.contentEquals(strKey) ||
                strTrigger3.contentEquals(strKey) ||
                strTrigger4.contentEquals(strKey));
    }
    private boolean processTriggerKey(int iKeyCode) {
        String _DEBUG_llKey = triggerKeyMap_get(String.valueOf(iKeyCode));
        gLogger.putt("processTriggerKey: %s\n", _DEBUG_llKey);

        // Volume keys go to the MGAP engine as event 10 only if a loaded profile's event 10 string
        // contains the key name. Otherwise they fall through to the trigger checks.
        if (iKeyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (CheckProfileHotkey("Volume UP")) {
                m_MgapEngine.putData("Volume UP", null, 10, -1, -1);
                return true;
            }
        } else if (iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (CheckProfileHotkey("Volume Down")) {
                m_MgapEngine.putData("Volume Down", null, 10, -1, -1);
                return true;
            }
        }

        // Checks run in a fixed order, camera first, so a key mapped to several triggers runs only
        // the first match.
        if (strTriggerCam.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)))) {
            doCameraScan();
            return true;
        }

        if (strTriggerScan1.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)))) {
            doSendScanCommand(0);
            return true;
        }
        if (strTriggerScan2.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)))) {
            doSendScanCommand(1);
            return true;
        }
        if (strTrigger2.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)))) {
            if (bTrigger2Hex) doSendCommand(0, commandAsHex(strCommand1));
            else doSendCommand(0, strCommand1);
            return true;
        }

        if (strTrigger3.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)))) {
            if (bTrigger3Hex) doSendCommand(0, commandAsHex(strCommand2));
            else doSendCommand(0, strCommand2);
            return true;
        }

        if (strTrigger4.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)))) {
            if (bTrigger4Hex) doSendCommand(0, commandAsHex(strCommand3));
            else doSendCommand(0, strCommand3);
            return true;
        }

        return false;
    }

    private boolean processHotKey(int iKeyCode) {
        gLogger.putt("processHotKey: keyCode=%d\n", iKeyCode);

        // Configured trigger keys never reach the BACK or packet-end handling below, even when
        // processTriggerKey returns false.
        if (isTriggerKeyHasThisKey(iKeyCode))
            return  processTriggerKey(iKeyCode);

        // BACK is turned into a jump to the home screen, so this activity stays alive. If a
        // SecurityException blocks that, the task is moved to the background instead.
        if (iKeyCode == KeyEvent.KEYCODE_BACK) { // treat BACK like HOME
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(i);
            } catch (SecurityException se) {
                gLogger.putt("KEYCODE_BACK exception: %s\n", se.getMessage());
                moveTaskToBack(true);
            }
            return true;
        }
        // ENTER, TAB and SPACE end a HID packet. The packet is posted 60 ms later under what=112,
        // arg1=1, arg2=3, with the text both as bytes under "data" and as msg.obj.
        if (iKeyCode == KeyEvent.KEYCODE_ENTER || iKeyCode == KeyEvent.KEYCODE_TAB || iKeyCode == KeyEvent.KEYCODE_SPACE) {
            // end of a HID packet: hand the collected data over to the handler
            m_hidPacket.endFlagReceived();
            gLogger.putt("received HID packet: %s\n", m_hidPacket.getPacket());
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", m_hidPacket.getPacket().getBytes());
            bundle.putString("address", "HID");
            msg.what = 112;
            msg.arg2 = 3;
            msg.arg1 = 1;
            msg.setData(bundle);
            msg.obj = m_hidPacket.getPacket();
            Long dlay = 60l;
            handler.sendMessageDelayed(msg, dlay);
            // The next packet begins right after posting, so further keys go into a new packet.
            m_hidPacket.startFlagReceived();
            return true;
        }
        return false;
    }

    // Short-press state used by onKeyUp() when it gets no KeyEvent
    boolean bShortPressBuiltIn;


    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent keyEvent) {
        if (bInit) {
            boolean LongPressProc = false;
            // Both scan trigger strings are dereferenced below, so this check only protects them
            // when both are set. If exactly one is null, contentEquals throws.
            if (strTriggerScan1 != null || strTriggerScan2 != null) {
                if (iKeyCode == KeyEvent.KEYCODE_F9 ||
                        strTriggerScan1.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode))) || strTriggerScan2.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)))
                )
                    LongPressProc = true;

                gLogger.putt("onKeyDown[%d]: LongPressProc=%B  ShowCModeIcon=%B bDoWhilePressed=%B " +
                                "TriggerScan1=%s TriggerScan2=%s\n", iKeyCode, LongPressProc, bShowConstantModeIcon, bDoWhilePressed,
                        strTriggerScan1, strTriggerScan2);
            }

            if (LongPressProc) {
                // startTracking is required for onKeyLongPress to fire for this key. Without it a
                // held scan trigger never switches to constant mode.
                keyEvent.startTracking();
            }

            // Trigger keys are consumed on key down so that their action runs only once, from
            // onKeyUp.
            if (isKeyOurTrigger(iKeyCode))
                return true;

            if (iKeyCode == KeyEvent.KEYCODE_F9) {
                return true;
            }

            if (iKeyCode == KeyEvent.KEYCODE_HOME)
                gLogger.putt("HOME button\n");
            else if (iKeyCode == KeyEvent.KEYCODE_BACK)
                gLogger.putt("BACK button\n");

            // Printing keys only mark the HID packet as key-down here. The character is attached
            // on key up, and only if this flag is still set.
            if (keyEvent.isPrintingKey()) {
                m_hidPacket.setKeyDown(true);
                return true; // printing keys are collected in onKeyUp()
            }
        }
        return super.onKeyDown(iKeyCode, keyEvent);
    }

    @Override
    public boolean onKeyLongPress(int iKeyCode, KeyEvent keyEvent) {
        gLogger.putt("onKeyLongPress: %d\n", iKeyCode);
        if (bInit) {
            boolean longPressProc = iKeyCode == KeyEvent.KEYCODE_F9 ||
                    strTriggerScan1.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode))) || strTriggerScan2.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)));
            // While the constant-mode icon is shown, a long press on any key ends constant mode:
            // on reader 1 for the second scan trigger, otherwise on reader 0.
            if (bShowConstantModeIcon) {
                if (strTriggerScan2.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode))))
                    doCModeCommand(false, 1);
                else
                    doCModeCommand(false, 0);
                return true;
            }
            if (longPressProc) {
                if (strTriggerScan1.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)))) doCModeCommand(true, 0);
                if (strTriggerScan2.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)))) doCModeCommand(true, 1);
                return true;
            } else {
                if (keyEvent != null)
                    return super.onKeyLongPress(iKeyCode, keyEvent);
            }
        }
        // Returning true when not initialised also consumes the long press.
        return true;
    }


    @Override
    public boolean onKeyUp(int iKeyCode, KeyEvent keyEvent) {
        if (bInit) {
            boolean bShortPress;
            if (keyEvent != null) {
                // A key is a short press unless the system flagged that a long press was detected
                // and then cancelled on release.
                bShortPress = (keyEvent.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0;
            }  else {
                // With no KeyEvent the stored flag is used once and then reset to true, so the
                // next event-less key up counts as short unless the flag is cleared again first.
                bShortPress = bShortPressBuiltIn;
                bShortPressBuiltIn = true;
            }
            boolean LongPressProc = iKeyCode == KeyEvent.KEYCODE_F9 || strTriggerScan1.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode))) ||
                    strTriggerScan2.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)));

            gLogger.putt("onKeyUp[%d]: ShortPress=%B LongPressProc=%B  ShowCModeIcon=%B bDoWhilePressed=%B  TriggerScan1=%s TriggerScan2=%s\n", iKeyCode,
                    bShortPress,
                    LongPressProc,
                    bShowConstantModeIcon, bDoWhilePressed, strTriggerScan1, strTriggerScan2);

            if (bShortPress) {
                gLogger.putt("onKeyUp[short press]: %d\n", iKeyCode);
                if (bShowConstantModeIcon) {
                    if (strTriggerScan2.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode))))
                        doCModeCommand(false, 1);
                    else
                        doCModeCommand(false, 0);
                    return true;
                } else if (LongPressProc) {
                    if (strTriggerScan2.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)))) doSendScanCommand(1);
                    if (strTriggerScan1.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode)))) doSendScanCommand(0);
                    return true;
                }
            } else {
                gLogger.putt("onKeyUp[long press]: %d  DoWhilePressed:%B\n", iKeyCode, bDoWhilePressed);
                // After a long press, constant mode is turned off here when the key is not a scan
                // trigger, or when scanning should only last while the key is held.
                if ((!LongPressProc || bDoWhilePressed) && bShowConstantModeIcon) {
                    if (strTriggerScan2.contentEquals(triggerKeyMap_get(String.valueOf(iKeyCode))))
                        doCModeCommand(false, 1);
                    else
                        doCModeCommand(false, 0);
                    return true;
                }
                if (LongPressProc) {
                    return true;
                }
            }

            if (processHotKey(iKeyCode)) {
                return true;
            }

            if ((iKeyCode >= KeyEvent.KEYCODE_A && iKeyCode <= KeyEvent.KEYCODE_Z) || (iKeyCode >= KeyEvent.KEYCODE_0 && iKeyCode <= KeyEvent.KEYCODE_9) || iKeyCode == KeyEvent.KEYCODE_TAB || iKeyCode == KeyEvent.KEYCODE_ENTER) {
                if (m_hidPacket.isKeyDown()) {
                    m_hidPacket.setKeyDown(false);
                    // keyEvent is dereferenced here, so an event-less onKeyUp for a letter, digit,
                    // TAB or ENTER key with the key-down flag set would throw.
                    m_hidPacket.attachData(keyEvent.getDisplayLabel());
                    gLogger.putt("Intercepted key: %d\n", iKeyCode);
                }
                gLogger.putt("keyup: %d\n", iKeyCode);
                return true;
            }

            // An event-less key up cannot be passed to the superclass, so it is reported as
            // consumed.
            return keyEvent != null ? super.onKeyUp(iKeyCode, keyEvent) : true;
        }
        return true;
        }
}
