package com.garrobex.mobilegrid;
import android.app.NotificationManager;
import android.bluetooth.le.AdvertiseCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import com.garrobex.serialdevicemanager.utilssio.UtilsSDM;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MobileGrid extends RootActivity implements
        LocationListener,
        Camera.PictureCallback,
        NavigationView.OnNavigationItemSelectedListener,
        CheckPermissions.iCheckPermission,
        MoveFiles.iMoveFiles {

    public static Logger gLogger = LoggerSinglton.getInstance();
    static String m_strDeviceID = "";
    public static boolean bNFCPresent = false;
    List<String> ListTagPatterns;
    private BroadcastReceiver advertisingFailureReceiver;
    Handler handler_reconnect;
    SearchableList<SioDevice> mConnectedDevices;
    private MGListContainer m_GridContainer;
    PackageManager packageManager;
    iSdmHandler sdmHandler;
    Toolbar toolbar;
    TextView mGridName = null;
    public FloatingActionButton recconectBtn = null;
    ImageButton m_ScreenLockBtn = null;
    ImageButton m_GridSwitchBtn = null;
    FloatingActionButtonCustom m_fabButton = null;
    SQLiteHelper sqlHelper = null;
    SQLiteHelper sqlHelperTicket = null;
    MgapEngine m_MgapEngine = null;
    GridUploadEngine m_GridEngine = null;
    BroadcastReceiver m_bcastReceiver = null;
    NotificationManager mNotificationManager = null;
    String[] dbHeader = null;
    int m_iScreenOrientation = -1;
    int m_iGridSlot;
    long scans;
    Boolean m_bUseGlobalGrid;
    // flag set if screen is locked
    Boolean m_bScreenLock;
    // flag set if show IdleImage at start
    boolean m_bShowIdleImage;
    // flag set then actionbar will show
    boolean m_bActionbarEnable;
    NetworkInfo.State iNetworkState;
    GridMagic m_Grid;
    private GridMagic m_Grid1;
    private GridMagic m_Grid2;
    int m_iTextSize;
    // name of the local itemdatabase, if any
    String strItemDBFile;
    // name of the local ticketdatabase, if any
    String strTicketDBFile;
    // automatic update time for ticket DB
    String strTicketAutoUpdateTime;
    // flag set to show the lock button
    Boolean lock_icon;
    Boolean bEnableOIH;
    Boolean bEnableTicket;
    Boolean bAuditOrAddMode;
    Boolean m_bUseMgap;
    //flag check for NFCGears app and offer to install it
    Boolean check_for_NFC;
    boolean bDataFromNFCGears;
    // flag stating OIH ItemDatabase automatic update is enabled
    Boolean m_bOIHAutoUpdate;
    // flag stating ticket OIH TicketDatabase automatic update is enabled
    Boolean m_bTicketAutoUpdate;
    Boolean m_bTicketDownloadOnLogin;
    // flag stating that app is prepared for advertising
    boolean bAdvertiseEnabled;
    // index of the active tag filter pattern in ListTagPatterns
    int iTagFilterPattern;
    boolean bInit;
    public final Handler handler;

    public void completionInit() {
        if (!bInit) return;

        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB)
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        m_GridEngine = GridUploadEngine.getInstance(handler);
        gLogger.putt("Grid has %d columns\n", getColumnNumber());

        // make one grid
        m_Grid1 = new GridMagic(this, 1, getColumnNumber());
        m_Grid1.setWindow(this.getWindow());
        m_Grid1.setTextSize(m_iTextSize);
        m_Grid1.setIM((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        m_Grid1.setHandler(handler);

        // second grid
        m_Grid2 = new GridMagic(this, 1, getColumnNumber());
        m_Grid2.setWindow(this.getWindow());
        m_Grid2.setTextSize(m_iTextSize);
        m_Grid2.setIM((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        m_Grid2.setHandler(handler);

        // open the item or ticket database
        if (bAuditOrAddMode) {
            sqlHelper = new SQLiteHelper(MobileGridApp.DB_PATH + "/" + strItemDBFile, false, true);
        } else if (bEnableOIH) {
            if (!checkOIHSettings()) { //OIH settings are not completed or corrupted, disable feature
                showWarning("Descriptions database not setup or corrupted.\nDescriptions woud be disabled.");
                strItemDBFile = "";
                bEnableOIH = false;
                savePreferences();
            } else {
                sqlHelper = new SQLiteHelper(MobileGridApp.DB_PATH + "/" + strItemDBFile, false, true);
                dbHeader = sqlHelper.getHeader("mainFTS");
                if (m_bTicketDownloadOnLogin) {
                    gLogger.putt("Download on login enabled\n");
                    Date currentTime;
                    currentTime = Calendar.getInstance().getTime();
                    currentTime.setTime(currentTime.getTime() + 2000);
                    SimpleDateFormat sdfNow = new SimpleDateFormat("HH:mm:ss");
                    startOihDbAutoupdateScheduler(sdfNow.format(new Date()));
                } else if (m_bOIHAutoUpdate)
                    startOihDbAutoupdateScheduler(strTicketAutoUpdateTime);
            }
        } else if (bEnableTicket) { // Access (ticket) database
            if (!checkTicketSettings()) { //ticket settings are not completed or corrupted, disable feature
                gLogger.putt("Attendee database not setup or corrupted.\n");
                showWarning("Attendee database not setup or corrupted.\nAttendee feature has been disabled.");
                strTicketDBFile = "";
                bEnableTicket = false;
                savePreferences();
            } else {
                //first set up the table, then update it
                sqlHelperTicket = new SQLiteHelper(MobileGridApp.DB_PATH + "/" + strTicketDBFile, false, true);
                dbHeader = sqlHelperTicket.getHeader("mainFTS");
                updateTicketDB();
                if (m_bTicketDownloadOnLogin) {
                    gLogger.putt("Download on login enabled\n");
                    Date currentTime;
                    currentTime = Calendar.getInstance().getTime();
                    currentTime.setTime(currentTime.getTime() + 2000);
                    SimpleDateFormat sdfNow = new SimpleDateFormat("HH:mm:ss");
                    startOihDbAutoupdateScheduler(sdfNow.format(new Date()));
                } else if (m_bTicketAutoUpdate)
                    startOihDbAutoupdateScheduler(strTicketAutoUpdateTime);
            }
        }

        mGridName = (TextView) findViewById(R.id.textGridName);
        mGridName.setVisibility(View.GONE);
        updateGridName("--");

        LinearLayout ll01 = (LinearLayout) findViewById(R.id.LinearLayout01);
        ll01.addView(m_Grid1.getView());
        ll01.addView(m_Grid2.getView());
        ll01.setBackgroundColor(getResources().getColor(R.color.day_white_night_black));

        registerForContextMenu(m_Grid1.getView());
        registerForContextMenu(m_Grid2.getView());

        m_Grid1.setTitleHeight(20);
        m_Grid2.setTitleHeight(20);
        m_Grid = m_Grid1; //default current grid
        gLogger.putt("action bar: %s\n", m_bActionbarEnable ? "show" : "hide");

        //check if the device supports NFC
        bNFCPresent = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC);
        gLogger.putt("NFC supported: %s\n", bNFCPresent ? "yes" : "no");

        if (check_for_NFC && bNFCPresent) {
            PackageManager pm = packageManager;
            ApplicationInfo ai;
            try { // check for the NFC Gears package
                ai = pm.getApplicationInfo("com.garrobex.nfcgears", 0);
                gLogger.putt("NFCG installed: %s\n", ai.name);
            } catch (PackageManager.NameNotFoundException e) {
                gLogger.putt("NFCG not found, ask to download NFC Gears app\n");
                launchNFCGears();
            }
        }

        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        else
            updateActionBarStatus();

        m_Grid.getView().setVisibility(m_bShowIdleImage && loadIdleImage() ? View.GONE : View.VISIBLE);

        // lock button
        m_ScreenLockBtn = (ImageButton) findViewById(R.id.buttonLockScreen);
        if (m_ScreenLockBtn != null) {
            m_ScreenLockBtn.setVisibility(lock_icon ? View.VISIBLE : View.GONE);

            if (m_bScreenLock && lock_icon) {
                m_ScreenLockBtn.setImageResource(R.drawable.ic_menu_registered);
                setOrientation(m_iScreenOrientation);
            } else
                setScreenOrientation();

            m_ScreenLockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_bScreenLock = !m_bScreenLock;
                    setScreenOrientation();
                }
            });
        }
        // grid switch button
        m_GridSwitchBtn = (ImageButton) findViewById(R.id.buttonGridSwitch);
        m_GridSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_iGridSlot = (m_iGridSlot + 1) % 2;
                showGrid(m_iGridSlot);
            }
        });

        // floating action button, hidden by default
        m_fabButton = new FloatingActionButtonCustom.Builder(this)
                .withDrawable(getResources().getDrawable(R.drawable.ic_menu_goto))
                .withButtonColor(getResources().getColor(R.color.accent_material_light))
                .withGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL)
                .withMargins(0, 0, 16, 16)
                .create();
        m_fabButton.setVisibility(View.GONE);
        m_fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_MgapEngine.putData("", null, 11, -1, -1);
            }
        });

        showGrid(m_iGridSlot);

        //MGAP engine
        m_MgapEngine = new MgapEngine(this, handler);
        if (m_bUseMgap) {
            gLogger.putt("Try to load MGAP\n");
            m_MgapEngine.loadMgap();
            m_MgapEngine.constructMgap();
            m_MgapEngine.start();    /*start MGAP engine*/
            updatePreferencesFromMgap();
            m_Grid.setPersistentDataStorageEnable(m_bUseGlobalGrid);
        }

        // clear connected devices for both grid slots
        m_MgapEngine.setConnectedDevice(0, "");
        m_MgapEngine.setConnectedDevice(1, "");

        // load grid profiles
        m_GridContainer.load();
        m_GridContainer.changeStatus(0, 3, 1);

        //load last edited grid or set up a new one
        m_Grid = m_Grid1;
        if (!loadLastEditedGrid(0) && !loadLastEditedGrid(-1)) {
            setupMG(m_iGridSlot);
        }

        //load the second grid if its profile is multi-grid
        if (m_MgapEngine != null && m_MgapEngine.getFirstActiveProfile(1) != null) {
            if (m_MgapEngine.getFirstActiveProfile(1).getMultiGrid()) {
                m_Grid = m_Grid2;
                // load grid configuration and values for second grid
                loadLastEditedGrid(1);
                m_Grid = m_Grid1;
            }
        }
        m_Grid.refresh();
        setupHiddenColumns(m_Grid); //read hidden columns
        gLogger.putt("licnse type: %d\n", isRegistered());

        //set up processing of intents receiving
        IntentFilter filter = new IntentFilter("com.garrobex.mobilelist.action.STATEQUERY");
        filter.addAction("com.garrobex.mobilelist.action.STATEREPLY");
        filter.addAction("com.garrobex.mobilelist.action.EXITQUERY");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.garrobex.nfccontact.action.SCAN");
        filter.addAction("com.garrobex.serialmagickeys.action.HOTKEY");
        filter.addAction("com.garrobex.mobilegrid.SETTIME");
        filter.addAction("com.garrobex.mobilegrid.action.API");
        filter.addAction("TC55-barcode-scan");
        filter.addAction("android.intent.action.bcr.newdata");

        m_bcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                gLogger.putt("Broadcast message: %s\n", action);
                //check for other applications
                if (action.equals("com.garrobex.mobilelist.action.STATEQUERY")) {
                    String strRequestingApp = intent.getStringExtra("appname");
                    gLogger.putt("message from %s\n", strRequestingApp);
                    if (strRequestingApp == null || !strRequestingApp.contentEquals("Cloud-In-Hand Mobile Grid")) {
                        Intent responce_intent = new Intent("com.garrobex.mobilelist.action.STATEREPLY");
                        responce_intent.putExtra("appname", "Cloud-In-Hand Mobile Grid");
                        sendBroadcast(responce_intent);
                    }
                } else if (action.equals("com.garrobex.mobilelist.action.STATEREPLY")) {
                    String strRequestingApp = intent.getStringExtra("appname");
                    gLogger.putt("message from %s\n", strRequestingApp);
                    if (strRequestingApp == null || !strRequestingApp.contentEquals("Cloud-In-Hand Mobile Grid"))
                        askForOtherApp(intent.getStringExtra("appname"));
                } else if (action.equals("com.garrobex.mobilelist.action.EXITQUERY")) {
                    String strRequestingApp = intent.getStringExtra("appname");
                    gLogger.putt("message from %s\n", strRequestingApp);
                    if (strRequestingApp != null && !strRequestingApp.contentEquals("Cloud-In-Hand Mobile Grid")) {
                        InitDeinitBroadcast(0);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SdmHandler.gLogger.putt("MobileGrid. postDelayed 200ms releaseResource()\n");
                                releaseResource();
                            }
                        }, 200);
                    }
                } else if (action.equals("com.garrobex.nfccontact.action.SCAN")) {
                    if (bDataFromNFCGears) {
                        String strProfileName;
                        String strScanned = intent.getStringExtra("scan");
                        gLogger.putt("received NFC scan: %s\n", strScanned);
                        // check if the scan should be ignored
                        if (sdmHandler.isScanFiltered(strScanned)) {
                            gLogger.putt("data filtered\n");
                            updateStatusNotificationFilter("Cloud-In-Hand Mobile Grid", "Data filtered");
                            return;
                        } else if (sdmHandler.isScanFilteredByFilterTable(strScanned)) {
                            gLogger.putt("data filtered by tag filter: %s\n", ListTagPatterns.get(iTagFilterPattern));
                            return;
                        }
                        int nRegistered = isRegistered();
                        if (nRegistered == 0) {
                            scans++;
                            int nTap = (int) (scans % 3);
                            if (scans % 4 == 0 && !ItemInfoActivity.isRunning())
                                showWarning("The NFC feature of Cloud-In-Hand Mobile Grid requires an enhanced license.\n\nTo purchase an enhanced license please contact vendor.example");
                        }
                        int slot = m_iGridSlot;
                        strProfileName = "NFC";
                        doMsgPost(slot, strProfileName, -1, strScanned, strScanned.getBytes());
                    }
                } else if (action.equals("TC55-barcode-scan")) {
                    gLogger.putt("received MOTO scan\n");
                    String strScanned = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");
                    if (sdmHandler.isScanFiltered(strScanned)) {
                        gLogger.putt("data filtered\n");
                        updateStatusNotificationFilter("Cloud-In-Hand Mobile Grid", "Data filtered");
                        return;
                    } else if (sdmHandler.isScanFilteredByFilterTable(strScanned)) {
                        gLogger.putt("data filtered by tag filter: %s\n", ListTagPatterns.get(iTagFilterPattern));
                        return;
                    }
                    int nRegistered = isRegistered();
                    if (nRegistered != 2) {
                        scans++;
                        int nTap = (int) (scans % 3);
                        if (scans % 9 == 0 && !ItemInfoActivity.isRunning())
                            showWarning("The MOTO API feature of Cloud-In-Hand Mobile Grid requires an enhanced license.\n\nTo purchase an enhanced license please contact vendor.example");
                    }
                    if (mConnectedDevices.size() > 0)
                        doMsgPost(m_iGridSlot,
                                mConnectedDevices.get(0).getDeviceAddr(),
                                -1, strScanned, strScanned.getBytes());
                } else if (action.equals("android.intent.action.bcr.newdata")) {
                    String strScanned = intent.getStringExtra("com.oem.barcode.string");
                    strScanned = strScanned.replace("\r", "");
                    if (sdmHandler.isScanFiltered(strScanned)) {
                        gLogger.putt("data filtered\n");
                        updateStatusNotificationFilter("Cloud-In-Hand Mobile Grid", "Data filtered");
                        return;
                    } else if (sdmHandler.isScanFilteredByFilterTable(strScanned)) {
                        gLogger.putt("data filtered by tag filter: %s\n", ListTagPatterns.get(iTagFilterPattern));
                        return;
                    }

                    if (mConnectedDevices.size() > 0)
                        doMsgPost(m_iGridSlot,
                                mConnectedDevices.get(0).getDeviceAddr(),
                                -1, strScanned, strScanned.getBytes());
                } else if (action.equals("com.garrobex.serialmagickeys.action.HOTKEY")) {
                    int hotkey = intent.getIntExtra("hotkey", 0);
                    gLogger.putt("received HOTKEY from SMK: %d\n", hotkey);
                    processHotKey(hotkey);
                } else if (action.equals("com.garrobex.mobilegrid.SETTIME")) {
                    gLogger.putt("received SETTIME\n");
                    // set time on connected device
                    if (mConnectedDevices.size() > 0) {
                        int status = sdmHandler.sendSetTime(mConnectedDevices.get(0).getDeviceAddr());
                        if (status != 0)
                            showAlertError("Write User Data", SdmError.getErrorString(status));
                    }
                } else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null) {
                        NetworkInfo.State state = networkInfo.getState();
                        gLogger.putt("network info: %s (state=%s)\n", networkInfo.getTypeName(), state.name());
                        if (state == NetworkInfo.State.CONNECTED && (iNetworkState != state) && iNetworkState != NetworkInfo.State.UNKNOWN) {
                            gLogger.putt("Network switched to CONNECTED state from %s\n", iNetworkState.name());
                            m_strDeviceID = UtilsSDM.detectDeviceID(MobileGrid.this);
                            // notify handler after 2 seconds
                            Message m = Message.obtain();
                            m.what = 19;
                            handler.sendMessageDelayed(m, 2000);
                        }
                        iNetworkState = state;
                    }
                } else if (action.equals("com.garrobex.mobilegrid.action.API")) {
                    processAPI(intent);
                }
            }
        };
        this.registerReceiver(m_bcastReceiver, filter);

        //check if other app is running
        getOtherAppState();

        //set the callback for receiving advertising failures.
        advertisingFailureReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int errorCode = intent.getIntExtra("failureCode", -1);
                bAdvertiseEnabled = false;
                String errorMessage = getString(R.string.start_error_prefix);
                switch (errorCode) {
                    case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                        errorMessage += " " + getString(R.string.start_error_already_started);
                        break;
                    case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                        errorMessage += " " + getString(R.string.start_error_too_large);
                        break;
                    case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                        errorMessage += " " + getString(R.string.start_error_unsupported);
                        break;
                    case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                        errorMessage += " " + getString(R.string.start_error_internal);
                        break;
                    case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                        errorMessage += " " + getString(R.string.start_error_too_many);
                        break;
                    case 6:
                        errorMessage = " " + getString(R.string.advertising_timedout);
                        break;
                    default:
                        errorMessage += " " + getString(R.string.start_error_unknown);
                }
                Toast.makeText(MobileGrid.this, errorMessage, Toast.LENGTH_LONG).show();
            }

        };
        filter = new IntentFilter("com.example.android.bluetoothadvertisements.advertising_failed");
        this.registerReceiver(advertisingFailureReceiver, filter);


        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
            //init actionbar
            showActionBar(m_bActionbarEnable);
        }

        // re-connect button
        recconectBtn = (FloatingActionButton) findViewById(R.id.fab);
        recconectBtn.setVisibility(View.GONE);
        handler_reconnect = new Handler();
        recconectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sdmHandler.reconnectLastConnected(true, MobileGrid.this);
            }
        });

        initApp();

        CheckToShowRebrandingBuildMessage();

        animateCollapseToolbar(toolbar);

        gLogger.putt("MobileGrid.onCreate END\n");
        Log.d("CIHMobileGrid", "StartingMGASDM.MobileGrid.create end");
    }
}
