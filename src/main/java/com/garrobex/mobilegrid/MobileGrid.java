package com.garrobex.mobilegrid;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.utils.GridLogger;
import com.garrobex.mobilegrid.utils.GridLoggerSinglton;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.ScannerCommonParams;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Messenger;
import android.view.Menu;
import java.util.Timer;
import java.util.TimerTask;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.Toast;
import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.ViewGroup;
import androidx.core.view.GravityCompat;
import android.bluetooth.le.AdvertiseCallback;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.utilssio.UtilsSDM;
import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CheckBox;
import androidx.appcompat.app.ActionBarDrawerToggle;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.garrobex.mobilegrid.settings.CloudPreferenceActivity;
import com.garrobex.serialdevicemanager.settings.DataFilterSettingsActivitySDM;
import com.garrobex.serialdevicemanager.settings.ScanModificationSettingsActivitySDM;
import android.nfc.NfcAdapter;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.garrobex.scanners.ScannerHandler;
import java.util.Arrays;
import android.graphics.Canvas;
import android.os.SystemClock;
import com.google.zxing.integration.android.IntentResult;
import com.garrobex.mobilegrid.mgap.BaseAction;
import com.garrobex.mobilegrid.mgap.DbGetRowAction;
import com.garrobex.mobilegrid.mgap.DbGetValueAction;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;
import androidx.appcompat.app.ActionBar;
import com.garrobex.serialdevicemanager.devicemanager.BuiltInScannerSettings;
import java.io.File;
import java.sql.Timestamp;
import java.text.ParseException;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.io.UnsupportedEncodingException;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.DatePicker;
import java.net.NetworkInterface;
import java.util.Collections;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.DatabaseUtils;
import android.net.wifi.WifiInfo;
import android.provider.MediaStore;
import android.util.JsonReader;
import com.garrobex.mobilegrid.utils.MD5;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringReader;
import android.location.LocationProvider;
import android.os.Environment;
import android.view.SurfaceView;
import java.io.FilenameFilter;
import android.graphics.drawable.Drawable;
import com.garrobex.mobilegrid.ble.AdvertiserService;
import com.garrobex.mobilegrid.settings.MainPreferenceActivity;
import android.app.DatePickerDialog;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.ViewConfiguration;
import java.util.GregorianCalendar;

/**
 * Main activity of the app. It receives location updates, camera picture results, navigation
 * drawer selections, and the callbacks from the permission check and the file move, so one
 * instance handles all of these events.
 */

/**
 * Main activity of the app. It connects serial scanner devices through the device manager, posts
 * their data into grids, and runs the MGAP engine's commands on the UI thread through the handler
 * built in the constructor.
 */

/**
 * Main grid activity. It holds up to three grids: m_Grid is the one on screen, and m_Grid1 and
 * m_Grid2 are addressed by slot numbers 0 and 1. It also runs uploads, item lookup and the
 * attendee database.
 */

/**
 * Activity that routes the results of every sub-activity it starts back into the grid, the MGAP
 * engine, the item database and the registration state. Many helper screens are opened while the
 * MGAP engine is locked, so most result branches end by unlocking it.
 */


//-----------------------------------------------------------------------
// Main MGA activity
//-----------------------------------------------------------------------
///////////////////////////////////////////////////////////////////////////////////////////////
@SuppressWarnings("deprecation")
public class MobileGrid extends RootActivity
	implements LocationListener,
	Camera.PictureCallback,
	NavigationView.OnNavigationItemSelectedListener,
	CheckPermissions.iCheckPermission,
	MoveFiles.iMoveFiles
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static final String TAG = "CIHMobileGrid";
	public static final String APPNAME = "MobileGrid";           //application name
	public static final String PLATFORM = "Android";           //OS platform of the app

	public static final boolean AMAZON_BUILD = false;


	public static Logger gLogger = LoggerSinglton.getInstance();
	public static GridLogger gridLogger = GridLoggerSinglton.getInstance();
	public static final String[] ATTENDEE_TITLE = {"Attendee info", "Animal info"};
	public static final int ATTENDEE_INFO_MODE = 0;

	public static String MGPREFS = "MG-prefs";    //string for shared prefs of MG

	public static String VER_INFO = "";
	public static String VER = "";
	public static String SDM_VER = "";

	public static final String MGAP_VERSION = "1";
	public static final String[] CIH_INVENTORY_TYPE = new String[]{"", "receive product", "use product", "physical inventory"};

	public static final String TOAST = "toast";        //key of the toast text in messages
	public static final String ISL_XML_RPC = "https://grid-service.example/upload_scanlist.php";
	public static final String ISL_DOMAIN = "grid-service.example";
	public static final String ISL_LOGO = "http://grid-service.example/logo.php";
	public static final String ISL_APP_UPDATE = "https://grid-service.example/update/update.php";
	public static final String SIO_XML_RPC = "http://devices-vendor.example/xml_rpc_server.php";
	public static final String SIO_DOMAIN = "devices-vendor.example";


	public static final String BT_MESSAGE_DATA = "com.garrobex.mobilegrid.bt_message_data";

	public static final int ACTIVITY_SET_RINGTONE = 31;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_POST_ROW = 5;
	public static final int MESSAGE_POST_DATA = 6;
	public static final int MESSAGE_POST_KEY = 7;
	public static final int MESSAGE_SHOW = 8;
	public static final int MESSAGE_IMAGE_TAKE = 9;
	public static final int MESSAGE_SIGNATURE_CAPTURE = 10;        //show signature_capture dialog
	public static final int MESSAGE_GIH_SET_COLUMNS = 11;
	public static final int MESSAGE_TOAST = 12;
	public static final int MESSAGE_DOWNLOAD = 14;
	public static final int MESSAGE_PROMPT_NUM = 15;
	public static final int MESSAGE_POST_LOCATION = 16;
	public static final int MESSAGE_SNACK = 17;
	public static final int MESSAGE_MGAP_FINISH = 18;
	public static final int MESSAGE_START_UPLOAD_ENGINE = 19;
	public static final int MESSAGE_PLAY_SOUND = 20;
	public static final int MESSAGE_PLAY_VIDEO = 21;
	public static final int MESSAGE_SHOW_IMAGE = 22;
	public static final int MESSAGE_GRID_EDIT = 23;
	public static final int MESSAGE_SET_TEXT_ATTR = 24;
	public static final int MESSAGE_SET_CID = 25;
	public static final int MESSAGE_GOTOCELL = 26;
	public static final int MESSAGE_ISL_UPLOAD = 27;
	public static final int MESSAGE_MGAP_EVENT_TIME = 28;
	public static final int MESSAGE_MGAP_EVENT_TIME_START = 29;
	public static final int MESSAGE_MGAP_EVENT_TIME_STOP = 30;
	public static final int MESSAGE_POST_GPS_TIME = 31;
	public static final int MESSAGE_SHOW_NEAREST = 32;        //show location activity
	public static final int MESSAGE_GET_CELL = 33;
	public static final int MESSAGE_SET_CELL = 34;
	public static final int MESSAGE_BRING_FOREGROUND = 35;    //show activity in foreground
	public static final int MESSAGE_UPLOAD_GRID = 36;        // start Upload Grid Engine
	public static final int MESSAGE_NEW_QTY = 37;
	public static final int MESSAGE_ASSIGN_PROFILE = 38;
	public static final int MESSAGE_PROMPT_CHOICE = 39;
	public static final int MESSAGE_PROMPT_DATE = 40;
	public static final int MESSAGE_BATCH = 41;
	public static final int MESSAGE_GIH_SET_FONT = 42;
	public static final int MESSAGE_SEND_EVENT = 43;
	public static final int MESSAGE_CANCEL_EVENT = 44;
	public static final int MESSAGE_CANCEL_ORDER = 45;
	public static final int MESSAGE_GRID_EDIT_FINISH = 46;
	public static final int MESSAGE_POST_DISTANCE = 47;
	public static final int MESSAGE_GIH_FIND_VALUE = 48;
	public static final int MESSAGE_GIH_TIME_CLOCK1 = 49;
	public static final int MESSAGE_GIH_TIME_CLOCK1_RESULT = 50;
	public static final int MESSAGE_GIH_NEW_ORDER = 51;
	public static final int MESSAGE_GIH_HIDE_ROW = 52;
	public static final int MESSAGE_GIH_DELETE_ROW = 53;
	public static final int MESSAGE_CONNECT = 54;
	public static final int MESSAGE_PROMPT_TEXT_BUTTON3 = 55;
	public static final int MESSAGE_LOAD_PREF = 56;
	public static final int MESSAGE_GIH_SET_PREFIX = 57;
	public static final int MESSAGE_GIH_LOAD_DB = 58;
	public static final int MESSAGE_GIH_MERGE_ROW = 59;
	public static final int MESSAGE_GIH_SWITCH = 60;
	public static final int MESSAGE_SHOW_PROGRESS_DIALOG = 61;
	public static final int MESSAGE_PROMPT_SCSPO_SAVE = 62;
	public static final int MESSAGE_ISL_SETTINGS = 63;
	public static final int MESSAGE_TRIGGER_SCAN = 64;
	public static final int MESSAGE_CLEAR_SCANS = 65;
	public static final int MESSAGE_WRITE_USER_DATA = 66;
	public static final int MESSAGE_HIDE_PROGRESS_DIALOG = 67;
	public static final int MESSAGE_VIBRATE = 68;
	public static final int MESSAGE_GRID_KEY_DOWN_POPUP = 69;
	public static final int MESSAGE_GIH_SET_PARAM = 70;
	public static final int MESSAGE_UPLOAD_DATABASE_AND_GRID = 71;
	public static final int MESSAGE_ISL_APP_UPDATE_INFO = 72;
	public static final int MESSAGE_PROMPT_SCALE_VALUE = 73;
	public static final int MESSAGE_PROMPT_WITH_FILTER_CHOICE = 74;
	public static final int MESSAGE_PROMPT_COLORED_DIALOG = 75;
	public static final int MESSAGE_START_UPLOAD_TIMER_AGAIN = 76;
	public static final int MESSAGE_SEND_SMS = 77;    // send SMS
	public static final int MESSAGE_SELECT_DATE = 78;

	public static final String INTENT_ACTION_ALARM = "intent_myaction_alarm";

	public static final String DEVICE_NAME = "device_name";
	public static final String BTRC_MESSAGE_DATA = "com.garrobex.mobilegrid.btrc_message_data";
	static final int MSG_TYPE_DEBUG = 3312;
	static final int MSG_TYPE_DATA = 3313;
	static final int MSG_TYPE_DIALOG_RECONNECT_BT = 3314;
	static final int MSG_TYPE_BT_RECONNECT = 3315;
	public static final int MSG_ATTENDEE_NEW_RECORD = 3316;
	// Registration code
	public static final int REGTYPE_NOTREGISTERED = 0;
	public static final int REGTYPE_COMMON = 1;
	public static final int REGTYPE_POWER = 2;

	public static final int API_CMD_IRUNT_GET_STATUS = 100;
	public static final int API_CMD_IRUNT_SET_LED = 101;

	public static final String MGA_PERMISSION_API = "com.garrobex.mobilegrid.permission.API";
	public static final String SM_SCAN = "com.garrobex.mobilegrid.SCAN";
	public static final String SM_BCAST_API = "com.garrobex.mobilegrid.action.API";
	public static final String SM_BCAST_SETTIME = "com.garrobex.mobilegrid.SETTIME";
	public static final String SM_BCAST_APP_STATE_QUERY = "com.garrobex.mobilelist.action.STATEQUERY";
	public static final String SM_BCAST_APP_STATE_REPLY = "com.garrobex.mobilelist.action.STATEREPLY";
	public static final String SM_BCAST_APP_EXIT_QUERY = "com.garrobex.mobilelist.action.EXITQUERY";
	public static final String API_PARAM_CMD = "com.garrobex.mobilegrid.API.cmd";
	public static final String API_PARAM_CMD_IRUNT_SET_LED = "com.garrobex.mobilegrid.API.iRunt.set_led.data";

	public static final String SM_BCAST_MOTO_API = "TC55-barcode-scan";
	private static final String SM_BCAST_NFC_SCAN = "com.garrobex.nfccontact.action.SCAN";
	public static final String ACTION_IME_BROADCAST_SEND_KEY = "com.garrobex.serialmagickeys.action.IME_BROADCAST_SEND_KEY";
	private static final String ACTION_IME_BROADCAST_HOTKEY = "com.garrobex.serialmagickeys.action.HOTKEY";

	public static final int REQUEST_BARCODE_SCAN = 0xC0DE;
	private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
	public static final int REQUEST_ENABLE_BT = 2;

	private static final int REQUEST_SEND_MANUAL_MESSAGE = 4;
	// ScanList constants
	public static final int REQUEST_SET_OPTIONS = 5;
	public static final int REQUEST_ISL_DOWNLOAD_LOGO = 6;
	public static final int REQUEST_ISL_UPLOAD = 7;
	public static final int REQUEST_SETTING_CLOUD = 8;
	// OIH constants
	public static final int REQUEST_SET_OIH_OPTIONS = 9;
	public static final int REQUEST_OIH_UPDATE_DATABASE = 10;
	public static final int REQUEST_SETTING_GRID = 11;
	private static final int REQUEST_SHOW_ITEM_INFO = 12;

	private static final int REQUEST_FIND_ITEM = 14;
	private static final int REQUEST_REGISTRATION = 15;
	private static final int REQUEST_RVW = 16;
	private static final int REQUEST_EXTRAS_OPTIONS = 17;
	private static final int REQUEST_GRID_MANAGER = 18;
	public static final int REQUEST_MGAP_MANAGER = 19;
	public static final int REQUEST_MGAP_DOWNLOAD_MANAGER = 20;
	public static final int REQUEST_MGAP_EVENT_MANAGER = 21;
	//Other Intents
	public static final int REQUEST_CAMERA_VIEW = 22;
	public static final int REQUEST_OIH_MANAGE_DATABASE = 23;
	public static final int REQUEST_SIGNATURE_VIEW = 24;
	public static final int REQUEST_SET_TICKET_OPTIONS = 26;
	public static final int REQUEST_SHOW_ITEMINFO = 27;
	public static final int REQUEST_SHOW_TEXT = 28;
	public static final int REQUEST_SHOW_TEXTFIND = 29;
	public static final int REQUEST_SHOW_MESSAGE = 30;
	public static final int REQUEST_SETTING_TRIGGER = 32;
	public static final int REQUEST_ISL_UPLOAD_FILE = 33;            // ISL upload file request code
	public static final int REQUEST_AUDIT_OR_ADD_MODE = 34;
	public static final int REQUEST_SHOW_NEARBY = 35;
	public static final int REQUEST_SHOW_FORM_VIEW = 36;
	public static final int REQUEST_SHOW_DB_RECORD = 37;
	public static final int REQUEST_PROMPT_DB_RECORD = 38;
	public static final int REQUEST_SHOW_IMAGE = 39;
	public static final int REQUEST_PROMPT_SCSPO_LOGIN = 40;
	public static final int REQUEST_WIZARD = 41;
	protected static final int REQUEST_DOWNLOAD_APK = 42;
	public static final int REQUEST_PROMPT_LIFEVEST = 43;
	private static final int REQUEST_SPLASH = 44;
	public static final int REQUEST_WRITE_TAG = 45;
	public static final int REQUEST_WRITE_USERDATA = 46;
	public static final int REQUEST_AUTO_COMPLETE_DB_COLUMN = 47;
	public static final int REQUEST_PROMPT_CONTAINER_TAG = 48;
	public static final int REQUEST_lOCK_TAG = 49;
	public static final int REQUEST_SHOW_SCALE_VALUE = 49;
	public static final int REQUEST_SETTING_DATA_FILTER = 50;
	public static final int REQUEST_TAG_FILTERS = 51;
	public static final int REQUEST_COLORED_ACTIVITY = 52;
	public static final int REQUEST_ISL_UPLOAD_LOG = 53;
	public static final int REQUEST_UNKNOWN_APP_SOURCES = 54;


	private static final long MIN_1_MS = 60 * 1000;
	private static final long DAY_1_MS = MIN_1_MS * 60 * 24;
	private static final long WEEK_1_MS = DAY_1_MS * 7;
	private static final long WEEK_2_MS = DAY_1_MS * 14;
	private static final long WEEK_4_MS = DAY_1_MS * 28;
	private static final long MONTH_2_MS = DAY_1_MS * 28 * 2;
	private static final long MONTH_3_MS = DAY_1_MS * 28 * 3;
	private static final boolean D = true;

	private static final int STATUS_NOTIFICATION_ID = 1;

	private static int[] MD5_COMMON = {
			0, 0, 0, 0
	};
	private static int[] MD5_POWER = {
			0, 0, 0, 0
	};

	public static int m_iDefaultFontSize = 17;
	static final int DIALOG_RFID_SEARCH_DIALOG = 41;
	static final int DIALOG_PROGRESS = 42;
	static final int DIALOG_PROGRESS_DIALOG = 43;
	static final int DIALOG_PROGRESS_WAIT_TAG = 44;

	public static Date UPDATE_DATE = null;

	public static PowerManager m_PowerManager = null;
	////////////////////////////////////////////////////////////////////////////////////////////////
	static String m_strDeviceID = "";
	static String m_strRegKey = "";
	static String m_strProgressMessage = "";
	public static boolean bNFCPresent = false;
	public static boolean m_bCameraPresent = false;

	public static MobileGrid m_MobileGrid = null;    // to have reference to MobileGrid activity

	public static int mBuildInReader = 0;

	View LinearLayoutGrid;
	List<String> ListTagPatterns;
	///////////////////////////////////////////////////////////////////////////////////////////////
	Bundle savedInstanceStateLocal;

	///////////////////////////////////////////////////////////////////////////////////////////////
	Toolbar toolbar;
	DrawerLayout drawer;
	NavigationView navigationView;
	TextView mTitle;
	TextView mGridName = null;
	public FloatingActionButton recconectBtn = null;
	MaterialAlertDialogBuilder sdalertDialog;
	Spinner spNavigationSettingMode;
	ProgressDialog ProgressInit;
	ProgressDialog ProgressConnBT;
	public SDM sdm;
	int i = 2;
	UUID m_UUID = UUID.randomUUID();
	ScannerCommonParams mCommonScanParams;
	SearchableList<SioDevice> mActiveDevices;
	SearchableList<SioDevice> mConnectedDevices;
	SearchableList<SioDevice> reconnectList;
	iSdmHandler sdmHandler;
	TextView tvTitleBT;
	InAppReview rateApp;
	Handler handler_reconnect;
	ReceiverTimerUpload reciverTimerUpload;
	private BroadcastReceiver advertisingFailureReceiver;
	MobileGridApp app;
	CheckPermissions mCheckPermissions;
	SurfaceTexture dummyTexture;
	AlarmManager am;

	private MGListContainer m_GridContainer;

	ImageButton m_ScreenLockBtn = null;
	ImageButton m_GridSwitchBtn = null;
	FloatingActionButtonCustom m_fabButton = null;
	SQLiteHelper sqlHelper = null;
	SQLiteHelper sqlHelperTicket = null;
	SQLiteHelper sqlHelperDevices = null;

	AlertDialog alertDialog;
	List<ISLFile> islFiles = null;
	ISLFile m_islFile = null;
	MediaPlayer mMediaPlayer = null;
	Camera m_camera = null;

	iScanListSettingsEngine m_IslSettingsEngine = null;
	public MgapEngine m_MgapEngine = null;
	GridUploadEngine m_GridEngine = null;                    //link for upload grid to the iScanlist
	BroadcastReceiver m_bcastReceiver = null;

	NotificationManager mNotificationManager = null;
	private ActivityManager m_activityManager = null;
	private PendingIntent pendingAlarmIntent = null;
	private AlarmManager alarmManager = null;

	PendingIntent pIntent1;
	PackageManager packageManager;
	StorageHeader m_storageHeader = null;
	String[] dbHeader = null;
	String[] dbGridHeader = null;
	String strItemDescription = "";

	int iDescription = -1;
	int iCheckin = -1;
	int iUPC = -1;

	String m_strScanColumnNumber;
	boolean m_bClearDataFilterOnUpload;
	boolean bManualStart;
	HashMap<String, String> triggerKeyMap;
	MaterialAlertDialogBuilder warningDialog;
    Boolean m_bTicketDownloadOnLogin;
    boolean bTrigger2Hex;
    boolean bTrigger3Hex;
    boolean bTrigger4Hex;
    boolean m_bRemoveGrids;
    /**
     * Stored as a long next to its string form m_strRemovePeriod; the two are separate fields, so
     * each must be kept in step when the other changes.
     */
    long m_lRemovePeriod;

    Context mContext;
    Menu mgMenu;

    ProgressDialog m_ProgressDlg;
    Boolean m_bManualConnect;

    TimerTask taskStatusUpdate;
    Timer timerStatusUpdate;

    TimerTask taskOihDbAutoUpdate;
    Timer timerOihDbAutoUpdate;

    HIDPacket m_hidPacket;

    private LocationManager m_locationManager;
    /**
     * Public so other classes can read the most recent fix; it may be null before the first
     * location update arrives.
     */
    public Location m_lastLocation;
    private Location m_prevLocation;
    private float m_distance;
    double m_LastAltitude;

    boolean bShowConnectActivity;

    boolean bAdvertiseEnabled;

    private boolean advertise_enable;
    private String m_strAdvertiseValue;
    boolean bStart;
    boolean hasBLE;

    Timer m_timerDebug;
    TimerTask m_taskDebug;

	private KeyReceiverR1102 keyReceiverR1102;
	private Handler mHandlerFocus;
	private BroadcastReceiver SEUICBuiltinScannerKeyReceiver;
	private Runnable runTakePhoto;
	private Runnable runUploading;
	private Runnable runProgressDialog;

    /**
     * Final fields must be assigned exactly once during construction, and that includes this
     * handler, the public handler and mMessenger.
     */
    final Handler handler_timer;

    boolean isMultipleAdvertisementSupported;

    boolean bProcVibrate;

    int iTagFilterPattern;

    boolean bShowConstantModeIcon;

    boolean bDoWhilePressed;
    boolean bInit;

	public final Handler handler;
	public final Messenger mMessenger;
	Messenger mNFCService;

    TimerTask taskShowSingleRead;
    Timer timerShowSingleRead;

	int cntKeyLong;
    TimerTask taskCustomKeyLongPress;
    Timer timerCustomKeyLongPress;

    boolean bShortPressBuiltIn;
	
	/**
	 * Index 1 ("HEX") is the default NFC data posting format used below, so the order of this list
	 * matters to that default.
	 */
	public static final String[] DATA_POSTING_FORMAT_LIST = {"OFF", "HEX", "ASCII", "DEC", "DEC BYTEWISE", "Gen-Probe1", "RFID Journal 2013"};

	/**
	 * Index 1 ("1 week") is the default remove period used below, so reordering this list changes
	 * that default.
	 */
	public static final String[] REMOVE_PERIOD_LIST = {
		"1 day",
		"1 week",
		"2 weeks",
		"1 month",
		"2 months",
		"3 months",
		"upload",
		"1 min"
	};

	private GridMagic m_Grid1 = null, m_Grid2 = null;

	int m_iLastUploadedRow = 0;
	int m_iGridSlot = 0;
	int m_iIslFilePos = 0;
	
	long scans = 0;
	long m_lastignoretime = 0;
	String latestScan = "";
	String latestCommand = "";
	
	String m_strScannerFW = "";
	String m_strScannerToken = "";
	String m_strLastProdNo = "1";
	
	String isl_prefix = "";
	
	int m_iSeqNum = 0;
	
	Calendar m_Cal = null;
	
	MaterialAlertDialogBuilder alertDlg = null;
	MaterialAlertDialogBuilder builder = null;
	
	Boolean expectedBtDisconnect = false;
	
	String m_strScannerSN = "Unknown";
	
	Boolean 
		waitingForWakeupResponse = false,
		waitingForTAGResponse = false,
		waitingForBluetooth = false,
		grid_update_pending = false,
		isl_upload_pending = false,
		grid_column_autosize = true,
		applyOIHOption = true,
		bSaveItem = true,
		bBounded = false,
		bOptionsOpened = false,
		splash_logo = false,
		install_shortcut = true,
		install_shortcutOld = true,
		bMgapTimerEnabled = false,
		m_bUseGlobalGrid = false,
		m_bUploadNewRows = false,
		m_bEachUploadOneSession = false,
		m_bClearOnUpload = true,
		m_bEnableClearOnUpload = false,
		m_bEnablePostEachScan = false,
		m_bAllowCihInventoryType = false,
		m_bScreenLock = false,
		m_bUploadWholeGrid = true,
		m_bRegistered = false;


	boolean 
		m_bActive = false, 
		m_bUseApi = false, 
		m_bKeepScreen = false, 
		m_bShowIdleImage = false, 
		m_bActionbarEnable = true,
		m_bMgapStartStop = false,
		bReleaseResource = false;
	

	/**
	 * Holds the last network state seen; it starts as UNKNOWN until the first report arrives.
	 */
	NetworkInfo.State iNetworkState = NetworkInfo.State.UNKNOWN;
	private BluetoothAdapter m_BtAdapter = null;
	
	GridMagic m_Grid = null;

	int 
		m_iTextSize = 17, 
		m_iScanningTime = 4, 
		m_iIntervalTime = 4, 
		m_iAutouploadRows = 0, 
		m_iAutouploadTimer = 0,
		iCurrentTimerUploadGrid = 0,
		m_iLastConnectionDate = 0;
	
	String
		strItemDBFile = "", 
		strUPCField = "", 
		strItemIdField =  "", 
		strDescField = "",
		strTicketDBFile = "", 
		strTicketUPCField = "", 
		strTicketNameField = "",
		strTicketAutoUpdateTime =  "",
		strCheckingField = "", 
		strImageField = "",
		strDuplicatedSound = "", 
		strCheckinSound = "", 
		strNotFoundSound = "",
		strUploadMode = "",
		m_strNfcFormat = "",
		m_strNfcDataFormat = DATA_POSTING_FORMAT_LIST[1],
		m_strScanfobNfcMode = "",
		strCustomerId = "",
		strTriggerCam = "", strTriggerCMode = "", strTriggerScan1 = "",
		strTriggerScan2 = "", strTriggerScanType1 = "", strTriggerScanType2 = "",
		strTrigger2 = "", strTrigger3 = "", strTrigger4 = "", strCommand1 = "",
		strCommand2 = "", strCommand3 = "",
		m_strRemovePeriod = REMOVE_PERIOD_LIST[1],
		m_strGridGroupId = "",
		m_strBlueSnapDeviceType = "";

	Boolean 
		connect_on_launch = false, 
		lock_icon = false, 
		bEnableOIH = false, 
		bEnableTicket = false,
		bTicketShowAllColumns = false, 
		bAuditOrAddMode = false, 
		bQtyPrompt = true, 
		bIncludeLocation = false, 
		bIncludeTimestamp = false,
		m_bUseMgap = false;

	boolean isWaitingMGAPExecutedToUploadGrid = false;

	Boolean
		m_bLocationSeek = false,
		m_bLocationSeekEnable = true,
		m_bPostEachScan = false;

	public Boolean logging_on = true;

	Boolean check_for_NFC = true;
	boolean bDataFromNFCGears = true;
	Boolean launch_on_reboot = false;

	Boolean m_bOIHAutoUpdate = false;
	Boolean m_bTicketAutoUpdate = false;
	
	long logging_size = 4096;

	/**
	 * Set by other code. releaseResource() clears it once it has been checked.
	 */
	public boolean		bNeedToShect1862;	// ask to turn constant read off on U1862 devices before exit

    /**
     * -1 means no orientation has been chosen yet, and it stays so unless the preference is
     * stored.
     */
    int m_iScreenOrientation = -1;  // use SCREEN_ORIENTATION_ values here

    /**
     * This is static, so the last loaded value is shared by every instance.
     */
    static Boolean m_bRfidConstantRead = false;

    private static final int GET_DATABASE_RESULT = 10;
    private static final int SHOW_RVW_RESULT = 16;
    private static final int WIZARD_RESULT = 41;

    int bluetoothRequestCode = 2;


    /**
     * All wiring happens here rather than in onCreate: the receiver, the runnables and the message
     * handler are created once per instance. mMessenger is created last because it wraps the
     * handler and needs it to exist.
     */
    public MobileGrid() {
		m_bTicketDownloadOnLogin = false;
		bTrigger2Hex = false;
		bTrigger3Hex = false;
		bTrigger4Hex = false;
		m_bRemoveGrids = false;
		m_lRemovePeriod = 0L;
		mContext = null;
		mgMenu = null;
		m_ProgressDlg = null;
		m_bManualConnect = false;
		taskStatusUpdate = null;
		timerStatusUpdate = null;
		taskOihDbAutoUpdate = null;
		timerOihDbAutoUpdate = null;
		m_hidPacket = new HIDPacket();
		m_locationManager = null;
		m_lastLocation = null;
		m_prevLocation = null;
		m_distance = 0.0F;
		m_LastAltitude = 0.0;
		bShowConnectActivity = false;
		bAdvertiseEnabled = false;
		advertise_enable = false;
		m_strAdvertiseValue = "";
		bStart = false;
		bNeedToShect1862 = true;
		hasBLE = false;
		m_timerDebug = null;
		m_taskDebug = null;
		handler_timer = new Handler();
		isMultipleAdvertisementSupported = false;
		bProcVibrate = false;
		iTagFilterPattern = 0;
		bShowConstantModeIcon = false;
		bDoWhilePressed = false;
		bInit = false;
		keyReceiverR1102 = null;
		mHandlerFocus = new Handler();

		// wakes the app up when the built-in scanner key is pressed while inactive
		SEUICBuiltinScannerKeyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!m_bActive) {
					Log.d("MGA SEUICBuilt", "wakeup");
					wakeUpSleep();
				}
			}
		};
	
	    // Takes a picture without a visible preview. The camera needs a preview surface and a
	    // started preview before takePicture, which is why a throwaway SurfaceTexture is attached
	    // first.
	    runTakePhoto = new Runnable() {
	        @Override
	        public void run() {
	        	gLogger.putt("runTakePhoto.run\n");

	            // dummy texture for the camera preview
	            dummyTexture = new SurfaceTexture(0);
	            try {
	            	m_camera.setPreviewTexture(dummyTexture);
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            m_camera.startPreview();

	            gLogger.putt("try to take picture\n");
	       
	            // Asks for a collection before the capture so the picture buffers have room. The
	            // callback target is this activity, as a Camera.PictureCallback.
	            System.gc();
	            m_camera.takePicture(null, null, MobileGrid.this);
	        }
	    };

	    // Starts a grid upload only when none is running, so repeated start requests never start a
	    // second upload session on top of the first.
	    runUploading = new Runnable() {
	        @Override
	        public void run() {
	        	gLogger.putt("runUploading.run\n");
	        	
	        	if (m_GridEngine.isWorking()){
	            	gLogger.putt("uploading engine already running\n");
	        	} else {
	        		// The cloud login and password are decrypted at the moment of each upload. The
	        		// scanner serial number and sequence number travel with the upload.
	        		m_GridEngine.doStartUploading(
						mContext, 
						CloudPreferenceFragment.getDecryptedUserLogin(MobileGrid.this), 
						CloudPreferenceFragment.getDecryptedUserPW(MobileGrid.this), 
						m_strScannerSN, 
						m_iSeqNum
					);
	        	}
	        }
	    };  

	    runProgressDialog = new Runnable() {
	        @Override
	        public void run() {
	        	gLogger.putt("runProgressDialog.run\n");
	        	showDialog(DIALOG_PROGRESS);
	        }
	    };  


	    // Central message loop. Many cases serve a command from the MGAP engine and end with
	    // m_MgapEngine.unlock(), which lets the engine go on. Any new path through such a case
	    // must also reach unlock, or the engine stays blocked.
	    handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

		        switch (msg.what) {
		        
	            case 103: {
	            	// send raw data to the scanner
	            	gLogger.putt("MSG_SEND_DATA\n");
	            	
	                // The device doSendCommand(0, ...) writes to. A missing device or missing
	                // payload skips the send but still unlocks the engine.
	                SioDevice device = mConnectedDevices.size() > 0 ? mConnectedDevices.get(0) : null;
	                
	                if (device != null && msg.obj != null){
	                	int iDataPacketDest = msg.arg1;
	                	// State 3 is the connected state; this matches the connection status
	                	// switch further down. Any other state only logs and drops the command.
	                	if (device.getDeviceState() != 3){
	                		gLogger.putt("Scanner %d not connected. command ignored\n", iDataPacketDest);
	                	} else {
	    	            	// The payload is cloned so the sender can reuse its array after
	    	            	// posting. The 100 ms sleep spaces consecutive commands, but it also
	    	            	// blocks the handler thread for that time.
	    	            	byte[] dataPacket = ((byte[]) msg.obj).clone();
	    	            	doSendCommand(0, dataPacket);
	    	            	try {
	    	            		Thread.sleep(100);
	    					} catch (InterruptedException e) {
	    						e.printStackTrace();
	    					}
	                	}
	                }
	            
	            	m_MgapEngine.unlock();
	            	break;
	            }
	            
		        case 109: {
	                gLogger.putt("Handler.HandleMessage: MSG_GET_SN_RESP\n");

	    		    String strAddr = msg.getData().getString("address");
	                m_strScannerSN = (String) msg.obj;
	                gLogger.putt("scanner SN [%s]: %s\n", strAddr,  m_strScannerSN);
		        	break;
		        }
		        	
		        case 119: {
	                gLogger.putt("Handler.HandleMessage: MSG_GET_TOKEN_RESP\n");

	    		    String strAddr = msg.getData().getString("address");
	                m_strScannerToken = (String) msg.obj;
	                gLogger.putt("scanner token[%s]: %s\n", strAddr, m_strScannerToken);
		        	break;
		        }

		        case 123:
		        	gLogger.putt("MESSAGE_BAD_DATA_FORMAT\n");
					showNotification();
					break;
		        	
		        case 125: {
				    Bundle data = msg.getData();
				    data.getString("address");
	            	int level = data.getInt("level");
	            	gLogger.putt("SioCommands.MSG_GET_BAT_LVL_RESP: %d\n", level);
	            	
	    			// notify the battery level of the connected devices
	    			String strBattLvl = "Battery:\n";
	    			// Only devices that report a non-negative level are listed. With no such
	    			// device, the notification shows just "Battery:".
	    			for (int i = 0; i < mConnectedDevices.size(); i++){
	        			SioDevice sioDevice = mConnectedDevices.get(i);
	        			
	        			int iDeviceBattLvl = sioDevice.getLastBattLevel();
	        			
	        			if (iDeviceBattLvl >= 0){
		        			strBattLvl = strBattLvl + String.format(
		        					"%s %d%%\n",
		       						sioDevice.getDeviceName(),
		       						iDeviceBattLvl 
		       					);
	        			}
	        		}	                   
		            updateStatusNotification(
		            	R.drawable.icon_status,
		            	getString(R.string.app_name),
		            	strBattLvl,
		                System.currentTimeMillis()
	                );
		            break;
		        }
		        	
		        case 129: {
		        	int iError = msg.arg1;
		        	gLogger.putt("SioCommands.MSG_WRITE_USERDATA_RESP: %d\n", iError);
		        	hideProgressDialog(DIALOG_PROGRESS_WAIT_TAG);
		        	m_MgapEngine.unlock();
		        	break;
		        }
		        
		        case 150: {
		        	int iStatus = msg.arg1;
		        	gLogger.putt("SioCommands.MSG_LOCK_TAG_RESP: %d\n", iStatus);
		        	hideProgressDialog(DIALOG_PROGRESS_WAIT_TAG);
		        	m_MgapEngine.unlock();
		        	break;
		        }
		        
		        case 173: {
		        	// data from the built-in scanner
		        	Bundle data = msg.getData();
		        	String strAddr = data.getString("address");
		        	data.getInt("type");
		        	byte[] byteArray = data.getByteArray("data");
		        	// A missing text payload is logged and dropped, so no empty scan is posted for
		        	// built-in scanner data.
		        	if (msg.obj == null) {
		        		gLogger.putt("MSG_RECEIVE_BUILT_IN_SCANNER_DATA no data!!!\n");
		        	} else {
		        		doMsgPost(m_iGridSlot, strAddr, -1, new String((String) msg.obj), byteArray);
		        	}
		        	break;
		        }
		        
		        case 116:
		        	showRfidSearchDialog((String) msg.obj);
		        	break;
		        	
		        case 117:
		        	hideRfidSearchDialog();
		        	break;
		        	
		        case MSG_TYPE_DEBUG:
		        case MSG_TYPE_DATA:
		        	debug((String) msg.obj);
		        	break;
		        	
		        case MSG_TYPE_BT_RECONNECT: {
		        	Log.e("CIHMobileGrid", "+++ reconnecting BT now");
		        	gLogger.putt("MSG_TYPE_BT_RECONNECT\n");
		        	String strAddr = (String) msg.obj;
		        	connectDisconnect(strAddr, 2);
		        	break;
		        }
		        
		        case MSG_ATTENDEE_NEW_RECORD: {
		        	gLogger.putt("MSG_ATTENDEE_NEW_RECORD\n");
		        	Bundle data = msg.getData();
		        	String[] strItemInfo = data.getStringArray("item_info");
		        	String[] strHeader = sqlHelperTicket.getHeader("mainFTS");
		        	String strUpc = data.getString("UPC");
		        	String strCheckin = data.getString("checkin");
		        	String strName = data.getString("name");
		        	sqlHelperTicket.insertData("mainFTS", strHeader, strItemInfo, true);
		        	sqlHelperTicket.insertData("main", strHeader, strItemInfo, true);
		        	
		        	// A grid is created first if none exists, so the new attendee row always has a
		        	// target. The row written is the one before the current row.
		        	addGridIfNone(0, true, m_strGridGroupId);
		        	int iRow = m_Grid.getCurrentRow() - 1;
		        	gLogger.putt("current row: %d\n", iRow);
		        	
		        	if (bTicketShowAllColumns) {
		        		gLogger.putt("show all columns\n");
		        		// Each item field goes to the grid column whose header matches. Fields
		        		// with no matching header (position -1) are skipped. Grid columns are
		        		// offset by one from header positions, hence col_pos + 1.
		        		for (int i = 0; i < strItemInfo.length; i++) {
		        			int col_pos = m_storageHeader.getColumnPos(strHeader[i]);
		        			if (col_pos != -1) {
		        				m_Grid.setText(iRow, col_pos + 1, strItemInfo[i], true);
		        			}
		        		}
		        	} else {
		        		m_Grid.setText(iRow, 1, strUpc, true);
		        		m_Grid.setText(iRow, 2, strCheckin, true);
		        		m_Grid.setText(iRow, 3, strName, true);
		        	}
		        	m_Grid.addRow();
		        	break;
		        }
		        
		        case MESSAGE_DEVICE_NAME: {
		        	String strDeviceName = msg.getData().getString("device_name");
		        	Toast.makeText(getApplicationContext(), "Connected to " + strDeviceName, Toast.LENGTH_SHORT).show();
		        	break;
		        }

				case MESSAGE_POST_ROW: {
					gLogger.putt("MESSAGE_POST_ROW\n");

					int iSlotId = msg.arg1;
					int iColumn = msg.arg2;

					GridMagic grid;

					// Slot -1 means the current grid, slot 0 the first grid, and any other value
					// the second grid. The same mapping is used in several cases below.
					if (iSlotId == -1) {
						grid = m_Grid;
					} else if (iSlotId == 0) {
						grid = m_Grid1;
					} else {
						grid = m_Grid2;
					}

					// convert Object to String array
					String[] strArr = ((String[]) msg.obj).clone();
					gLogger.putt("post values into slot %d at pos %d\n", iSlotId,
							iColumn);
					gLogger.putt("grid has %d columns\n", m_Grid.getColCount());

					if (iColumn > 0) {
						grid.setCurrentCol(iColumn);
					}

					addRow(iSlotId, iColumn, strArr);

					// shift column
					if (grid.getCurrentCol() + 1 < grid.getColCount()) {
						grid.setCurrentCol(grid.getCurrentCol() + 1);
						
					} else {
						grid.addRow();
					}

					m_MgapEngine.setCurrentColumn(grid.getCurrentCol());
					
					m_MgapEngine.unlock();
					break;
				}
					
				case MESSAGE_POST_DATA: {
	                String scanData = new String((String) msg.obj);
	                boolean bConcatenate = (msg.arg2 == 1);
	                int iDataPacketId = msg.arg1;
	                	
	                gLogger.putt(
	                	"MESSAGE_POST_DATA: %s, concatenate=%d\n", 
						scanData, 
						msg.arg2
					);
	                
					addScan(iDataPacketId, scanData, bConcatenate, false);
					
					m_MgapEngine.unlock();
	                break;
				}
	            
	            case MESSAGE_POST_KEY: {
	            	if (m_MgapEngine.isStopCellEdit() && m_Grid.isInEditMode()){
	            		m_Grid.stopEdit();
	            	}
	            	
	                String scanKeyString = new String((String) msg.obj);
	                int iKeyDataPacketId = msg.arg1;
	                byte keyCode = (byte) scanKeyString.charAt(0);

	                GridMagic post_key_grid;
	                
	    			// The slot mapping is the same as for MESSAGE_POST_ROW: -1 is the current
	    			// grid, 0 the first grid, anything else the second grid.
	    			if ( iKeyDataPacketId == -1 ){
	    				post_key_grid = m_Grid;
	    			} else if (iKeyDataPacketId == 0) {
	    				post_key_grid = m_Grid1;
	    			} else {
	    				post_key_grid = m_Grid2;
	    			}
	                
	    			gLogger.putt("MESSAGE_POST_KEY: %s\n", Byte.toString(keyCode));

	                addGridIfNone(iKeyDataPacketId, true, m_strGridGroupId);
	                
					// check keycode
					KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);
					    
					// The key is matched by comparing the posted byte with the display label of
					// TAB, ENTER or DPAD_DOWN on the built-in keyboard map. Any other key changes
					// no cursor position but still updates the MGAP row and column.
					if(keyCode == keyCharacterMap.getDisplayLabel(KeyEvent.KEYCODE_TAB)){
						if (post_key_grid.getCurrentCol() + 1 < post_key_grid.getColCount()){
							gLogger.putt("move cursor RIGHT\n");
							post_key_grid.setCurrentCol(post_key_grid.getCurrentCol()+1);
						} else {
							gLogger.putt("this is last column - add row\n");
							post_key_grid.addRow();
						}
					} 
					else if(keyCode == keyCharacterMap.getDisplayLabel(KeyEvent.KEYCODE_ENTER)) {
						//move cursor to beginning of next row
						gLogger.putt("move cursor BEGINE of next string\n");

						gLogger.putt("KEYCODE_ENTER: getRowCount=%d m_iAutouploadRows=%d m_iAutouploadTimer=%d\n", post_key_grid.getRowCount(), m_iAutouploadRows, m_iAutouploadTimer);
						// Upload is triggered only when the row count is an exact multiple of
						// m_iAutouploadRows. The integer division drops the remainder. With rows
						// set to 5, a count of 10 gives 10/5*5 = 10 and triggers; a count of 12
						// gives 12/5*5 = 10 and does not. A rows setting of 0 never triggers here.
						if(
							(m_iAutouploadRows > 0 || m_iAutouploadTimer > 0)
							&& 
							m_iAutouploadRows > 0
							&& 
							post_key_grid.getRowCount()/m_iAutouploadRows*m_iAutouploadRows== post_key_grid.getRowCount()
							&&
							m_iAutouploadRows != 0
						){
							gLogger.putt("auto-upload enabled KEYCODE_ENTER: rows=%d\n", m_iAutouploadRows);
							// Message 36 is MESSAGE_UPLOAD_GRID with allow-lock 0 and this key's
							// slot. It is posted before addRow, so the upload is queued while the
							// just-finished row is the last one.
							handler.obtainMessage(MESSAGE_UPLOAD_GRID, 0, iKeyDataPacketId).sendToTarget();						
						}
						
						post_key_grid.addRow();

					} else if(keyCode == keyCharacterMap.getDisplayLabel(KeyEvent.KEYCODE_DPAD_DOWN)) {

						//move cursor to down

						gLogger.putt("KEYCODE_DPAD_DOWN: getRowCount=%d m_iAutouploadRows=%d m_iAutouploadTimer=%d\n", post_key_grid.getRowCount(), m_iAutouploadRows, m_iAutouploadTimer);
						
						if(
							(m_iAutouploadRows > 0 || m_iAutouploadTimer > 0)
							&& 
							m_iAutouploadRows > 0
							&& 
							post_key_grid.getRowCount()/m_iAutouploadRows*m_iAutouploadRows== post_key_grid.getRowCount()
							&&
							m_iAutouploadRows != 0
						){
							gLogger.putt("auto-upload enabled KEYCODE_DPAD_DOWN: rows=%d\n", m_iAutouploadRows);
							handler.obtainMessage(MESSAGE_UPLOAD_GRID, 0, iKeyDataPacketId).sendToTarget();						
						}

						gLogger.putt("move cursor DOWN\n");
	                    // The column is saved before addRow and restored after it, so DOWN keeps
	                    // the cursor in the same column on the new row.
	                    int iCurrentColumn = post_key_grid.getCurrentCol();
						post_key_grid.addRow();
						post_key_grid.setCurrentCol(iCurrentColumn);

					}
					m_MgapEngine.setCurrentRow(post_key_grid.getCurrentRow());
					m_MgapEngine.setCurrentColumn(post_key_grid.getCurrentCol());
					gLogger.putt("MGAP variables updated\n");
					
					m_MgapEngine.unlock();
					// With post-each-scan on, persistence starts after every key post, using the
					// grid's current list name.
					if (m_bPostEachScan){
						((MobileGridApp) getApplication()).startPersistentDataEngine(
								MobileGrid.this, 
								post_key_grid.getCurrentListname()
						);
					}
	                break;
	            }
	            
	            case MESSAGE_SHOW:
	            	gLogger.putt("Message show GIH\n");
	            	showGIH();
	            	break;

	            case MESSAGE_IMAGE_TAKE: {
	                gLogger.putt("Message IMAGE TAKE\n");
	                Bundle data = msg.getData();

	                int iRow = data.getInt("row", -1);
	                int iCol = data.getInt("col", -1);
	                int iWidth = data.getInt("width");
	                int iHeight = data.getInt("height");
	                boolean bAutoTake = data.getBoolean("auto");

                	// A row or column of -1 means the grid's current cell.
                	if (iRow == -1) {
                		iRow = m_Grid.getCurrentRow();
                	}

                	if (iCol == -1) {
                		iCol = m_Grid.getCurrentCol();
                	}

                	String strPictName = data.getString("name_suffix");

                	if (bAutoTake) {
                    	takePhotoAuto(iWidth, iHeight);                    	
                	} else {
                    	takePhoto(strPictName, iWidth, iHeight, iRow, iCol);
                    }
					break;
	            }

	            case MESSAGE_SIGNATURE_CAPTURE: {
	                gLogger.putt("Message SIGNATURE CAPTURE\n");
	                
	                Bundle signature = msg.getData();

	                String strFile = signature.getString("data");
	                String strConfirmation = signature.getString("confirmation");
	                String strPictureFormat = signature.getString("format");
	                boolean bGenerateUniqueFile = signature.getBoolean("generate_unique_file");
	                boolean bUseCachedPicture = signature.getBoolean("use_cached_picture");
	                int iCachedPictureTimeout = signature.getInt("display_cached_picture_timeout");
	                int iSignRow = signature.getInt("row", -1);
	                int iSignCol = signature.getInt("col", -1);
					int iHeightRatio = signature.getInt("height_ratio", -1);

					// A cached picture is reused only when requested and present. The engine is
					// unlocked right away only if no display timeout is set; otherwise unlocking
					// is left to showPicture.
					if (bUseCachedPicture && isPictureCached(strFile + "." + strPictureFormat)){
						gLogger.putt("file is present: %s\n", strFile + "." + strPictureFormat);
						doSetImage(iSignRow, iSignCol, strFile + "." + strPictureFormat);
						if (iCachedPictureTimeout != 0){
							showPicture(MobileGridApp.MEDIA_PIC_TAKEN_PATH + "/" + strFile + "." + strPictureFormat, iCachedPictureTimeout);						
						}else{
							m_MgapEngine.unlock();
						}
					} else {
						takePicture(
							bGenerateUniqueFile, 
	                		strFile, 
	                		strConfirmation, 
	                		strPictureFormat, 
	                		iSignRow, 
	                		iSignCol, 
							iHeightRatio
	                		);	
					}
	                break;
	            }

	            case MESSAGE_GIH_SET_COLUMNS: {
	            	gLogger.putt("Message MESSAGE_GIH_SET_COLUMNS\n");
					Bundle bundleGIH = msg.getData();
					String strCols = new String((String) msg.obj);

					String[] strHiddenColumns = bundleGIH.getStringArray("hidden_columns");
					int iGridSlot = bundleGIH.getInt("grid_slot");
					boolean bUnlock = bundleGIH.getBoolean("allow_lock");

					gihSetColumns(iGridSlot, strCols, strHiddenColumns);
					
					// The engine is unlocked here only when the sender asked for it.
					if (bUnlock){
						m_MgapEngine.unlock();
					}
		            break;
	            }
	            	
	            case MESSAGE_TOAST: {
            		String strMsg = (String) msg.obj;
                    
                    gLogger.putt("toast message: %s\n", strMsg);
                    
                    // A failed manual connect, detected by a message that starts with "Unable to
                    // connect", turns into an alert pointing to Bluetooth settings. The flag is
                    // cleared so only the first failure after a manual connect shows the alert.
                    if (m_bManualConnect && strMsg.indexOf("Unable to connect") == 0){
                		m_bManualConnect = false;
                		
            			String strAlert = String.format("Unable to connect scanner" +
            				"\nPlease check device Bluetooth radio is on." +
            				"\nIf device Bluetooth is on, please tap" +
            				"\n\"Settings\" to go to Settings and pair " +
            				"the scanner."
            			);
            			
                		showAlertBluetooth("Cloud-In-Hand Mobile Grid", strAlert);
                    } else {
                    	Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
                    }
	                break;
	            }

	            case MESSAGE_DOWNLOAD: {
	        		String strISLFile = (String) msg.obj;
	        		gLogger.putt("MESSAGE_DOWNLOAD: %s\n", strISLFile);

	                ISLFile isl_file = new ISLFile();
	                isl_file.setChanges(0);
	                isl_file.setFilename(strISLFile);

	                doGetFile(isl_file);                
	                break;
	            }

	            case MESSAGE_PROMPT_NUM: {
	            	Bundle data = msg.getData();
					String strUpc = data.getString("com.garrobex.mobilegrid.upc");
					String strDesc = data.getString("com.garrobex.mobilegrid.description");
					String strLabel = data.getString("com.garrobex.mobilegrid.label");
					String strLastValue = data.getString("com.garrobex.mobilegrid.lastvalue");
					boolean bUseQty = data.getBoolean("com.garrobex.mobilegrid.useoldvalue");
					boolean bPromptSingleScan = data.getBoolean("com.garrobex.mobilegrid.close_when_diff");
					boolean bProcessPromptInput = data.getBoolean("com.garrobex.mobilegrid.process_scans");
					boolean bPromptQty = data.getBoolean("com.garrobex.mobilegrid.scan_qty");
					boolean bAllowPromptDot = data.getBoolean("com.garrobex.mobilegrid.allow_dot");
					boolean bPostEachScan = data.getBoolean("com.garrobex.mobilegrid.post_each_scan");
					
					if (strDesc == null)
					{
						// With no description given, the header of the current column is used. The
						// index is one less than the column because grid columns start at 1.
						strDesc = m_Grid.getHeaders()[m_Grid.getCurrentCol() - 1];
					}
					
					doShowQuantity(strUpc, strDesc, strLabel, strLastValue, bUseQty, 
							bPromptSingleScan, bProcessPromptInput, bPromptQty, bAllowPromptDot, bPostEachScan, null);
					break;
	            }

	            case MESSAGE_POST_LOCATION: {
	            	String strData = new String((String) msg.obj);
	            	Bundle bundle = msg.getData(); 
	            	int iUseLastKnown = msg.arg1;
	            	int iLocTimeout = bundle.getInt("location_timeout");
	            	int iLocationSlotId = bundle.getInt("grid_slot");
	            	String strPostFormat = bundle.getString("post_format");
					boolean bPostAltitude = (msg.arg2 == 1);
	            	boolean bConcatenate = bundle.getBoolean("concatenate"); 
	            	String strOneParam = bundle.getString("one_param"); 
	            	// A missing one_param is treated as empty, which selects the
	            	// latitude-and-longitude format below.
	            	if (strOneParam == null){
	            		strOneParam = "";
	            	}
	            	
	            	gLogger.putt(
	                	"MESSAGE_POST_LOCATION, use last known: %d, post altitude: %d, location timeout: %d\n", 
	                	iUseLastKnown, 
	                	bPostAltitude ? 1 : 0,
	                	iLocTimeout
	                );

	            	// Altitude mode posts the last stored altitude only when a location exists.
	            	// Otherwise the passed-in text is posted unchanged.
	            	if (bPostAltitude){
	                	if (m_lastLocation != null){
	                		strData = String.format("%f", m_LastAltitude);
	                	}
	            	} else {
	                	if (
	                		iUseLastKnown == 1 
	                		&& 
	                		m_lastLocation != null
	                	){
	                		// one_param picks a single coordinate ("latitude" or "longitude", any
	                		// case). Otherwise both are passed to the format, so strPostFormat
	                		// must hold two placeholders in that case.
	                		strData = 
	                    		(strOneParam.equalsIgnoreCase("latitude")) ? String.format(strPostFormat, m_lastLocation.getLatitude())
	                    		: 
	                    			(strOneParam.equalsIgnoreCase("longitude")) ? String.format(strPostFormat, m_lastLocation.getLongitude())
	                    			:
	            					String.format(strPostFormat, m_lastLocation.getLatitude(), m_lastLocation.getLongitude());
	                		m_LastAltitude = m_lastLocation.getAltitude();
	    					if (m_prevLocation != null){
	    						
	    						// Distance is accumulated only between two known fixes. The first
	    						// fix just becomes m_prevLocation.
	    						m_distance = m_lastLocation.distanceTo(m_prevLocation);
	    						
	    						String strTotalDistance = m_MgapEngine.getVariable("total_distance");
	    						float fTotalDistance = 0;
	    					    
	    					    if (strTotalDistance != null && strTotalDistance.length() > 0){					    
	    						    try {
	    						    	// A missing or non-numeric total starts again from 0. The
	    						    	// sum is stored with two decimals: a total of "12.50" plus
	    						    	// 3.456 m is stored as "15.96".
	    						    	fTotalDistance = Float.parseFloat(strTotalDistance);
	    						    	
	    						    } catch (NumberFormatException e) {
	    						    	// not a number - start from zero
	    						    	fTotalDistance = 0;
	    						    }
	    					    }
	    						
	    						strTotalDistance = String.format("%.2f", fTotalDistance + m_distance);
	    						m_MgapEngine.setVariable("total_distance", strTotalDistance);
	    					}
	    					m_prevLocation = m_lastLocation;                    		
	    					
	    					long lLoctime = m_lastLocation.getTime(); 
	    					long lCurtime = Calendar.getInstance().getTimeInMillis();

	    					// The timeout is given in seconds and compared in milliseconds. A
	    					// timeout of 30 means a fix older than 30000 ms is logged as stale.
	    					if ((lCurtime - lLoctime)  >  iLocTimeout * 1000){ // if time > 'location timeout' seconds
	    						gLogger.putt("reset location\n");
	    					}
	                	} 
	            	}
	            	addScan(iLocationSlotId, strData, bConcatenate, false);
					m_MgapEngine.unlock();
	            	break;
	            }
	            	
	            case MESSAGE_SNACK: {
	            	String strSnackMessage = (String) msg.obj;
	            	gLogger.putt("Snack message: %s\n", strSnackMessage);
	            	MobileGridApp.showSnackMessage(
	            		m_Grid.getView(), 
	            		strSnackMessage,
	            		Color.YELLOW
	            	);
	            	break;
	            }

	            case MESSAGE_MGAP_FINISH:
	            	Log.d("MGA", "MGA MESSAGE_MGAP_FINISH");
	            	// Resumes an upload that MESSAGE_UPLOAD_GRID deferred while a profile ran. It
	            	// uses the slot and lock flag saved in UpladGrid, then clears the waiting flag
	            	// so the upload runs once.
	            	if(isWaitingMGAPExecutedToUploadGrid){
	            		Log.d("MGA", "MGA MESSAGE_MGAP_FINISH waiting uplod");
	            		uploadGridOnHanlerMessage(UpladGrid.allowLock, UpladGrid.gridSlot);
	            		isWaitingMGAPExecutedToUploadGrid=false;
	            	}
	            	break;

	            case MESSAGE_START_UPLOAD_ENGINE:
	            	gLogger.putt("MESSAGE_START_UPLOAD_ENGINE\n");
	            	runOnUiThread(runUploading);
	            	break;

	            case MESSAGE_PLAY_SOUND: {
	                Uri track = (Uri) msg.obj;
	                int iVolume = msg.arg1;
	                playsound(iVolume, track.toString());
	        		break;
	            }

	            case MESSAGE_PLAY_VIDEO: {
	                String strVideoName = (String) msg.obj;
	                playVideo(strVideoName);
	                break;
	            }

	            case MESSAGE_SHOW_IMAGE: {
	                int iType = msg.arg1;
	                String strPath = (String) msg.obj;
	                showImage(iType, strPath);
	                break;
	            }

	            case MESSAGE_GRID_EDIT: {
	            	gLogger.putt("Message GRID EDIT\n");
	            	boolean bAllowEdit = (msg.arg1 == 1);
	            	m_Grid.allowEditing(bAllowEdit);
	            	break;
	            }
	            	
	            case MESSAGE_SET_TEXT_ATTR: {
					gLogger.putt("Message MESSAGE_SET_TEXT_ATTR\n");
					String searchkey = (String) msg.obj;
					Bundle bundleMsg = msg.getData();
					int color = msg.arg1;
					int iFontStyle = msg.arg2;
					int row = bundleMsg.getInt("row");
					if (row == -1) {
						row = m_Grid.getCurrentRow();
					}

					addGridIfNone(0, true, m_strGridGroupId);
					// With a search key, only one cell gets the attributes: the matching column,
					// or the current column if no column matches. Without a key, the whole row
					// gets them.
					if (searchkey != null && searchkey.length() > 0) {
						int col_pos = m_Grid.getColumnPos(searchkey);
						if (col_pos == -1) {
							col_pos = m_Grid.getCurrentCol();
						}
						gLogger.putt("cell (%d, %d)=%X\n", row, col_pos, color);
						m_Grid.setCellColor(row, col_pos, color);
						m_Grid.setCellFontStyle(row, col_pos, iFontStyle);
					} else {
						gLogger.putt("apply attrs to whole row\n");

						// Columns start at 1 here. Column 0 is never styled.
						for (int col = 1; col < m_Grid.getColCount(); col++) {
							m_Grid.setCellColor(row, col, color);
							m_Grid.setCellFontStyle(row, col, iFontStyle);
						}
					}
					break;
	            }

	            case MESSAGE_SET_CID: {
					strCustomerId = (String) msg.obj;
					gLogger.putt("Message MESSAGE_SET_CID: %s\n", strCustomerId);
					String strListName = m_Grid.getCurrentListname();
					// The customer id is stored on the list only when the grid has a list name.
					if (strListName != null && strListName.length() > 0) {
						m_GridContainer.setListCid(strListName, strCustomerId);
					}
					break;
	            }

	            case MESSAGE_GOTOCELL: {
	            	gLogger.putt("MESSAGE_GOTOCELL\n");
	            	int iCol = msg.arg1;
	            	int iRow = msg.arg2;
	            	boolean bFindEmptyRow = (Boolean) msg.obj;
	            	gLogger.putt("goto %dx%d, findempty row:%s\n", iCol, iRow, bFindEmptyRow ? "true" : "false");
	            	
	            	// -1 leaves that coordinate unchanged. Only when both are -1 and the flag is
	            	// set does the cursor jump to column 1 of the first empty row.
	            	if (iCol != -1) {
	            		m_Grid.setCurrentCol(iCol);
	            	}
	            	if (iRow != -1) {
	            		m_Grid.setCurrentRow(iRow);
	            	}
	            	if (iCol == -1 && iRow == -1 && bFindEmptyRow) {
	            		int iEmptyRow = m_Grid.getEmptyRow();
	            		gLogger.putt("empty row found at %d\n", iEmptyRow);
	            		m_Grid.setCurrentCol(1);
	            		m_Grid.setCurrentRow(iEmptyRow);
	            	}
	            	break;
	            }
					
				case MESSAGE_ISL_UPLOAD: {
	                Bundle data = msg.getData();
					boolean bResult = data.getBoolean("result");
					String strMessage = data.getString("message");
					
					// Success messages, and failures that do not mention maintenance mode, show as
					// a toast. A maintenance-mode failure shows as an alert so it is not missed.
					if (bResult || !strMessage.contains("maintenance mode")){
						Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_LONG).show();				
					} else {
						showAlert(
							getString(R.string.app_name), 
							strMessage
						);
					}
					
	                gLogger.putt("MobileGrid.MESSAGE_ISL_UPLOAD\n");
	                // The grid list is reloaded after each upload result, and old grids are
	                // removed only when that option is on.
	                m_GridContainer.load();
	                if (m_bRemoveGrids)
	                	deleteOldGrids();
	                
	                // In one-session-per-upload mode, check-in values are set to NULL in both the
	                // FTS table and the plain table so they stay in step.
	                if (bEnableTicket && m_bEachUploadOneSession){
						gLogger.putt("try to clear check-in fields\n");			                	
	                	sqlHelperTicket.updateData("mainFTS", strCheckingField, "NULL", (strCheckingField + " NOT NULL"));
	                	sqlHelperTicket.updateData("main", strCheckingField, "NULL", (strCheckingField + " NOT NULL"));
					}
					break;
				}
					
				case MESSAGE_MGAP_EVENT_TIME: {
					gLogger.putt("MESSAGE_MGAP_EVENT_TIME\n");
					int period = msg.getData().getInt("period");
					
					gLogger.putt("period: %d\n", period);
					
					m_MgapEngine.putData("", null, 2, 2, -1);
					
					// The alarm is stopped before it is started, so a new period replaces the
					// running one and never adds a second alarm.
					stopAlarmManager();
					startAlarmManager(period, period);
	            	break;
				}
	            	
	            case MESSAGE_MGAP_EVENT_TIME_START: {
					gLogger.putt("MESSAGE_MGAP_EVENT_TIME_START\n");
					int iStartTime = msg.arg1;
					int iIntervalTime = msg.arg2;
					stopAlarmManager();
					startAlarmManager(iStartTime, iStartTime);
	            	break;
	            }

	            case MESSAGE_MGAP_EVENT_TIME_STOP:
	        		stopAlarmManager();
	            	break;
	            	
	            case MESSAGE_POST_GPS_TIME: {
	            	String strDateTimeFormat = new String((String) msg.obj);
	            	int iDateTimeSlotID = msg.arg1;
	            	String strText = "";
	            	
	            	Calendar calDateTime = Calendar.getInstance();
	            	
					// The time of the last location fix is used when one exists; otherwise the
					// current time is used.
					if (m_lastLocation != null){
						calDateTime.setTimeInMillis(m_lastLocation.getTime());
					}

	            	// Only these five format names are known. Any other name posts an empty
	            	// string. %tD renders as MM/dd/yy.
	            	if (strDateTimeFormat.contentEquals("MM/DD/YY hh:mm:ss")){
	            		strText = String.format("%tD %tT", calDateTime, calDateTime);
	            		
	            	} else if (strDateTimeFormat.contentEquals("MM/DD/YYYY hh:mm:ss")){
	        			strText = String.format("%tm/%td/%tY %tT", calDateTime, calDateTime, calDateTime, calDateTime);
	        			
	        		} else if (strDateTimeFormat.contentEquals("MM-DD-YYYY - hh:mm:ss")){
	        			strText = String.format("%tm-%td-%tY - %tT", calDateTime, calDateTime, calDateTime, calDateTime);
	        			
	        		} else if (strDateTimeFormat.contentEquals("MM/DD/YYYY")){
	        			strText = String.format("%tm/%td/%tY", calDateTime, calDateTime, calDateTime);
	        			
	        		} else if (strDateTimeFormat.contentEquals("hh:mm:ss")){
	        			strText = String.format("%tT", calDateTime);
	        			
	        		}
												
	            	addScan(iDateTimeSlotID, strText, false, false);
	            	
					m_MgapEngine.unlock();
	            	break;
	            }
	            	
				case MESSAGE_SHOW_NEAREST: {
					gLogger.putt("MESSAGE_SHOW_NEAREST\n");
					Bundle b = msg.getData();
					String strDatabase = b.getString("database");
					String strTableName = b.getString("table");
					String strLatitude = b.getString("lat_field");
					String strLongitude = b.getString("lon_field");
					String strStreet = b.getString("street_field");
					String strColumns = b.getString("use_columns");
					boolean bUseLocation = b.getBoolean("use_location");
					int iDist = b.getInt("distance");

					Intent intent = new Intent(MobileGrid.this, SelectAddressActivity.class);
					intent.putExtra("database", strDatabase);
					intent.putExtra("table", strTableName);
					intent.putExtra("lat_field", strLatitude);
					intent.putExtra("lon_field", strLongitude);
					intent.putExtra("street_field", strStreet);
					intent.putExtra("distance", iDist);
					intent.putExtra("use_columns", strColumns);
					intent.putExtra("use_location", bUseLocation);
	            		
					startActivityForResult(intent, REQUEST_SHOW_NEARBY);
	                break;
				}
	                
				case MESSAGE_GET_CELL: {
					int iRow = msg.arg1;
					int iColNumber = msg.arg2;
					
					if (iRow == -1) {
						iRow = m_Grid.getCurrentRow();
					}
					
					gLogger.putt("get cell: %d, %d\n", iRow, iColNumber);
					
					String strCellText = "";
					// Only rows up to the current row are read. A row past it yields an empty
					// string to the engine.
					if (m_Grid.getCurrentRow() >= iRow) {
						strCellText = m_Grid.getCellText(iRow, iColNumber);
					}
					
					m_MgapEngine.setProcessedData(strCellText);
					gLogger.putt("GET_CELL (%d:%d):%s\n", iRow, iColNumber, strCellText);
					m_MgapEngine.unlock();
					break;
				}
					
				case MESSAGE_SET_CELL: {
					int iRow = msg.arg1;
					int iColNumber = msg.arg2;
					GridMagic target_grid = m_Grid;
					String strData1 = (String) msg.obj;
					boolean bConcatenate1;
					int iSlot;

					gLogger.putt("SET_CELL (%d:%d):%s\n", iRow, iColNumber,
							strData1);

					Bundle data1 = msg.getData();

					if (data1 != null) {
						bConcatenate1 = data1.getBoolean("concatenate", false);
						iSlot = data1.getInt("grid_slot");
					} else {
						iSlot = -1;
						bConcatenate1 = false;
					}

					// Slot 0 selects the first grid and slot 1 the second grid. With no bundle,
					// the slot is -1 and the current grid is used.
					if (iSlot == 0){
						target_grid = m_Grid1;
					}
					
					if (iSlot == 1){
						target_grid = m_Grid2;
					}
					
					addGridIfNone(iSlot, true, m_strGridGroupId);

					if (iRow == -1){
						iRow = target_grid.getCurrentRow();					
					}
					
					gLogger.putt("set cell: %d, %d\n", iRow, iColNumber);

					// Rows past the current row are ignored, and the engine is still unlocked.
					if (target_grid.getCurrentRow() >= iRow) {
						// check for concatenate
						if (bConcatenate1) {
							// Concatenation adds a comma, so existing "A" plus new "B" gives
							// "A,B". An empty cell takes the new value alone.
							String strActColumnNumber = target_grid.getCellText(iRow, iColNumber);
							
							if (strActColumnNumber != null && strActColumnNumber.length() > 0){								
								strData1 = strActColumnNumber + "," + strData1;
							}
						}
												
						// Row numbers start at 1 and are stored starting at 0, with row 0 treated
						// as row 1: row 3 goes to index 2, and both 0 and 1 go to index 0. The
						// last argument is true only for the visible or current slot.
						target_grid.setText(
								((iRow == 0) ? 1 : iRow) - 1, iColNumber, strData1,
								iSlot == m_iGridSlot || iSlot == -1);
						
						target_grid.stopEdit();							
					}

					m_MgapEngine.unlock();
					break;
				}
				
				case MESSAGE_BRING_FOREGROUND:
					if (!MobileGrid.isMGAonTop()) {
						launchMGA();
					}
					m_MgapEngine.unlock();
					break;
					
				case MESSAGE_UPLOAD_GRID: {
					Log.d("MGA", " MESSAGE_UPLOAD_GRID");
					boolean bAllowLock = (msg.arg1 == 1);
					int iUploadSlot = msg.arg2;
					UpladGrid.allowLock = bAllowLock;
					UpladGrid.gridSlot = iUploadSlot;
					
					// wait for the running MGAP profile to finish before uploading
					if (m_bUseMgap && m_MgapEngine.isProfileExecuting()) {
						isWaitingMGAPExecutedToUploadGrid = true;
						break;
					}
					uploadGridOnHanlerMessage(bAllowLock, iUploadSlot);
					break;
				}

				case MESSAGE_NEW_QTY: {
	                Bundle qtyInfo = msg.getData();

	                boolean bQtyOK = qtyInfo.getBoolean("com.garrobex.mobilegrid.result");

	                gLogger.putt("MESSAGE_NEW_QTY, result: %s\n", bQtyOK ? "OK" : "Cancel");

					if (bQtyOK) {
						String strScanString = qtyInfo
								.getString("com.garrobex.mobilegrid.upc");
	            		
	                	String strQuantityDescription = qtyInfo.getString("com.garrobex.mobilegrid.description");
	                	String strQuantity = qtyInfo.getString("com.garrobex.mobilegrid.quantity");
	                	String[] strRow = qtyInfo.getStringArray("com.garrobex.mobilegrid.row");
	                	boolean bDiff = qtyInfo.getBoolean("com.garrobex.mobilegrid.diff_scan");

						// With MGAP active and neither OIH nor audit/add mode on, the quantity
						// goes back to the engine. In all other cases it is processed here.
						if (m_bUseMgap && m_MgapEngine != null && !bEnableOIH
								&& !bAuditOrAddMode) {
							m_MgapEngine.setPromptNum(strQuantity);
							
							m_MgapEngine.setVariable("prompt_diff_scan", bDiff ? "y" : "n");
							
							m_MgapEngine.unlock();
							
						} else {
							doProcessNewQty(
								strScanString, 
	                    		strQuantityDescription,
	                    		strQuantity, 
	                    		strRow
							);
						}
					} else {
						// A cancelled prompt reports null to the engine so a waiting profile can
						// go on.
						if (m_bUseMgap && m_MgapEngine != null){
							gLogger.putt("PROMPT NUM cancel\n");
							m_MgapEngine.setPromptNum(null);
							m_MgapEngine.unlock();
						}
					}
	            	break;        	
				}
	            	
	    		case MESSAGE_ASSIGN_PROFILE: {
	    			Bundle bundleAssign = msg.getData();
	    			String strProfileName = bundleAssign.getString("profile_name");
	    			
	    			String strEvent = bundleAssign.getString("event");
	    			String strEventParam = bundleAssign.getString("event_params");
	    			
	    			boolean bSaveProfiles = bundleAssign.getBoolean("save_profiles");
	    			
	    			gLogger.putt(
	    				"try to assign profile: %s to %s\n", 
	    				strProfileName, 
	    				strEvent
	    			);
	    			
	    			// An empty profile name clears every assignment instead of assigning one.
	    			if (strProfileName.length() > 0){
	    				m_MgapEngine.assignProfile(strProfileName, strEvent, strEventParam);
	    			} else {
	    				m_MgapEngine.clearAllAssignements();
	    			}
	    			
	    			if (bSaveProfiles){
	    				m_MgapEngine.saveMgap();
	    			}
	    			
	    			m_MgapEngine.unlock();
					break;
	    		}
	    			
	    		case MESSAGE_PROMPT_CHOICE: {
					Bundle bundleChoice = msg.getData();
					String[] strChoice = bundleChoice.getStringArray("data");
					String strTitle = bundleChoice.getString("title");
					doShowChoice(strTitle, strChoice);
					break;
	    		}

	            case MESSAGE_PROMPT_DATE: {
	            	String strDate = msg.getData().getString("message");
	            	doShowDate(strDate);
	            	break;
	            }
	            
	            case MESSAGE_BATCH: {
	            	ArrayList<String> scansList = msg.getData().getStringArrayList("scans");
	            	gLogger.putt("received batch scans: %d\n", scansList.size());
	            	m_Grid.addBatch(scansList);
	            	break;
	            }
	    			
	            case MESSAGE_GIH_SET_FONT: {
	                Bundle bundleMsg = msg.getData();
	                m_iTextSize = bundleMsg.getInt("font_size");
	                savePreferences();
	                m_Grid.setTextSize(m_iTextSize);
	                m_MgapEngine.unlock();
	            	break;
	            }
	            
	            case MESSAGE_SEND_EVENT: {
	            	Bundle data = msg.getData();
	            	int iEventId = data.getInt("eventID");
	            	// Event id 2 only starts the timer event and carries no scan data.
	            	if (iEventId == 2) {
	            		m_MgapEngine.startTimerEvent();
	            		break;
	            	}
	            	int iScannerId = data.getInt("scannerID");
	            	String strData = data.getString("data");
	            	int iAntenna = data.getInt("antenna");
	            	m_MgapEngine.putData(strData, strData.getBytes(), iEventId, iScannerId, iAntenna);
	            	break;
	            }
	            
	            case MESSAGE_CANCEL_EVENT:
	            	m_MgapEngine.stopTimerEvent();
	            	break;
	            	
	            case MESSAGE_CANCEL_ORDER: {
	            	String strListName1 = m_Grid.getCurrentListname();
	            	gLogger.putt("message cancel order\n");
	            	doNewGrid();
	            	
	            	m_GridContainer.removeGrid(strListName1, true);
	            	break;
	            }
	            
	    		case MESSAGE_GRID_EDIT_FINISH:
	    			if (m_MgapEngine != null && m_bUseMgap){
						m_MgapEngine.startGihEditEvent();
						int iRow = msg.arg1;
						int iCol = msg.arg2;
	        	 		String strCheckoutData = (String) msg.obj;
		    			gLogger.putt("MESSAGE_GRID_EDIT_FINISH iRow=%d iCol=%d str=%s\n", iRow, iCol, strCheckoutData);
		    			
		    			if (iCol == 1){
							addGridIfNone(0, true, m_strGridGroupId);

		        	 		m_Grid.setCellText(strCheckoutData, iRow, iCol);
		        	 		if(m_MgapEngine.isExistsInActiveProfile(113)){
		        	 			m_Grid.setCellText(strCheckoutData, iRow, 9);
		            	 		String strFromCheckin = m_Grid.getCellText(iRow, 10);
		            	 		
		            	 		// The name is replaced only when the cell starts with "Name:" and
		            	 		// contains "<br/>" later on. For example, "Name:Ann<br/>rest" with
		            	 		// "Bob" becomes "Name:Bob<br/>rest". Any other cell text is left
		            	 		// as is.
		            	 		int iStart = strFromCheckin.indexOf("Name:");
		            	 		int id_end = strFromCheckin.indexOf("<br/>");
		            	 		
		            	 		// replace the name part of the check-in cell
		            	 		if( iStart == 0 && id_end > 0 )
		            	 		{
		            	 			String strResult = "Name:" + strCheckoutData;
		            	 			strResult += strFromCheckin.substring(id_end);
		            	 			
		            	 			m_Grid.setCellText(strResult, iRow, 10);
		            	 		}	
		        	 		}    	 		
		    			}
	    			}
	    			break;

	            case MESSAGE_POST_DISTANCE: {
	            	gLogger.putt("MESSAGE_POST_DISTANCE\n");
	    			String distance = String.format("%.2f", m_distance);
	    			int iEndPostion = msg.arg1;
	    			addScan(iEndPostion, distance, false, false);
					m_MgapEngine.unlock();
	            	break;
	            }
	            
	    		case MESSAGE_GIH_FIND_VALUE: {
					Bundle bundleFV = msg.getData();
					String strKey = bundleFV.getString("data");
					String strKeyAlt = bundleFV.getString("lookup_column");
					String strPostCol = bundleFV.getString("get_column");
					String strValName = bundleFV.getString("result_var");
					String strRow = bundleFV.getString("row_result_var");
					boolean bBackOrder = bundleFV.getBoolean("back_order");
					int iGetValue = bundleFV.getBoolean("get_value") ? 1 : 0;
					boolean bGetRowCnt = bundleFV.getBoolean("get_row_cnt");
					int iVal = bundleFV.getInt("start_from_pos");
					int iRow = 0;
					int iFindRow;
					
					gLogger.putt("MESSAGE_GIH_FIND_VALUE\n");
					gLogger.putt("get value: %d\n", iGetValue);

					if (iGetValue != 0){
						iFindRow = m_Grid.getValueFromGrid(strKey, strKeyAlt, bBackOrder, bGetRowCnt);
						
					} else {
						iFindRow = m_Grid.findValue(strKey, strKeyAlt, iVal, bBackOrder);
						
					}

					gLogger.putt("gih find value: %d\n", iFindRow);
					gLogger.putt("gih find row number %d from pos %s\n", iRow, iVal);
					
					// A negative result clears both engine variables. Found rows are reported one
					// higher than the index returned, matching the cell read at iFindRow+1.
					if (iFindRow >= 0){ 
						int col_pos = m_Grid.getColumnPos(strPostCol);
						
						gLogger.putt("detected col: %d\n", col_pos);
						
						String strGetData;
						
						// In row-count mode, the variable gets the count instead of a cell value.
						if (bGetRowCnt){
							strGetData = String.valueOf(iFindRow);
						} else {
							gLogger.putt("get value from: %d:%d\n", iFindRow+1, col_pos);
							strGetData = m_Grid.getCellText(iFindRow+1, col_pos);
							gLogger.putt("value: %s\n", strGetData);
						}

						m_MgapEngine.setVariable(strValName, strGetData);
						
						m_MgapEngine.setVariable(strRow, String.valueOf(iFindRow + 1));
					} else {
						m_MgapEngine.setVariable(strValName, "");
						m_MgapEngine.setVariable(strRow, "");
					}

					m_MgapEngine.unlock();
					break;
	    		}
					
	    		case MESSAGE_GIH_TIME_CLOCK1: {
	    			Intent intentShowInformation = new Intent(MobileGrid.this, AttendeeItemInfoActivity.class);
	    			
	    			Bundle infoBundle = msg.getData();
	    			String gih_data = infoBundle.getString("item");
	    			String strBarcodeHeader = infoBundle.getString("barcode_column");
					String strCheckInHeader = infoBundle.getString("checkin_column");
					String strCheckOutHeader = infoBundle.getString("checkout_column");
					String strSiteHeader = infoBundle.getString("gih_site_column");
					String[] strSiteColumnData = infoBundle.getStringArray("db_site_data");
					int iSlotID = infoBundle.getInt("grid_slot");
					
					GridMagic grid_m = null;
					
					if (iSlotID == -1)
						grid_m = m_Grid;
					
					if (iSlotID == 0)
						grid_m = m_Grid1;
					
					if (iSlotID == 1)
						grid_m = m_Grid2;
					
					// escape quotes of the item value inside the SQL literal
					String strItemValue = (gih_data != null) ? gih_data.replace("'", "''") : null;
					
					// escape quotes of the column names inside the SQL identifiers
					String strCheckInColumn = (strCheckInHeader != null) ? strCheckInHeader.replace("\"", "\"\"") : null;
					String strCheckOutColumn = (strCheckOutHeader != null) ? strCheckOutHeader.replace("\"", "\"\"") : null;
					String strBarcodeColumn = (strBarcodeHeader != null) ? strBarcodeHeader.replace("\"", "\"\"") : null;
					
	    			ArrayList<String[]> records = grid_m.selectRows("\"" + strCheckInColumn + "\"" + ",\"" + strCheckOutColumn + "\"",
							"\"" + strBarcodeColumn + "\"" + " LIKE " + "'" + strItemValue + "'");
					
					ArrayList<String> cin = new ArrayList<String>();
					ArrayList<String> cout = new ArrayList<String>();
					
					if (records != null){
						for (int i = 0; i < records.size(); i++) {
						    String[] rec = records.get(i);
						    // The check-out value is taken only when the row has a second field,
						    // so the check-out list can be shorter than the check-in list.
						    cin.add(rec[0]);
						    if (rec.length > 1) 
						    	cout.add(rec[1]);
						}
						infoBundle.putStringArrayList("cycles_checkin", cin);
						infoBundle.putStringArrayList("cycles_checkout", cout);
					}
					
					infoBundle.putStringArray("db_site_data", strSiteColumnData);
					infoBundle.putString("gih_site_column", strSiteHeader);
					// The row before the current one is passed on. MESSAGE_GIH_TIME_CLOCK1_RESULT
					// subtracts one more when it writes the result back.
					infoBundle.putInt("gih_row", (grid_m.getCurrentRow() - 1));
					infoBundle.putInt("grid_slot", iSlotID);
					
					intentShowInformation.putExtras(infoBundle);
					intentShowInformation.setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK 
							| 
						Intent.FLAG_ACTIVITY_CLEAR_TOP
					);

					// The item activity reports back through this handler, so the handler is set
					// before the activity starts.
					AttendeeItemInfoActivity.setParentHandler(handler);
	    			
	    			startActivity(intentShowInformation);
	        		break;
	    		}

	    		case MESSAGE_GIH_TIME_CLOCK1_RESULT: {
					gLogger.putt("MESSAGE_GIH_TIME_CLOCK1_RESULT\n");
					Bundle res1Bundle = msg.getData();
					String strClk1Res = res1Bundle.getString("data");
					String strClk1ResHeader = res1Bundle.getString("gih_site_column");
					int iUseRow = res1Bundle.getInt("gih_row") - 1;
					int iClock1ResIDs = res1Bundle.getInt("grid_slot");
					
					GridMagic clock_grid = null;
					
					if (iClock1ResIDs == -1)
						clock_grid = m_Grid;
					
					if (iClock1ResIDs == 0)
						clock_grid = m_Grid1;
					
					if (iClock1ResIDs == 1)
						clock_grid = m_Grid2;
					
					gLogger.putt(
						"use row: %d and slot %d\n", 
						iUseRow, 
						iClock1ResIDs
					);
					
					if (strClk1Res != null && strClk1ResHeader != null){
						int col_pos = clock_grid.getColumnPos(strClk1ResHeader);
						gLogger.putt("data: %s %d:%d\n", strClk1Res, iUseRow, col_pos);
						clock_grid.setText(iUseRow, col_pos, strClk1Res, true);
					}
	    			break;
	    		}
	    		
	            case MESSAGE_GIH_NEW_ORDER:
	            	gLogger.putt("message new order\n");
	            	doNewGrid();
					break;
	        			
	    		case MESSAGE_GIH_HIDE_ROW: {
					Bundle rowHideBundle = msg.getData();
					int iRowNum = rowHideBundle.getInt("row");
					int iTargetID = rowHideBundle.getInt("grid_slot");
					boolean bHide = rowHideBundle.getBoolean("hide");
					GridMagic target = m_Grid;
					
					target = (iTargetID == 0) ? m_Grid1 : target;
					target = (iTargetID == 1) ? m_Grid2 : target;
					target.setRowHidden(iRowNum, bHide); 
	        		break;
	    		}

				case MESSAGE_GIH_DELETE_ROW: {
					int iRowID = msg.getData().getInt("row");
					
					if (iRowID == -1){
						iRowID = m_Grid.getCurrentRow();
					}
					
					// remove scan from datafilter engine
					if (
							m_bUseMgap && !sdmHandler.isDataFilterEngineSetToNeverPostDuplicates()
					){
							int iScanColumn = m_MgapEngine.getScanColumnNum();
							
							if (iScanColumn >= 0){
								String strScanData = m_Grid.getCellText(iRowID, iScanColumn);
								
								sdmHandler.removeScanFromDataFilterEngine(strScanData);	
							}
					}
					
					m_Grid.deleteRow(iRowID);
					
					m_Grid.setCurrentCol(1);
					m_MgapEngine.unlock();
					break;
				}
	    			
	    		case MESSAGE_CONNECT: {
	    			Bundle bundleConnect = msg.getData();
					int iBTChannel = bundleConnect.getInt("deviceId");
	    			String strConnectAddr = bundleConnect.getString("address");
					boolean bConnect = bundleConnect.getBoolean("connect");
					int iBLE = bundleConnect.getInt("ble");
					int iBLEType = bundleConnect.getInt("ble_type");
			        
					gLogger.putt("MESSAGE_CONNECT\n");
	    			gLogger.putt("address: %s\n", strConnectAddr);
	    			gLogger.putt("BLE: %d\n", iBLE);
	    			gLogger.putt("connect: %s\n", bConnect ? "true" : "false");
	    			gLogger.putt("BT channel: %d\n", iBTChannel);
	    			gLogger.putt("BLE type: %d\n", iBLEType);
	    			
	    			// Connect or disconnect is attempted only when the address is not connected
	    			// yet. For an already connected address, only a disconnect request acts.
	    			if (mConnectedDevices.get(strConnectAddr) == null) {
		    			SioDevice device_connect = mActiveDevices.get(strConnectAddr);
		    			if (device_connect != null){
							if (bConnect){
								int err_code = sdmHandler.connect(device_connect.getDeviceAddr(),
										device_connect.getDeviceName(), device_connect.getDeviceType());
								if (err_code != 0){
									showAlertError("Connection", SdmError.getErrorString(err_code));
								}

							} else {
								int err_code = sdmHandler.disconnect(strConnectAddr);
								if (err_code != 0){
									showAlertError("Disconnection", SdmError.getErrorString(err_code));
								}
							}
		       			} else {
		   		    		if (MobileGrid.isBluetoothPresent()){
		   		    			enableBluetooth(iBTChannel);					
							}
		       				sdmHandler.showDeviceManager();
		       			} 
	    			} else if (!bConnect) {
	    				int err_code = sdmHandler.disconnect(strConnectAddr);
	    				if (err_code != 0){
	    					showAlertError("Disconnection", SdmError.getErrorString(err_code));
	    				}
	    			}
	    			
	    			m_MgapEngine.unlock();
	            	break;
	    		}
	            	
	            case MESSAGE_PROMPT_TEXT_BUTTON3:
	            	gLogger.putt("user tapped Record button on prompt text\n");
	            	doSendCommand(1, "R");
	            	break;
	    			
				case MESSAGE_LOAD_PREF:
					loadPreferences();
					m_MgapEngine.unlock();
					break;
					
				case MESSAGE_GIH_SET_PREFIX:
					isl_prefix = (String) msg.obj;
					m_MgapEngine.unlock();
					break;
					
				case MESSAGE_GIH_LOAD_DB: {
					gLogger.putt("MESSAGE_GIH_LOAD_DB\n");
					Bundle data = msg.getData();
					String strDbName = data.getString("db_name");
					String strDbTable = data.getString("db_table");
					String strDbFields = data.getString("db_get_fields");
					String strDbWhere = data.getString("db_where");
					int iStartCol = data.getInt("begin_column");
					int iSlot = data.getInt("grid_slot");
					
					GridMagic grid;
					if (iSlot == -1) {
						grid = m_Grid;
					} else if (iSlot == 0) {
						grid = m_Grid1;
					} else {
						grid = m_Grid2;
					}
					
					addGridIfNone(iSlot, false, m_strGridGroupId);
					
					if (grid.loadDb(MobileGridApp.DB_PATH + "/" + strDbName, strDbTable, strDbFields, strDbWhere, iStartCol)) {
						// After a successful load, the engine cursor goes to the last loaded row,
						// column 1.
						m_MgapEngine.setCurrentRow(grid.getRowCount() - 1);
						m_MgapEngine.setCurrentColumn(1);
					}
					
					// Dialog 42 is the one shown by runProgressDialog.
					removeDialog(DIALOG_PROGRESS);
					m_MgapEngine.unlock();
					gLogger.putt("MESSAGE_GIH_LOAD_DB [!]\n");
					break;
				}

				case MESSAGE_GIH_MERGE_ROW: {
					gLogger.putt("MESSAGE_GIH_MERGE_ROW\n");
					int iCurrRow = msg.arg1;
					m_Grid.setRowMerged(iCurrRow, true);
					m_MgapEngine.unlock();
	            	break;
				}

	            case MESSAGE_GIH_SWITCH: {
	   				int iTmpIndex = msg.arg1;
	        		gLogger.putt("MESSAGE_GIH_SWITCH: %d\n", iTmpIndex);
	      			// The grid is redrawn only when the slot actually changes.
	      			if (m_iGridSlot != iTmpIndex){
	      				m_iGridSlot = iTmpIndex;
	      				showGrid(m_iGridSlot);
	      			}
	    			m_MgapEngine.unlock();
	    			break;
	            }
					
				case MESSAGE_SHOW_PROGRESS_DIALOG: {
					gLogger.putt("MESSAGE_SHOW_PROGRESS_DIALOG\n");
	    			String strMsgPD = (String) msg.obj;
					showProgressDialog(strMsgPD);

					m_MgapEngine.unlock();
					break;
				}
	            	
	            case MESSAGE_PROMPT_SCSPO_SAVE: {
	            	gLogger.putt("MESSAGE_PROMPT_SCSPO_SAVE\n");

	            	Bundle bundleScspo = msg.getData();
	            	
	            	String strScspoGTIN = bundleScspo.getString("scan");
	            	String strScspoQty = bundleScspo.getString("qty");
	            	String strScspoDesc = bundleScspo.getString("desc");
	            	String strScspoUOM = bundleScspo.getString("uom");
	            	String strScspoCUOM = bundleScspo.getString("correct_uom");
	            	String strScspoInv = bundleScspo.getString("invID");
	            	String strScspoTeam = bundleScspo.getString("team");
	            	String strScspoLevel = bundleScspo.getString("level");
	            	boolean bScspoWrongDesc = bundleScspo.getBoolean("wrong_desc");
	            	boolean bScspoWrongUOM = bundleScspo.getBoolean("wrong_uom");
	            	boolean bScspoBadLabel = bundleScspo.getBoolean("bad_label");
	            	
	            	m_MgapEngine.setVariable("prompt_scspo_scan", strScspoGTIN);
	            	m_MgapEngine.setVariable("prompt_scspo_qty", strScspoQty);
	            	m_MgapEngine.setVariable("prompt_scspo_desc", strScspoDesc);
	            	m_MgapEngine.setVariable("prompt_scspo_uom", strScspoUOM);
	            	m_MgapEngine.setVariable("prompt_scspo_correct_uom", strScspoCUOM);
	            	m_MgapEngine.setVariable("prompt_scspo_inv", strScspoInv);
	            	m_MgapEngine.setVariable("prompt_scspo_team", strScspoTeam);
	            	m_MgapEngine.setVariable("prompt_scspo_level", strScspoLevel);
	            	m_MgapEngine.setVariable("prompt_scspo_wrong_desc", 
	            		bScspoWrongDesc ? "Y" : ""
	            	);
	            	m_MgapEngine.setVariable("prompt_scspo_wrong_uom", 
	            		bScspoWrongUOM ? "Y" : ""
	            	);
	            	m_MgapEngine.setVariable("prompt_scspo_bad_label", 
	            		bScspoBadLabel ? "Y" : ""
	            	);
	            	
	            	m_MgapEngine.putData("", null, 1, 0, -1);
	            	break;
	            }
	            
	            case MESSAGE_ISL_SETTINGS: {
	            	if (msg.getData().getBoolean("result")) {
	            		loadPreferences();
	            	}
	            	
	            	if (m_bTicketDownloadOnLogin) {
	            		gLogger.putt("Download on login enabled\n");
	            		Date time = Calendar.getInstance().getTime();
	            		time.setTime(time.getTime() + 2000L);
	            		String strStartTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
	            		startOihDbAutoupdateScheduler(strStartTime);
	            	} else if (m_bTicketAutoUpdate) {
	            		startOihDbAutoupdateScheduler(strTicketAutoUpdateTime);
	            	} else {
	            		stopOihDbAutoUpdateScheduler();
	            	}
	            	setSDMPasswordParameters();
	            	break;
	            }
	            
	            case MESSAGE_TRIGGER_SCAN:
	            	doSendScanCommand(0);
	            	break;
	    			
	    		case MESSAGE_CLEAR_SCANS:
	    			m_MgapEngine.clearScans();    		
	    			m_MgapEngine.unlock();
	    			break;

	    		case MESSAGE_WRITE_USER_DATA: {
					String strWriteParam = msg.getData().getString("user_data");
					int iWriteSlotId = msg.arg1;
					gLogger.putt("MESSAGE_WRITE_USER_DATA: %s\n", strWriteParam);
					showProgressDialog("Waiting for tag...\nPlease put tag in view.");
					// The slot is an index into the connected devices list. An index out of range
					// shows the progress dialog but sends nothing.
					if (mConnectedDevices.size() > iWriteSlotId) {
						int iWriteUserDataRes = sdmHandler.writeUserData(
								mConnectedDevices.get(iWriteSlotId).getDeviceAddr(),
								1, null, strWriteParam);
						if (iWriteUserDataRes != 0)
							showAlertError("Write User Data", SdmError.getErrorString(iWriteUserDataRes));
					}
	    			break;
	    		}
					
				case MESSAGE_HIDE_PROGRESS_DIALOG:
					gLogger.putt("MESSAGE_HIDE_PROGRESS_DIALOG\n");
					if (m_ProgressDlg != null){
						m_ProgressDlg.dismiss();
					}
					m_MgapEngine.unlock();
					break;
					
				case MESSAGE_VIBRATE:
					gLogger.putt("MESSAGE_VIBRATE\n");
					// Vibration follows the scanner's vibrate-on-scan setting.
					if (mCommonScanParams.bVibrateOnScan) {
						doVibrate(250L);
					}
					m_MgapEngine.unlock();
					break;
	        			
	    		case MESSAGE_GRID_KEY_DOWN_POPUP: {
	    			int iKeyCode = msg.arg1;
	    			gLogger.putt("MESSAGE_GRID_KEY_DOWN_POPUP. keyCode=%d\n", iKeyCode);
	    			processHotKey(iKeyCode);
	    			break;
	    		}
	    		
	    		case MESSAGE_GIH_SET_PARAM: {
	    			Bundle data = msg.getData();
	    			String strParam = data.getString("param");
	    			String strValue = data.getString("value");
	    			m_Grid.setParam(strParam, strValue);
	    			break;
	    		}
	    		
	    		case MESSAGE_UPLOAD_DATABASE_AND_GRID: {
	    			gLogger.putt("MESSAGE_UPLOAD_DATABASE_AND_GRID\n");
	    			String strDbName = msg.getData().getString("upload_database_name");
	    			doUploadDb(strDbName, "2.1", false);
	    			doUploadPresent(false, m_iGridSlot);
	    			break;
	    		}
	    		
	    		case MESSAGE_ISL_APP_UPDATE_INFO: {
	    			Bundle data = msg.getData();
	    			boolean bNewVersion = data.getBoolean("New");
	    			gLogger.putt("MESSAGE_ISL_APP_UPDATE_INFO\n");
	    			if (bNewVersion) {
	    				String strVersion = data.getString("Version");
	    				String strDateRelease = data.getString("DateRelease");
	    				gLogger.putt("CIH has new version update: %s (%s)\n", strVersion, strDateRelease);
	    				updateStatusNotification(R.drawable.icon_status, getString(R.string.app_name), String.format("vendor.example has new version %s of MobileGrid.\nTap to download", strVersion), System.currentTimeMillis());
	    			}
	    			setSDMPasswordParameters();
	    			break;
	    		}
	    		
				case MESSAGE_PROMPT_SCALE_VALUE:
					promptScaleValue((String)msg.obj);
					break;

	    		case MESSAGE_PROMPT_WITH_FILTER_CHOICE: {
					Bundle bundleChoice1 = msg.getData();
					String[] strChoice1 = bundleChoice1.getStringArray("data");
					String strTitle1 = bundleChoice1.getString("title");
					doShowChoiceWithFilter(strTitle1, strChoice1);
					break;
	    		}
	    		
	    		case MESSAGE_START_UPLOAD_TIMER_AGAIN:
	    			Log.d("MGA", " MESSAGE_START_UPLOAD_TIMER_AGAIN");
	    			startAutoUploadTimer();
	    			break;
	    			
	    		case MESSAGE_SEND_SMS: {
	    			Log.d("MGA", " MESSAGE_SEND_SMS");
	    			// [0] - phone number, [1] - message body
	    			String[] strSms = (String[]) msg.obj;
	    			// The payload must be exactly two strings: element 0 is the phone number and
	    			// element 1 is the body. Anything else is ignored.
	    			if (strSms != null && strSms.length == 2) {
	    				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + strSms[0]));
	    				intent.putExtra("sms_body", strSms[1]);
	    				startActivity(intent);
	    			}
	    			break;
	    		}
	    		
	    		case MESSAGE_SELECT_DATE: {
	    			String strDateFormat = new String((String) msg.obj);
	    			showDatePicker(strDateFormat);
	    			gLogger.putt("MESSAGE_SELECT_DATE: %s\n", strDateFormat);
	    			break;
	    		}
		            
		        case 111: {
	                gLogger.putt("Handler.HandleMessage: MSG_GET_FW_RESP\n");
	                
	    		    msg.getData().getString("address");
	                m_strScannerFW = (String) msg.obj;
	                gLogger.putt("scanner FW: %s\n", m_strScannerFW);
		        	break;
		        }
		        
		        case 112: {
		        	Bundle data = msg.getData();
		        	int iAntenna = data.getInt("antenna", -1);
		        	String strAddr = data.getString("address");
		        	byte[] byteArray = data.getByteArray("data");
		        	if (msg.obj == null) {
		        		gLogger.putt("no data!!!\n");
		        		doMsgRead(m_iGridSlot, strAddr, iAntenna, "", byteArray);
		        		break;
		        	}
		        	doMsgRead(m_iGridSlot, strAddr, iAntenna, new String((String) msg.obj), byteArray);
		        	break;
		        }
		        	
		        case 113: {
	            	int connectStatus = msg.arg1;
	    		    String strAddr = msg.getData().getString("address");
	            	
	                gLogger.putt("Handler.HandleMessage:MSG_CONNECTION_STATUS[%s] status= %d \n", strAddr, connectStatus);
	              
	                SioDevice csd = mConnectedDevices.get(strAddr);
	                CheckShowButonnReconnect();
	                showConstantModeIcon();
	                // Before API 11 there is no action bar, so the window title carries the status
	                // instead.
	                if( Integer.parseInt(Build.VERSION.SDK)<11)
	                	updateConnectionTitle();
	                else
	                { 	updateActionBarStatus();
	                }
	                
	                if (csd != null){
	                	int iConnectedDeviceCounter = mConnectedDevices.size();
	                	int iDeviceID;
	                	
	                	// The MGAP device id is the position of the address in the connected list:
	                	// 0 or 1, or -1 if it is in neither of the first two places.
	                	if (
	                		iConnectedDeviceCounter > 0
		                	&& 
	                		mConnectedDevices.get(0).getDeviceAddr().equals(strAddr)
	                	){
	                		iDeviceID = 0;
	                		
	                	} else if (
	                		iConnectedDeviceCounter > 1 
	                		&& 
		                	mConnectedDevices.get(1).getDeviceAddr().equals(strAddr)
	                	){
	                		iDeviceID = 1;
	                	} else {
	                		iDeviceID = -1;
	                	}
	                	
	                	gLogger.putt("[%s] iDeviceID=%d \n", strAddr, iDeviceID);
	                    
	                	String strDeviceName = csd.getDeviceName();
	                    
	            		// When the device has no name, its address is shown instead.
	            		if (strDeviceName == null || strDeviceName.length() == 0){
	                        gLogger.putt("Handler.HandleMessage:MSG_CONNECTION_STATUS[%s] Null name \n", strAddr);
	                        strDeviceName = strAddr;
	                    }

	                    String strState = SioDevice.getStateString(connectStatus);	                        
	                    
	                    updateStatusNotification(
	                    	R.drawable.icon_status,
	                    	getString(R.string.app_name),
	                    	String.format("%s: %s", strDeviceName, strState),
	                        System.currentTimeMillis()
	                    );

	                	// Any state other than connected (3) clears the engine's name and address
	                	// for this device id.
	                	if (msg.arg1 != 3){
	                		m_MgapEngine.setConnectedDevice(iDeviceID, "");
	                		m_MgapEngine.setConnectedDeviceAddr(iDeviceID, "");
	                	}
	                    
	                    switch (msg.arg1) {
	                    case 0:
	                        gLogger.putt("Connection is STATE_NONE\n");
	                        break;
	                        
	                    case 1:
	                        gLogger.putt("Connection is FAIL\n");
	                        break;
	                        
	                    case 2:
	                        gLogger.putt("state changed to CONNECTING\n");
	                        break;
	                        
	                    case 3:
	                    	m_Cal = Calendar.getInstance();

	                    	int iCurDate = m_Cal.get(Calendar.DATE);
	                    	// Active profiles are checked at most once per day-of-month value, on
	                    	// the first connection whose day differs from the stored one.
	                    	if (m_iLastConnectionDate != iCurDate){
		                    	// first connection of the day - check the active profiles
		                    	if (m_MgapEngine != null && m_bUseMgap){
		                    		checkActiveProfiles();
		                    	}
	                    		m_iLastConnectionDate = iCurDate;
	                    	}
	                    	
	                    	m_MgapEngine.setConnectedDeviceAddr(iDeviceID, strAddr);
	                    	m_MgapEngine.setConnectedDevice(iDeviceID, strDeviceName);

	                        // The scan counter resets on every connection, and the connect event
	                        // fires only with MGAP on. Preferences are saved so the last
	                        // connection date survives a restart.
	                        if (m_MgapEngine != null){
	                         	m_MgapEngine.resetScanCounter();
	                         	if (m_bUseMgap){
	                         		m_MgapEngine.startConnectEvent();
	                        	}
	                        }
	                        savePreferences();
	                        break;

	                    case 4:
	                    	gLogger.putt("State: connection is LOST\n");
	                        Toast.makeText(getApplicationContext(), "Connection to " + strDeviceName + " lost",
	                                Toast.LENGTH_LONG).show();
	                        break;
	                    }

	                    // Every status report for a known device clears the expected-disconnect
	                    // flag.
	                    expectedBtDisconnect = false;
	                }
	                break;
		        }
		        
		        default:
		        	break;
	    		}
			}
	    };

		mMessenger = new Messenger(handler);
		mNFCService = null;
		taskShowSingleRead = null;
		timerShowSingleRead = null;
		cntKeyLong = 0;
		taskCustomKeyLongPress = null;
		timerCustomKeyLongPress = null;
		bShortPressBuiltIn = true;
    }
    /**
     * Never returns null. A missing map or an unmapped key both give an empty string.
     */
    String triggerKeyMap_get(String key) {
        if (triggerKeyMap==null)
            return "";
        String ret=triggerKeyMap.get(key);
        if (ret==null)
            return "";
        return ret;
    }
    /**
     * Any running timer is stopped first, so only one debug timer ever feeds scans. The first scan
     * comes after 5000 ms, then one follows every 1000 ms.
     */
    private void startDebugTimer() {
        stopDebugTimer();
        m_taskDebug = new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer's own thread, so addScan is posted to handler_timer
                // to run on that handler's thread.
                handler_timer.post(new Runnable() {
                    public void run() {
                        addScan(0,"TEST SCAN",false,true);
                    }
                });
            }
        };
        m_timerDebug = new Timer();
        m_timerDebug.schedule(m_taskDebug, 5000,1000);
    }

    private void stopDebugTimer() {
        if (m_taskDebug!=null)
            m_taskDebug.cancel();
        if (m_timerDebug!=null)
            m_timerDebug.cancel();
    }

    public int getToolBarHeight(Context ctx) {
        int[] attrs = new int[] {R.attr.actionBarSize};
        TypedArray ta = ctx.obtainStyledAttributes(attrs);
        // Gives -1 when the theme does not resolve actionBarSize.
        int toolBarHeight = ta.getDimensionPixelSize(0, -1);
        // The TypedArray must be recycled after use, so the height is read before this call.
        ta.recycle();
        return toolBarHeight;
    }

    private void animateCollapseToolbar(Toolbar tb) {
        // Shrinks the toolbar from 800 px down to the standard action bar height over one second.
        ValueAnimator va = ValueAnimator.ofInt(800, getToolBarHeight(MobileGrid.this));
        va.setDuration(1000);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams lp = tb.getLayoutParams();
                // Each frame writes the animated height back through the layout params, because
                // changing lp alone does not relayout the toolbar.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                tb.setLayoutParams(lp);
            }
        });
        va.start();
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the collapse ends, the drawer opens after 200 ms and closes at 2700 ms, so
                // it shows for about 2.5 seconds.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MobileGrid.this.drawer.openDrawer(GravityCompat.START);
                    }
                }, 200);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MobileGrid.this.drawer.closeDrawer(GravityCompat.START);
                    }
                }, 2700);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceStateLocal) {

        Log.d("CIHMobileGrid","StartingMGASDM.MobileGrid.create start");
        // The bundle is kept before super.onCreate so later init steps can still reach it after
        // the permission and file steps finish.
        this.savedInstanceStateLocal = savedInstanceStateLocal;
        super.onCreate(savedInstanceStateLocal);
        setContentView(R.layout.main);
        InitDeinitBroadcast(1);


        m_GridContainer = new MGListContainer();

        // Appbar and Navbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Add the Home Button
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_burger);

        // app level
        app = (MobileGridApp) getApplication();
        app.MainContext = this;
        // Static handle to the current activity; each new onCreate overwrites it.
        m_MobileGrid = this;
        mContext = this;

        app.setMainActivity(this);

        // Navigation top view
        initNavigationView();

        ProgressConnBT=new ProgressDialog(this);
        // A tap outside does not dismiss the dialog, so cancel (and the connection stop) only
        // comes from back or code.
        ProgressConnBT.setCanceledOnTouchOutside(false);
        ProgressConnBT.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the connect progress dialog also stops the connection attempt in
                // progress.
                sdmHandler.stopProcessConnection();
            }
        });

        tvTitleBT=new TextView(this);
        tvTitleBT.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitleBT.setTextSize((float) 18.0);
        tvTitleBT.setPadding(12,12,12,12);


        LinearLayoutGrid = findViewById(R.id.LinearLayout01);
        mCheckPermissions = new CheckPermissions(this, LinearLayoutGrid, this);
        // When every permission is already held, file moving starts here. Otherwise
        // endCheckPermissions starts it once the user has answered, so InitMoveFiles is reached
        // from one path or the other.
        if (mCheckPermissions.checkListOfPermissions()) {
            InitMoveFiles();
        }

        // Give the focus to the grid layout
        mHandlerFocus.post(new Runnable() {
            @Override
            public void run() {
                LinearLayoutGrid.requestFocus();
            }
        });
    }


    @Override
    public void endCheckPermissions() {
        InitMoveFiles();
    }


    void InitMoveFiles() {
        gLogger.putt("InitMoveFiles -> callback:endMoveFiles() ->  permissInitApp();");
        MoveFiles tMove = new MoveFiles(mContext, this, true);
        tMove.preSetup();
    }



    @Override
    public void endMoveFiles() {
        permissInitApp();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mCheckPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    void permissInitApp() {

        // Runs only once per activity instance. The call can come from either the direct path in
        // onCreate or the permission callback, so a second arrival returns at once.
        if (bInit) return;
        bInit = true;


        // App folders are created before anything reads or writes the database or media paths
        // below.
        createAppFolder(MobileGridApp.DB_PATH);
        createAppFolder(MobileGridApp.MEDIA_AUDIO_PATH);
        createAppFolder(MobileGridApp.MEDIA_VIDEO_PATH);
        createAppFolder(MobileGridApp.MEDIA_PIC_PATH);
        createAppFolder(MobileGridApp.MEDIA_PIC_TAKEN_PATH);
        createAppFolder(MobileGridApp.MEDIA_LOGO_PATH);

        deleteOldJournalFiles(MobileGridApp.MGAP_PATH);

        // Replaces the built-in default of 17 with the device-derived size.
        m_iDefaultFontSize = getDefaultFontSize();

        // Set up the in app review
        rateApp = new InAppReview(this, LinearLayoutGrid);
        rateApp.initReviews();

        // get system stuff
        m_activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        m_PowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        packageManager = getPackageManager();

        mCommonScanParams = new ScannerCommonParams();

        // get header list
        m_storageHeader = (StorageHeader)StorageHeader.deserializeObject();

        m_Cal = Calendar.getInstance();
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        gLogger.putt("Registration key: %s\n", m_strRegKey);
        initTriggerKeyMap();


        // read preferences
        loadPreferences();

        Log.i("CIHMobileGrid","+++ ON CREATE +++");
        // The log is opened only if logging is enabled and not already open, so a restarted
        // activity reuses the open file. The size limit must be set before open.
        if (logging_on && !gLogger.isOpened()) {
            gLogger.setFileLengthLimit(logging_size);
            if (gLogger.open(MobileGridApp.LOG_FULLPATH, true)) {
                gLogger.putt(String.format("=== Start log [max size: %d]===\n", logging_size));
            } else {
                Toast.makeText(getApplicationContext(), "ERROR: log not created!", Toast.LENGTH_LONG).show();
            }
        }

        // Grid logger
        if (logging_on && !gridLogger.isOpened()) {
            if (gridLogger.open(MobileGridApp.LOG_GRID_FULLPATH, true)) {
                gridLogger.putt(String.format("=== Start Grid log [max size: %d]===\n", logging_size));
            } else {
                Toast.makeText(getApplicationContext(), "ERROR: Grid log not created!", Toast.LENGTH_LONG).show();
            }
        }
        // Runs after the loggers are opened, so the app info lands in the new log.
        logAppInfo();

        // If the service layer finished initialising before this point, the completion steps run
        // right away. Otherwise only the service binding is started here.
        if (app.bSDMInitFinished) {
            completionInit();
            SDMInitFinished();
        } else
            app.bindMgaService();
    }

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
                            m.what = MESSAGE_START_UPLOAD_ENGINE;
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
                        MobileGrid.this.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/download/android/NFCGears.apk")), REQUEST_DOWNLOAD_APK);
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
        mNotificationManager.notify(STATUS_NOTIFICATION_ID, notification);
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

            mNotificationManager.notify(STATUS_NOTIFICATION_ID, notice);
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

            mNotificationManager.notify(STATUS_NOTIFICATION_ID, notification);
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
                startActivityForResult(intentGridManager_, REQUEST_GRID_MANAGER);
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
        startActivityForResult(intentCloudOption_, REQUEST_SETTING_CLOUD);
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

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				drawer.openDrawer(Gravity.START);
				return true;
			case R.id.btscan:
				gLogger.putt("showDeviceManager\n");
				if (sdmHandler != null) {
					sdmHandler.showDeviceManager();
				}
				return true;

			case R.id.btnBrowser:
				Intent mapIntent = new Intent(MobileGrid.this, BrowserActivity.class);
				startActivity(mapIntent);

			return true;
				
			case R.id.btnWizard:
				doRunWizard();
				return true;
				
			case R.id.face_beacon:
				gLogger.putt("face_beacon\n");

				Intent wiz = new Intent(MobileGrid.this, FaceBeacon.class);
				startActivity(wiz);

				return true;
		case R.id.btnMGAP:
			if (m_MgapEngine != null) {
				if (m_MgapEngine.isTimerEventWorking()) {
					gLogger.putt("stop MGAP\n");
					m_MgapEngine.stopTimerEvent();
				} else {
					// If profile action 7 is assigned and the grid has rows, a session-end event
					// runs instead of starting the timer.
					if (m_MgapEngine.isProfileAssignToEvent(7) && !m_Grid.isGridEmpty()) {
						m_MgapEngine.startSessionEndEvent();
					} else {
						gLogger.putt("start MGAP\n");
						// Profile actions 17 and 38 need GPS. Without the GPS provider the user is
						// sent to the enable prompt and the timer is not started.
						if (m_MgapEngine.isActionInActiveProfile(17)
								|| m_MgapEngine.isActionInActiveProfile(38)) {
							if (!m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
								buildAlertMessageNoGps();
								return true;
							}
						}
						// The engine is given the current grid cell before the timer starts, so
						// the first event works on that cell.
						m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
						m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
						m_MgapEngine.startTimerEvent();
					}
				}
			}

			return true;
				
		case R.id.btnFWVersion:
			doShowFirmware();
			return true;
			
		case R.id.btnMsg:
			doSendMessage();
			return true;
			
		case R.id.upload:
			gLogger.putt("user wants to upload grid\n");
			// With "ask before upload" on, the dialog does the upload after saving the user's
			// choice of whole grid or new rows only. The direct upload below is skipped.
			if (m_MgapEngine != null && m_bUseMgap) {
				if (m_MgapEngine.isAskBeforeUploadEnabled()) {
					askForUploadNewRows();
					return true;
				}
			}
			doUpload(false, m_iGridSlot);
			return true;
			
		case R.id.bcscan:
			doCameraScan();
			return true;
			
		case R.id.btnExit:
			askForExit();
			return true;
			
		case R.id.find_item:
			doFindItem();
			// Returns false even though the search ran, so the framework still handles this item
			// itself.
			return false;

			case R.id.mgap_startstop:
				m_bMgapStartStop = !m_bMgapStartStop;
				// Flips the state, updates the icon and tells the engine. putData sends 0 for
				// start and 1 for stop.
				mgMenu.findItem(R.id.mgap_startstop).setIcon(m_bMgapStartStop ? R.drawable.ic_menu_stop : R.drawable.ic_menu_play);

				m_MgapEngine.setStartStopButton(m_bMgapStartStop);
				m_MgapEngine.putData("", null, 8, m_bMgapStartStop ? 0 : 1, -1);
			return true;
				
			default:
				return false;
		}
	}
	
	private void askForUploadNewRows() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		gLogger.putt("askForUploadNewRows\n");
		builder.setMessage("Do you want to upload new rows or whole grid?")
		.setCancelable(false)
		.setPositiveButton("New rows", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				m_bUploadWholeGrid = false;
				savePreferences();
				doUpload(false, m_iGridSlot);
			}
		})
		.setNegativeButton("Whole grid", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				m_bUploadWholeGrid = true;
				savePreferences();
				doUpload(false, m_iGridSlot);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void buildAlertMessageNoGps() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns true whenever an enable request was made. This is also true if no activity could
	 * handle the request, because waitingForBluetooth and the return value are set either way.
	 * Request code 2 matches the result handler, and the scanner id goes with the request.
	 */
	private boolean enableBluetooth(int pID) {
		boolean bEnableRequested = false;
        m_BtAdapter = sdmHandler.getBluetoothAdapter(this);

        // A null adapter means Bluetooth is unavailable. The user is told and no request is made.
        if (m_BtAdapter == null) {
        	Toast.makeText(this, "Bluetooth is not available.\nTry to turn it off and on.", Toast.LENGTH_LONG).show();
        	gLogger.putt("Bluetooth is not available. Try to turn it off and on.\n");
        } else {
	        // bluetooth adapter exists
	        if (!m_BtAdapter.isEnabled()) {
	            waitingForBluetooth = true;
				try {
		            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		            enableBtIntent.putExtra("scanner_id", pID);
		            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} catch (ActivityNotFoundException e) {
					gLogger.putt("unable to enable bluetooth: %s\n", e.toString());
		        	Toast.makeText(this, "Unable to turn Bluetooth on.\nPlease go to Wireless settings and enable Bluetooth.", Toast.LENGTH_LONG).show();
				}
	        	bEnableRequested = true;
	        }
        }

        return bEnableRequested;
	}
	
	@Override
	 public synchronized void onPause() {
		gLogger.putt("MobileGrid.onPause\n");
		super.onPause();
		m_bActive = false;
	 }
	
    @Override
    public synchronized void onResume() {
        super.onResume();
		gLogger.putt("MobileGrid.onResume\n");
		m_bActive = true;
		// bStart latches to true on the first resume and is never cleared here.
		if(!bStart) {
			bStart = true;
		}
    }

    @Override
    public void onStop() {
    	Log.d("CIHMobileGrid", "StartingMGASDM.onStop");
    	gLogger.putt("MobileGrid.onStop\n");
    	super.onStop();
    	m_bActive = false;
    }
    
    @Override
    public void onStart() {
    	Log.d("CIHMobileGrid", "StartingMGASDM.onStart");
	    super.onStart();
	    gLogger.putt("MobileGrid.onStart\n");
	    m_bActive = true;

		// The SEUIC key receiver is registered on every start, and it is never unregistered in
		// this class.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				(SEUICBuiltinScannerKeyReceiver),
				new IntentFilter("SeuicKeyService.wake up")
		);
    }
    
    @Override
    public void onRestart() {
    	Log.d("CIHMobileGrid", "StartingMGASDM.onRestart");
 	    super.onRestart();
 	    gLogger.putt("MobileGrid.onRestart\n");
 	    // Returning to the activity sends the engine the current grid cell along with a launch
 	    // event.
 	    if (m_bUseMgap && m_MgapEngine != null) {
 	    	m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
 	    	m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
 	    	m_MgapEngine.startGihLaunchEvent();
 	    }
     }
    
    private void startLocation() {
    	if (m_locationManager != null) {
			gLogger.putt("Start listen for location updates\n");
    		if (CheckPermissions.hasLocationPermissions(mContext)) {
				// Time and distance limits of 0 ask for every GPS fix. Nothing is registered
				// without location permission.
				m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			}

    	}
    }
    
    private void stopLocation() {
    	if (m_locationManager != null) {
    		m_locationManager.removeUpdates(this);
  			gLogger.putt("stopLocation\n");
    	}
    }
    
    
    private void askDisablCMode(SioDevice device) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

		builder.setCancelable(false);
		builder.setTitle("Constant Read Mode");
		builder.setMessage(String.format("%s in cMode. Do you want to cMode OFF?", device.getDeviceName()));
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	SdmHandler.gLogger.putt("Main. askDisablCMode. Selected: OK\n");
	       		sdmHandler.setConstantRead(device.getDeviceAddr(), false);
	       		// Waits 200 ms so the constant-read off command can reach the device before the
	       		// device handlers are torn down.
	       		new Handler().postDelayed(new Runnable() {
	       			@Override
	       			public void run() {
	       				releaseResource();
	       			}
	       		}, 200);
	       		}
	       		});
	       builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	SdmHandler.gLogger.putt("Main. askDisablCMode. Selected: NO\n");
		    	releaseResource();
		    }
		});

	    // Create the alert dialog using alert dialog builder
	    final AlertDialog dialog = builder.create();
	    
	    // Show the alert dialog
	    dialog.show();
    }
    
    private void releaseResource() {

		// Shutdown runs at most once. The U1862 constant-read check comes first because it may
		// open a dialog and return early; both dialog buttons call this method again, and the flag
		// is cleared first so the second pass goes past the check.
		Log.d("CIHMobileGrid", "StartingMGASDM.MobileGrid.releaseResource1");
    	gLogger.putt("releaseResource: %B\n", bReleaseResource);

    	// Only the first connected U1862 that is in constant read gets a prompt. Any others are
    	// skipped, because the flag is already false when the dialog calls back.
    	if (bNeedToShect1862) {	// ask to turn cMode off for 1862 devices first
    		bNeedToShect1862 = false;
    		if (mConnectedDevices != null && mConnectedDevices.size() > 0) {
    			for (int i = 0; i < mConnectedDevices.size(); i++) {
    				SioDevice device = mConnectedDevices.get(i);
    				if (ScannerHandler.isDeviceU1862(device.getDeviceName()) && device.getScannerParams().rfid_constant_read) {
 					askDisablCMode(device);
    					return;
    				}
    			}
    		}
    	}

    	// Set only after the constant-read check, so an early return for the dialog does not block
    	// the shutdown that follows it.
    	if (bReleaseResource) {
    		return;
    	}
    	
    	bReleaseResource = true;
    	
		if (reciverTimerUpload != null) {
			unregisterReceiver(reciverTimerUpload);
			reciverTimerUpload = null;
		}
    	stopDebugTimer();
    	stopShowSingleRead();
    	
    	if (rateApp != null)
    		rateApp.deinitReviews();
    	
    	savePreferences();
    	
    	if (m_MgapEngine != null && m_bUseMgap) {
    		m_MgapEngine.saveProfileValues(m_Grid.getCurrentListname());
    	}
		stopLocation();
		stopAutoUploadTimer();
		if (m_bcastReceiver != null) {
			unregisterReceiver(m_bcastReceiver);
			m_bcastReceiver = null;
		}
		if (advertisingFailureReceiver != null) {
			unregisterReceiver(advertisingFailureReceiver);
			advertisingFailureReceiver = null;
		}
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
			mNotificationManager = null;
		}
		// When there is no m_MobileGrid instance, shutdown stops here. The engines, grid,
		// databases and device handlers are then left as they are and the process does not exit.
		if (m_MobileGrid == null)
			return;

		if (m_GridEngine != null)
			m_GridEngine.releaseResources();
		stopOihDbAutoUpdateScheduler();

		// Marks the coming Bluetooth drop as expected before the device handlers are
		// deinitialised.
		expectedBtDisconnect = true;

		if (handler != null) {
			handler.removeMessages(3315);
		}
		
		gLogger.putt("after unbind\n");

		if (m_MgapEngine != null) {
			m_MgapEngine.stop();
			m_MgapEngine.clear();
		}

		if (m_Grid != null)
			m_Grid.close();
		m_GridContainer.close();

		gLogger.putt("try to close all local DBs\n");
		if (sqlHelper != null) {
			if (sqlHelper.isOpened())
				sqlHelper.closeDB();
		}
		if (sqlHelperTicket != null) {
			if (sqlHelperTicket.isOpened())
				sqlHelperTicket.closeDB();
		}
		if (sqlHelperDevices != null) {
			if (sqlHelperDevices.isOpened()) {
				sqlHelperDevices.closeDB();
			}
		}
		gLogger.putt("DBs closed\n");

		Log.d("CIHCIHMobileGrid", "sdmHandler.deinit 1");

		if(sdmHandler != null) {
			sdmHandler.deinit();
		}

		Log.d("CIHMobileGrid", "sdmHandler.deinit 4");
		gLogger.putt("=== End log ===\n");

		// The main log closes here, so anything logged after this point through gLogger is not
		// written to it.
		gLogger.close();
		MobileGridApp.resetDefaultExceptionHandler();
		finish();
		finishAffinity();

		if (sdm != null) {
			sdm.deinit();
		}

		if (keyReceiverR1102 != null) {
			unregisterReceiver(keyReceiverR1102);
		}

        // Ends the process, so nothing after this call runs. onDestroy's closing of the grid log
        // after releaseResource() runs only on the paths that return early.
        System.exit(0);

        Log.d("CIHMobileGrid", "StartingMGASDM.MobileGrid.releaseResource2");
    }

    
    @Override
    public void onDestroy() {
		Log.d("CIHMobileGrid", "StartingMGASDM.MobileGrid.onDestroy1");
    	gLogger.putt("MobileGrid.onDestroy\n");
    	// Shutdown goes through releaseResource(), which may show a constant-read dialog and
    	// return. Full teardown then waits for the user's answer.
    	super.onDestroy();
  		releaseResource();
   		gridLogger.putt("=== End Grid log ===\n");
   		gridLogger.close();
  	}

    @Override
    public void onNewIntent(Intent intent) {
		Log.d("CIHMobileGrid", "StartingMGASDM.MobileGrid.onNewIntent");
    	super.onNewIntent(intent);
    	gLogger.putt("MobileGrid.onNewIntent\n");

    	setIntent(intent);
        resolveIntent(intent);
    }

    /**
     * Also called from onNewIntent. The NFC tag ID is only logged, with its bytes reversed: ID
     * bytes 01 02 03 are logged as "030201".
     */
    void resolveIntent(Intent intent) {
		String action = intent.getAction();
		
		if (action != null) {
			gLogger.putt("have action: %s\n", action);
			if (action.equalsIgnoreCase(NfcAdapter.ACTION_TAG_DISCOVERED)) {
				byte[] tag_id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
				if (tag_id != null) {
					gLogger.putt("have %d ID bytes\n", tag_id.length);
					String strID = "Tag ID: ";
					for (int i = tag_id.length - 1; i >= 0 ; i--) {
						strID += String.format("%02X", (int)tag_id[i] & 0xFF);
					}
					strID += "\n";
					gLogger.putt(strID);
				}
			} else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
				 Toast.makeText(this, "Network connection changed", Toast.LENGTH_LONG).show();
			} else if (action.equalsIgnoreCase(Intent.ACTION_MAIN)) {
			} 
		}
		
		// The scanner is configured only if the address in the extra belongs to a device that is
		// already connected. Otherwise the user sees a toast.
		boolean bStartConfig =intent.getBooleanExtra("com.garrobex.mobilegrid.start_config", false); 
		if (bStartConfig) {
			gLogger.putt("start scanner configure\n");
			String strDevice = intent.getStringExtra("com.garrobex.mobilegrid.adress");
			if (mConnectedDevices.size() > 0 && mConnectedDevices.get(strDevice) != null) {
				doConfigureScanner(strDevice);
			} else {
				Toast.makeText(getApplicationContext(), "Device not connected", Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Every flag is unboxed here, so each Boolean field must be set before this runs. commit()
     * writes synchronously and is called from shutdown as well.
     */
    public void savePreferences() {
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	editor.putInt("font_size", m_iTextSize);
    	editor.putInt("last_connection_date", m_iLastConnectionDate);
    	editor.putInt("screen_orientation", m_iScreenOrientation);
    	editor.putString("m_strScannerSN", m_strScannerSN);
    	editor.putBoolean("upload_whole_grid", m_bUploadWholeGrid);
    	editor.putBoolean("screen_lock", m_bScreenLock);
    	editor.putBoolean("ticket_enable", bEnableTicket);
		editor.putBoolean("check_for_NFC", check_for_NFC);
		// install_shortcut is always stored as false.
		editor.putBoolean("install_shortcut", false);
		editor.putBoolean("location_seek_always", m_bLocationSeek);
		editor.putBoolean("location_seek_always_enable", m_bLocationSeekEnable);
		editor.putBoolean("grid_clear_on_upload", m_bClearOnUpload);
    	editor.putBoolean("grid_clear_on_upload_enable", m_bEnableClearOnUpload);
    	editor.putBoolean("grid_post_each_scan_enable", m_bEnablePostEachScan);

    	editor.putBoolean("cih_device_registration", m_bRegistered);
    	// An empty registration key is never written, so a key already stored stays in place.
    	if (m_strRegKey.length() > 0)
    		editor.putString("reg_key", m_strRegKey);

    	editor.putString("ticket_db_file", strTicketDBFile);
    	editor.putBoolean("OIH_enable", bEnableOIH);
    	editor.commit();
    }

/**
 * Reads every setting from the default shared preferences into fields. Many reads fall back to the
 * field's current value, so calling this again keeps earlier values for keys that were never
 * stored. A few settings are also normalized here, and renamed trigger device names are written
 * back.
 */
public void loadPreferences() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    logging_on = prefs.getBoolean("logging", true);
    logging_size = prefs.getLong("logging_size", 4096);
    check_for_NFC = prefs.getBoolean("check_for_NFC", check_for_NFC);
    bDataFromNFCGears = prefs.getBoolean("data_from_NFCGears", true);
    splash_logo = prefs.getBoolean("splash_logo", false);
    advertise_enable = prefs.getBoolean("advertise_enable", false);
    m_strAdvertiseValue = prefs.getString("advertise_value", "");

    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (bluetoothAdapter != null) {
        isMultipleAdvertisementSupported = bluetoothAdapter.isMultipleAdvertisementSupported();
    }
    // Advertising is switched off whenever the adapter is missing or lacks multiple-advertisement
    // support, whatever the stored setting says. With no adapter the flag keeps its earlier value,
    // which is false on the first load.
    if (!isMultipleAdvertisementSupported) {
        gLogger.putt("Main. sadvertise_enable = false\n");
        advertise_enable = false;
    }

    m_bUseApi = prefs.getBoolean("use_api", false);
    m_bKeepScreen = prefs.getBoolean("keep_screen", false);
    m_bShowIdleImage = prefs.getBoolean("show_idle_image", false);
    m_bActionbarEnable = prefs.getBoolean("actionbar_enable", true);
    m_bScreenLock = prefs.getBoolean("screen_lock", false);
    connect_on_launch = prefs.getBoolean("connect_on_launch", false);
    lock_icon = prefs.getBoolean("lock_icon", false);
    grid_column_autosize = prefs.getBoolean("grid_column_autosize", true);
    launch_on_reboot = prefs.getBoolean("launch_on_reboot", false);
    m_bUseMgap = prefs.getBoolean("use_mgap", false);
    // Location seeking is always on and is not taken from preferences.
    m_bLocationSeek = true;
    install_shortcut = prefs.getBoolean("install_shortcut", true);
    // The older install_shortcut flag is read from the separate MGPREFS store rather than the
    // default preferences.
    install_shortcutOld = getSharedPreferences(MGPREFS, 0).getBoolean("install_shortcut", true);
    m_bRegistered    = prefs.getBoolean("cih_device_registration", false);
    m_iTextSize = prefs.getInt("font_size", m_iDefaultFontSize);
    isl_prefix       = prefs.getString("list_name_prefix", "");	// this is set to "" when there is no preference node
    m_iSeqNum = prefs.getInt("isl_seqnum", 0);
    m_iScreenOrientation = prefs.getInt("screen_orientation", m_iScreenOrientation);
    m_strScannerSN   = prefs.getString("m_strScannerSN", "Unknown");
    m_strRegKey   = prefs.getString("reg_key", "");

    // default auto load/upload/clear etc
    m_bClearOnUpload = prefs.getBoolean("grid_clear_on_upload", m_bClearOnUpload);
    m_bEnableClearOnUpload = prefs.getBoolean("grid_clear_on_upload_enable", m_bEnableClearOnUpload);
    m_bClearDataFilterOnUpload = prefs.getBoolean("grid_clear_data_filter_on_upload_enable", m_bClearDataFilterOnUpload);
    m_bEnablePostEachScan = prefs.getBoolean("grid_post_each_scan_enable", m_bEnablePostEachScan);
    m_bUploadNewRows = prefs.getBoolean("upload_new_rows", m_bUploadNewRows);
    m_bEachUploadOneSession = prefs.getBoolean("ticket_each_upload_one_session" , m_bEachUploadOneSession);

    // The row count is upper-cased before parsing, so only the "MINS"/"MIN" removals can match it.
    // "10 MINS" becomes "10", and "OFF" or any "OFF..." value leaves the count at 0.
    String strAutoUploadRecords = prefs.getString("autoupload_rows", "OFF").toUpperCase();
    String strAutoUploadTimer = prefs.getString("autoupload_timer", "OFF");

    m_iAutouploadRows = 0;
    if (!strAutoUploadRecords.startsWith("OFF")) {
        if (strAutoUploadRecords.length() > 0) {
            strAutoUploadRecords = strAutoUploadRecords.replace(" ", "").replace("MINS", "").replace("MIN","").replace("mins", "").replace("min", "");
            // A value that is not a number leaves m_iAutouploadRows at the 0 set above, which
            // disables auto upload by rows.
            try {
                m_iAutouploadRows = Integer.valueOf(strAutoUploadRecords);
            }
            catch (NumberFormatException e) {
            }
        }
    }

    // The timer is compared case-insensitively, but the "mins"/"min" removal is case-sensitive, so
    // "5 MIN" fails Integer.decode and the timer becomes 0. Integer.decode also accepts "0x1E"
    // (30) and treats a leading zero as octal, so "010" gives 8.
    if (!strAutoUploadTimer.equalsIgnoreCase("off") && strAutoUploadTimer.length() > 0) {
        strAutoUploadTimer = strAutoUploadTimer.replace(" mins", "").replace(" min", "").replace("mins", "").replace("min", "");
        try {
            m_iAutouploadTimer = Integer.decode(strAutoUploadTimer);
        }
        catch (NumberFormatException e) {
            m_iAutouploadTimer = 0;
        }
    }
    else {
        m_iAutouploadTimer = 0;
    }

    m_iLastConnectionDate = prefs.getInt("last_connection_date", 0);

    // OIH
    bEnableOIH = prefs.getBoolean("OIH_enable", false);
    m_bOIHAutoUpdate = prefs.getBoolean("OIH_auto_update", false);
    bAuditOrAddMode = prefs.getBoolean("OIH_audit_or_add_mode", false);
    bQtyPrompt = prefs.getBoolean("OIH_qty_prompt", true);
    bIncludeLocation = prefs.getBoolean("OIH_include_location", false);
    bIncludeTimestamp = prefs.getBoolean("OIH_include_timestamp", false);

    strItemDBFile = prefs.getString("OIH_item_db_file", "");
    strUPCField = prefs.getString("OIH_item_field_upc", "");
    strItemIdField = prefs.getString("OIH_item_field_item_id", "");
    strDescField = prefs.getString("OIH_item_field_desc", "");

    // eTicket
    bEnableTicket = prefs.getBoolean("ticket_enable", false);
    m_bTicketAutoUpdate = prefs.getBoolean("ticket_auto_update", false);
    m_bTicketDownloadOnLogin = prefs.getBoolean("force_database_download_on_login", false);
    bTicketShowAllColumns = prefs.getBoolean("ticket_show_all_columns", false);
    strTicketAutoUpdateTime = prefs.getString("ticket_auto_update_time", "00:00");

    strTicketDBFile = prefs.getString("ticket_db_file", "");
    gLogger.putt("MobileGrid. load ticket DB: %s\n", strTicketDBFile);
    strTicketUPCField = prefs.getString("ticket_field_upc", "");
    strTicketNameField = prefs.getString("ticket_field_name", "");
    strCheckingField = prefs.getString("ticket_field_checkin", "");
    strImageField = prefs.getString("ticket_field_image", "");

    strDuplicatedSound = prefs.getString("duplicate_sound", strDuplicatedSound);
    strCheckinSound = prefs.getString("checkin_sound", strCheckinSound);
    strNotFoundSound = prefs.getString("not_found_sound", strNotFoundSound);
    strUploadMode = prefs.getString("upload_mode", strUploadMode);

    m_bRfidConstantRead = prefs.getBoolean("rfid_constant_read", m_bRfidConstantRead);
    m_iScanningTime = prefs.getInt("rfid_scanning_time", m_iScanningTime);
    m_iIntervalTime = prefs.getInt("rfid_interval_time", m_iIntervalTime);

    // idChamp Blue Snap
    m_strBlueSnapDeviceType = prefs.getString("bluesnap_device_type", "Generic");

    // The value is read and then discarded, so it has no effect here.
    prefs.getBoolean("volume_up_enable", false);

    // NFC posting and data formats both default to "HEX", the second entry in
    // DATA_POSTING_FORMAT_LIST.
    String str = DATA_POSTING_FORMAT_LIST[1];
    m_strNfcFormat = prefs.getString("nfc_posting_format",  str);
    m_strScanfobNfcMode = prefs.getString("scanfob_nfc_mode", "ISO 15693");
    m_strNfcDataFormat = prefs.getString("nfc_data_format", str);

    // The trigger keys are read only once triggerKeyMap exists. Their default is the map entry
    // under "-1". If the map is null, these fields keep their earlier values.
    if(triggerKeyMap != null) {
        strTriggerCam = prefs.getString("triggerCam_key", triggerKeyMap.get(String.valueOf(-1)));
        strTriggerCMode = prefs.getString("triggerCMode_key", triggerKeyMap.get(String.valueOf(-1)));
        strTriggerScan1 = prefs.getString("triggerScan1_key", triggerKeyMap.get(String.valueOf(-1)));
        strTriggerScan2 = prefs.getString("triggerScan2_key", triggerKeyMap.get(String.valueOf(-1)));
        strTrigger2 = prefs.getString("trigger2_key", triggerKeyMap.get(String.valueOf(-1)));
        strTrigger3 = prefs.getString("trigger3_key", triggerKeyMap.get(String.valueOf(-1)));
        strTrigger4 = prefs.getString("trigger4_key", triggerKeyMap.get(String.valueOf(-1)));
    }
    strCommand1 = prefs.getString("trigger2_command", strCommand1);
    strCommand2 = prefs.getString("trigger3_command", strCommand2);
    strCommand3 = prefs.getString("trigger4_command", strCommand3);

    bTrigger2Hex = prefs.getBoolean("trigger2_hex", bTrigger2Hex);
    bTrigger3Hex = prefs.getBoolean("trigger3_hex", bTrigger3Hex);
    bTrigger4Hex = prefs.getBoolean("trigger4_hex", bTrigger4Hex);
    boolean bCrLf1Hex = prefs.getBoolean("pref_cmd1_cr_lf", false);
    boolean bCrLf2Hex = prefs.getBoolean("pref_cmd2_cr_lf", false);
    boolean bCrLf3Hex = prefs.getBoolean("pref_cmd3_cr_lf", false);

    gLogger.putt("loadPreferences\nbCrLf1Hex=%B  bCrLf2Hex=%B bCrLf3Hex=%B\n",
            bCrLf1Hex, bCrLf2Hex, bCrLf3Hex);
    // CR/LF is appended in the form that matches each command's hex flag. For a hex command it is
    // the text "0D0A", otherwise the real "\r\n" characters. Command 1 pairs with trigger 2,
    // command 2 with trigger 3, and command 3 with trigger 4. Each call appends again to the
    // current field only when no stored command exists, because a stored command is reread first.
    if (bCrLf1Hex) {
        if (bTrigger2Hex) {
            strCommand1 += "0D0A";
        }
        else {
            strCommand1 += "\r\n";
        }
    }

    if (bCrLf2Hex) {
        if (bTrigger3Hex) {
            strCommand2 += "0D0A";
        }
        else {
            strCommand2 += "\r\n";
        }
    }

    if (bCrLf3Hex) {
        if (bTrigger4Hex) {
            strCommand3 += "0D0A";
        }
        else {
            strCommand3 += "\r\n";
        }
    }

    gLogger.putt("loadPreferences\n"
                    + "strTriggerScan1=%s  strTriggerScan2=%s strTrigger2=%s strTrigger3=%s strTrigger4=%s strCommand1=%s strCommand2=%s strCommand3=%s\n",
            strTriggerScan1, strTriggerScan2, strTrigger2, strTrigger3, strTrigger4, strCommand1, strCommand2, strCommand3);

    String strTriggerDeviceDefault = "Bluetooth";
    // The default for scan type 1 depends on the device model, and the first substring match wins.
    // This default applies only when the user never stored a scan type.
    if (Build.MODEL.contains("C5100"))
        strTriggerDeviceDefault = "idChamp® C5100 UHF";
    else if (Build.MODEL.contains("ax6753_66_sh_n"))
        strTriggerDeviceDefault = "idChamp® MT8-B UHF";
    else if (Build.MODEL.contains("XG200"))
        strTriggerDeviceDefault = "Built-in XG200";
    else if (Build.MODEL.contains("H450"))
        strTriggerDeviceDefault = "Built-in H450";
    else if (Build.MODEL.contains("CipherLab RS30"))
        strTriggerDeviceDefault = "Built-in RS30";
    else if (Build.MODEL.contains("XC1003"))
        strTriggerDeviceDefault = "Built-in XC1003";
    else if (Build.MODEL.contains("Juno_T41"))
        strTriggerDeviceDefault = "Built-in T41";
    else if (Build.MODEL.contains("SG8108"))
        strTriggerDeviceDefault = "idChamp® MT8-A UHF";
    else if (Build.MODEL.contains("SG7100"))
        strTriggerDeviceDefault = "idChamp® MP5 UHF";
    else if (Build.MODEL.contains("PDT-90P"))
        strTriggerDeviceDefault = "idChamp® A9 Barcode";

    strTriggerScanType1 = prefs.getString("triggerScanType1_key", strTriggerDeviceDefault);
    strTriggerScanType2 = prefs.getString("triggerScanType2_key", "Bluetooth");

    gLogger.putt("TriggerScanType1=%s  TriggerScanType2=%s\n", strTriggerScanType1, strTriggerScanType2);

    // Old trigger device names are mapped to the current names. When a mapping happens, the new
    // value is saved so later loads read it directly. The type 1 write also stores type 2 as it
    // stood before its own rename. The check below then renames and saves type 2 separately.
    String strTriggerScanType1Old = strTriggerScanType1;
    strTriggerScanType1 = checkOldBradName(strTriggerScanType1);
    if (!strTriggerScanType1.equals(strTriggerScanType1Old)) {
        gLogger.putt("TriggerScanType1old=%s  TriggerScanType1New=%s\n",strTriggerScanType1Old ,strTriggerScanType1);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("triggerScanType1_key", strTriggerScanType1);
        edit.putString("triggerScanType2_key", strTriggerScanType2);
        edit.commit();
    }

    String strTriggerScanType2Old = strTriggerScanType2;
    strTriggerScanType2 = checkOldBradName(strTriggerScanType2);
    if (!strTriggerScanType2.equals(strTriggerScanType2Old)) {
        gLogger.putt("TriggerScanType2Old=%s  TriggerScanType2New=%s\n",strTriggerScanType2Old ,strTriggerScanType2);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("triggerScanType2_key", strTriggerScanType2);
        edit.commit();
    }

    // Remove-period labels are converted to milliseconds. "1 month" counts as 28 days and "2
    // months" as 56 days, so 1 day is 86,400,000 ms. "upload" gives 0 and "1 min" gives 60,000 ms.
    // An unknown label leaves m_lRemovePeriod unchanged. A null label throws, unless the field
    // already held a value when no preference was stored.
    m_strRemovePeriod = prefs.getString("remove_old_grids_period", m_strRemovePeriod);

    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[0]))
        m_lRemovePeriod = 1000L * 60L * 60L * 24L;  //  1 day   = 24 hours (hours)   60 minutes (mins)   60 seconds (secs)   1000 milliseconds (thousandths)
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[1]))
        m_lRemovePeriod = 1000L * 60L * 60L * 24L * 7L; // 1 week
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[2]))
        m_lRemovePeriod = 1000L * 60L * 60L * 24L * 14L;
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[3]))
        m_lRemovePeriod = 1000L * 60L * 60L * 24L * 28L;
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[4]))
        m_lRemovePeriod = 1000L * 60L * 60L * 24L * 56L;
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[5]))
        m_lRemovePeriod = 1000L * 60L * 60L * 24L * 84L;
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[6]))
        m_lRemovePeriod = 0;
    if(m_strRemovePeriod.contentEquals(REMOVE_PERIOD_LIST[7]))
        m_lRemovePeriod = 1000L * 60L * 1L;

    m_bRemoveGrids = prefs.getBoolean("remove_old_grids", m_bRemoveGrids);

    m_bPostEachScan = prefs.getBoolean("post_each_scan", m_bPostEachScan);

    m_strScanColumnNumber = prefs.getString("scan_column_number" , "");

    // we support tag filters. check for changes
    ListTagPatterns= Arrays.asList(getResources().getStringArray(R.array.tag_filter_pattern_list));
    // Any stored pattern other than entries 1 or 2 falls back to filter index 0. The resource
    // array must hold at least three entries.
    String strFilterTagPattern = prefs.getString("pref_tag_type_filters", ListTagPatterns.get(0));
    iTagFilterPattern = 0;
    if (strFilterTagPattern.equals(ListTagPatterns.get(1)))
        iTagFilterPattern = 1;
    else if (strFilterTagPattern.equals(ListTagPatterns.get(2)))
        iTagFilterPattern = 2;

    List<String> listTrigerModeValue = Arrays.asList(getResources().getStringArray(R.array.const_read_mode_value));
    // Only the second mode value selects act-while-pressed. Every other stored value, the default
    // included, clears it.
    String strTriggerMode = prefs.getString("cmode_trigger_mode", listTrigerModeValue.get(0));
    if (strTriggerMode.equals(listTrigerModeValue.get(1)))
        bDoWhilePressed = true;
    else
        bDoWhilePressed = false;

}

    /**
     * Returns the current name for one of six older trigger device names. Any other input is
     * returned unchanged. Matching is exact and case-sensitive, and null input throws.
     */
    String checkOldBradName(String inTriggerName)
    {
        String newTriggerName;
        if (inTriggerName.equals("Built-in Barcode"))
            newTriggerName = "idChamp® A9 Barcode";
        else if (inTriggerName.equals("Built-in UHF"))
            newTriggerName = "idChamp® A9 UHF";
        else if (inTriggerName.equals("R1102 Barcode"))
            newTriggerName = "idChamp® MP5 Barcode";
        else if (inTriggerName.equals("R1102 UHF"))
            newTriggerName = "idChamp® MP5 UHF";
        else if (inTriggerName.equals("R1115 Barcode"))
            newTriggerName = "idChamp® MT8-A Barcode";
        else if (inTriggerName.equals("R1115 UHF"))
            newTriggerName = "idChamp® MT8-A UHF";
        else
            newTriggerName = inTriggerName;

        return newTriggerName;
    }

// ---------------------------------------------------------------------------------
    boolean CheckAutoUploadRows(String inAutoUpload) {

        boolean bInputOK = false;
        if (inAutoUpload.length() == 0)
            bInputOK = false;
        else {
            if (inAutoUpload.toUpperCase().startsWith("OFF"))
                bInputOK = true;
            else {
                // Unlike loadPreferences, this does not upper-case first, so lowercase suffixes
                // are also removed. The result can therefore differ from what loading later
                // accepts, for example "10 Min".
                inAutoUpload = inAutoUpload.replace(" ", "").replace("MINS", "").replace("MIN", "").replace("mins", "").replace("min", "");
                try {
                    Integer.valueOf(inAutoUpload);
                    bInputOK = true;
                }
                catch (NumberFormatException e) {
                    ;
                }
            }
        }

        return bInputOK;
    }

// ---------------------------------------------------------------------------------


	/**
	 * Only acts when at least one device is connected and the address matches one of them.
	 * Non-Scanfob devices get a toast and are never reconfigured. A nonzero result from
	 * reconfigScanner is treated as an SDM error code.
	 */
	private void doConfigureScanner(String selectedAddress) {
    	if(mConnectedDevices.size()>0){
            SioDevice device = mConnectedDevices.get(selectedAddress);
            if(device!=null){
            	if(!ScannerHandler.isDeviceScanfob(device.getDeviceName())){
            		Toast toast = Toast.makeText(getApplicationContext(), "This option is only available for Scanfob devices", Toast.LENGTH_LONG);
            		toast.show();
            		return;
            	}            	
            	int err = sdmHandler.reconfigScanner(selectedAddress);
            	if(err!=0)
            		showAlertError("ConfigScanner", SdmError.getErrorString(err));
            	
	        }
    	}

		
	}

	void test(){
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    	builder.setView(new ColorView(this, Color.GREEN));
    	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {				 

			        
			    }
			});
    
		AlertDialog dlg = builder.create();
		
		dlg.show();

	}
	public class ColorView extends View{
		int color;
		
		public ColorView(Context context, int color){
			super(context);
			
			this.color = color;
		}
		
		@Override
	    protected void onDraw(Canvas canvas) {
	      canvas.drawColor(this.color);
	    }	
	}
	protected void askForExit(){
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    	builder.setTitle("Cloud-In-Hand Mobile Grid");
    	builder.setMessage("Do you want to quit Cloud-In-Hand Mobile Grid?");
    	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {				 

				releaseResource();
			        
			    }
			});
    	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// Do nothing
    		}
    	});  
    
		AlertDialog dlg = builder.create();
		
		dlg.show();

	}

	
	/**
	 * Asks whether to upload or discard the current slot's grid. Upload marks grid_update_pending
	 * before starting a full, non-partial upload.
	 */
	protected void askForUploadGrid(final String msg){
		gLogger.putt("askForUploadGrid\n");
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    	builder.setTitle("Cloud-In-Hand Mobile Grid");
    	builder.setMessage(msg);
    	builder.setPositiveButton("Upload", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 
				 grid_update_pending = true;
				 
				 doUpload(false, m_iGridSlot);
				 

			    }
			});
    	builder.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// The grid is saved with mode 7 before it is cleared, so the discarded data is
    			// still stored. Afterwards the header is rebuilt and one empty row is added,
    			// leaving the grid ready for input.
    			gLogger.putt("tapped discard\n");
    			saveCurrentGrid(7, m_iGridSlot,m_strGridGroupId);

            	clearGrid();
            	updateGridHeader(m_iGridSlot);

            	setupHiddenColumns(m_Grid);
            	
            	m_Grid.addRow();
            	
            	gLogger.putt("discarded\n");
    		
    		}
    	});  
    
		AlertDialog dlg = builder.create();
		
		dlg.show();
	}

	private void clearGrid(){
		gLogger.putt("MobileGrid.clearGrid\n");
		m_Grid.clearGrid();
		
		gLogger.putt("grid cleared\n");

	}
	
	/**
	 * The browser is opened on a fixed download link. If no activity can handle ACTION_VIEW, only
	 * a toast is shown.
	 */
	protected void askForDownloadCameraApp(){
		gLogger.putt("askForDownloadCameraApp\n");
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    	builder.setTitle("Cloud-In-Hand Mobile Grid");
    	final String msg = "Market app not found on this device\nDo you want to download scanner app directly using the browser app?";
    	builder.setMessage(msg);
    	builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 
				// Need to download 
					

		        Uri uri = Uri.parse("http://zxing.googlecode.com/files/BarcodeScanner4.31.apk");

		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		        try
		        {
		            startActivity(intent);
		        }
		        catch (ActivityNotFoundException e) 
		        {
		            Toast.makeText(getApplicationContext(), "Note: Default browser not found!", Toast.LENGTH_LONG).show();   
		      }
			        
			    }
			});
    	builder.setNegativeButton("Discard", null); 
    
		AlertDialog dlg = builder.create();
		
		dlg.show();
	}	


	
	/**
	 * Slot mapping here: -1 is m_Grid, 0 is m_Grid1, and any other value is m_Grid2. doUploadGrid
	 * maps slots differently.
	 */
	private void updateGridHeader(int grid_slot) {
		gLogger.putt("updateGridHeader\n");
		GridMagic grid;
		if(grid_slot==-1)
			grid = m_Grid;
		else if(grid_slot==0)
			grid = m_Grid1;
		else 
			grid = m_Grid2;
		
		grid.resetHeader();
		int columns = getColumnNumber();
		gLogger.putt("columns: %d\n", columns);
		grid.setColCount(columns);
		 
		grid.setColumnsAutosize(grid_column_autosize);
			
		// Column 0 is always the row number "N". Storage header columns are shifted by one, so
		// header i goes into grid column i+1. The column count from getColumnNumber must allow for
		// that extra column.
		grid.setHeader(0,"N");	

		
		if(m_storageHeader!=null){
			for(int i=0; i<m_storageHeader.headers.size(); i++){
				grid.setHeader(i+1,m_storageHeader.getColumnName(i));
			}
		}
		if(m_bUseGlobalGrid)
			grid.updatePersistentDataHeader();

		// Only the grid for the active slot is redrawn. Other slots get their new header without a
		// refresh.
		if(grid_slot==m_iGridSlot)
			grid.refresh();
	}	
    
    //OIH
	protected void updateOIHDB(){
		if(bEnableOIH){
			if(sqlHelper == null){
				sqlHelper = new SQLiteHelper(MobileGridApp.DB_PATH+"/"+strItemDBFile,  false, true);
			}
			
			// The database is closed before it is opened, so every call reloads it. This also
			// picks up a changed strItemDBFile path.
			sqlHelper.closeDB();
			if (sqlHelper.openDB(MobileGridApp.DB_PATH+"/"+strItemDBFile, true)) {
				//read column names
				dbHeader = sqlHelper.getHeader("mainFTS");
				
				// This uses an exact, case-sensitive match and stops at the first hit.
				// getItemDescription matches without regard to case. If nothing matches,
				// iDescription keeps its old value.
				for (int i=0; i<dbHeader.length; i++)
					if (dbHeader[i].equals(strDescField)) {
						this.iDescription = i;
						break;
					}

			} 
			else 
				Toast.makeText(getApplicationContext(), "Can't open database: "+ strItemDBFile, Toast.LENGTH_LONG).show();
		}
	}
	
		/**
		 * Columns are matched with contains(). A header name that is a substring of the configured
		 * field name counts as a match, and a later match overwrites an earlier one. When a column
		 * matches the check-in field, the UPC test is skipped for that column.
		 */
		protected void updateTicketDB(){
		if(bEnableTicket){
			gLogger.putt("MobileGrid.updateTicketDB\n");
			gLogger.putt("ticket check-in field name: %s\n", strCheckingField);
			gLogger.putt("ticket check-in field pos: %d\n", iCheckin);
			if(sqlHelperTicket == null){
				sqlHelperTicket = new SQLiteHelper(MobileGridApp.DB_PATH+"/"+strTicketDBFile,  false, true);

			}
			else if(!sqlHelperTicket.isOpened())
				sqlHelperTicket.openDB(MobileGridApp.DB_PATH+"/"+strTicketDBFile, true);
				
			if (sqlHelperTicket.isOpened()) {
				//read column names
				dbHeader = sqlHelperTicket.getHeader("mainFTS");
				if(dbHeader!=null){
					for (int i=0; i<dbHeader.length; i++)
						if (strCheckingField.contains(dbHeader[i])){
							gLogger.putt("check-in field detected at pos: %d\n", i);
							this.iCheckin = i;							
						}				
						else if (strTicketUPCField.contains(dbHeader[i])){
							gLogger.putt("UPC field detected at pos: %d\n", i);
							this.iUPC = i;
						}
				}
				
				else{
					// A missing header turns off attendee check-in for good. The database file
					// name is cleared and the preferences are saved, so the setting persists
					// across restarts.
					Toast.makeText(getApplicationContext(), "Attendee database is broken. Attendee Check-in would be disabled", Toast.LENGTH_LONG).show();
					bEnableTicket = false;
					sqlHelperTicket.closeDB();
					strTicketDBFile = "";
					savePreferences();

				}
				
			} 
			else 
				Toast.makeText(getApplicationContext(), "Can't open database: "+ strTicketDBFile, Toast.LENGTH_LONG).show();				
		}


	}


	/**
	 * The description column is looked up lazily if updateOIHDB did not set it. Returns "" when no
	 * column matches. In that case iDescription stays -1 and the search runs again on the next
	 * call.
	 */
	protected String getItemDescription(String[]item){
		if(iDescription == -1 && bEnableOIH){
			int i = 0;
			for (i=0;i<dbHeader.length; i++)
				if (strDescField.equalsIgnoreCase(dbHeader[i])){
					iDescription = i;
					return item[iDescription];
				}
			
			return "";

		}
		else
			return item[iDescription];
		

	}
	/**
	 * Returns 0 both when the UPC field is column 0 and when it is not found at all. Callers
	 * cannot tell these two cases apart.
	 */
	private int detectUPCColumn(){
		int i = 0;
		for (i=0;i<dbHeader.length; i++)
			if (strUPCField.equalsIgnoreCase(dbHeader[i])){
				return i;
			}
		
		return 0;

	}	
	
	/**
	 * Same lazy lookup as getItemDescription, but it uses contains() to match the way
	 * updateTicketDB does.
	 */
	protected String getItemCheckin(String[]item){
		gLogger.putt("getItemCheckin\n");
		if(iCheckin == -1 && bEnableTicket){
			int i = 0;
			for (i=0;i<dbHeader.length; i++)
				if (strCheckingField.contains(dbHeader[i])){
					gLogger.putt("check-in field detected at pos %d\n", i);
					iCheckin = i;
					return item[iCheckin];
				}
			
			return "";

		}
		else
			return item[iCheckin];
		

	}
	
	private void showISLOptions() {
		Intent intent = new Intent(mContext, CloudPreferenceActivity.class);
		// Request code 8 returns from the cloud settings screen. isl_upload_pending tells the
		// result handler to resume the upload.
		startActivityForResult(intent, REQUEST_SETTING_CLOUD);

	}	
	
	/**
	 * The data filter is cleared before any upload path runs. If the MGAP profile has event 5
	 * assigned, that event takes over the upload completely. In that case neither the attendance
	 * upload nor the grid upload runs.
	 */
	protected void doUpload(boolean bUploadPartial, int slot){
		if(m_bClearDataFilterOnUpload)
			sdmHandler.clearDataInDataFilterEngine();
		if(m_MgapEngine!=null && m_bUseMgap && m_MgapEngine.isProfileAssignToEvent(5)){
			gLogger.putt("use GIH-UPLOAD event for upload\n");
			m_MgapEngine.startGihUploadEvent();
		}
		else{
			gLogger.putt("doUpload\n");
	    	if(bEnableTicket && strUploadMode.contains("Attendance")){
	    		doUploadCheckedIn(bUploadPartial);
	    	}
	    	else{
	    		doUploadPresent(bUploadPartial, slot);
	    	}
		}
	}   

	private void doUploadPresent(boolean bUploadPartial, final int iGridSlot){
		gLogger.putt("doUploadPresent. iGridSlot=%d\n", iGridSlot);
		// A full upload resets the MGAP scan counter and sets upload_done. A partial upload leaves
		// MGAP state alone.
		if(m_MgapEngine!=null && !bUploadPartial){
			gLogger.putt("try to stop MGAP upload engine\n");
			m_MgapEngine.resetScanCounter();
			m_MgapEngine.setVariable("upload_done", "true");
		}
		gLogger.putt("check isl settings\n");
		// Both the decrypted login and the decrypted password must be non-empty. Otherwise the
		// user is sent to account settings.
		if(!CloudPreferenceFragment.getDecryptedUserLogin(this).equals("")
				&& !CloudPreferenceFragment.getDecryptedUserPW(this).equals("")){
			if(bUploadPartial){
				gLogger.putt("rows in grid: %d\n", m_Grid.getRowCount());
				gLogger.putt("last uploaded row: %d\n", m_iLastUploadedRow);
				// Only rows added since the last partial upload are sent. Example: with 10 rows
				// and m_iLastUploadedRow 6, four rows (7 to 10) are copied to a list named
				// "<list>_7-10".
				int rowsForUpload = m_Grid.getRowCount() - m_iLastUploadedRow;
				gLogger.putt("rows for upload: %d\n", rowsForUpload);
				gridLogger.putt("rows for upload: %d\n", rowsForUpload);
				if(rowsForUpload>0){
					String listName = String.format("%s_%d-%d", m_Grid.getCurrentListname(),
							m_iLastUploadedRow+1, m_iLastUploadedRow+rowsForUpload);
					if(m_Grid.copyRows(m_iLastUploadedRow+1, rowsForUpload, listName)){
						boolean islPersistentData = m_MgapEngine.getIslPersistentData();
						m_GridContainer.addGrid(listName, 2, rowsForUpload, strCustomerId, m_iGridSlot, m_strGridGroupId,
								islPersistentData, 0);
						// Advanced only after copyRows succeeds. A failed copy leaves the same
						// rows to be sent next time.
						m_iLastUploadedRow = m_Grid.getRowCount();
						// The upload engine's database is reloaded so it sees the grid just added
						// before uploading starts.
						if(m_GridEngine.isDatabasLoaded())
							m_GridEngine.reloadDatabase();
						m_GridEngine.doStartUploading(this, CloudPreferenceFragment.getDecryptedUserLogin(this),
								CloudPreferenceFragment.getDecryptedUserPW(this), m_strScannerSN, m_iSeqNum);
					}
				}
				else{
					gLogger.putt("not new data for CIH\n");
					gridLogger.putt("not new data for CIH\n");
				}
			}
			else{
				gLogger.putt("need to upload all grid\n");
				if(m_bUseGlobalGrid){
					gLogger.putt("use global grid\n");
					MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
					builder.setTitle("Cloud-In-Hand Mobile Grid");
					builder.setMessage("Do you want to upload Grid or Whole DB?");
					builder.setPositiveButton("Grid", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doUploadGrid(iGridSlot);
						}
					});
					builder.setNegativeButton("Whole DB", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doUploadWholeDB();
						}
					});

					AlertDialog dlg = builder.create();

					dlg.show();
				}
				else
					doUploadGrid(iGridSlot);
			}
			// Returning here keeps the missing-account dialog below for the no-credentials case
			// only.
			return;
		}
		gLogger.putt("ISL info is not filled\n");
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setTitle("Cloud-In-Hand Mobile Grid");
		builder.setMessage("Please enter cloud-in-hand.com account information first.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isl_upload_pending = true;
				showISLOptions();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
		});

		AlertDialog dlg = builder.create();

		dlg.show();
	}

	private void doUploadWholeDB(){
		gLogger.putt("doUploadWholeDB\n");
		m_GridEngine.doStartUploadingDB(this, "global_grid", CloudPreferenceFragment.getDecryptedUserLogin(this),
				CloudPreferenceFragment.getDecryptedUserPW(this), m_strScannerSN, m_iSeqNum);
	}

	/**
	 * Slot mapping here: 1 is m_Grid2, 0 is m_Grid1, and anything else, including -1, is m_Grid.
	 */
	private void doUploadGrid(int slot){
		gLogger.putt("do upload grid and start new grid(iGridSlot=%d)\n", slot);
		GridMagic grid;
		if(slot==1)
			grid = m_Grid2;
		else if(slot==0)
			grid = m_Grid1;
		else
			grid = m_Grid;

		if(!grid.isGridEmpty()){
			// Slot -1 saves slot 0, and saves slot 1 only when m_Grid2 exists and holds data. Both
			// are saved with mode 2.
			if(slot==-1){
				saveCurrentGrid(2, 0, m_strGridGroupId);
				if(m_Grid2!=null && !m_Grid2.isGridEmpty())
					saveCurrentGrid(2, 1, m_strGridGroupId);
			}
			else
				saveCurrentGrid(2, slot, m_strGridGroupId);
			if(m_bClearOnUpload)
				doNewGrid();
		}
		else{
			gLogger.putt("doUpload - no data in grid.\n");
			Toast.makeText(this, "No data in grid.", Toast.LENGTH_SHORT).show();
		}
		// Uploading starts even when the grid was empty. This sends whatever was already stored.
		if(m_GridEngine.isDatabasLoaded())
			m_GridEngine.reloadDatabase();
		m_GridEngine.doStartUploading(this, CloudPreferenceFragment.getDecryptedUserLogin(this),
				CloudPreferenceFragment.getDecryptedUserPW(this), m_strScannerSN, m_iSeqNum);
	}

	/**
	 * Uploads the records that were not scanned. They are written to a separate file, "absent_"
	 * plus the ticket database name, and that file may be deleted after upload.
	 */
	private void doUploadCheckedIn(boolean bUploadPartial) {
		gLogger.putt("MobileGrid.doUploadCheckedIn\n");
		String output_filename = MobileGridApp.DB_PATH + "/" + "absent_" +strTicketDBFile;
		if(makeNonScannedDb(output_filename))
			doUploadDb(output_filename, null, true);
		else{
			gLogger.putt("No absent records\n");
			
			Toast.makeText(this, "No absent records", Toast.LENGTH_LONG).show();
		}

		
	}
	/**
	 * Request code 33. title is passed as "isl_version" and may be null.
	 */
	private void doUploadDb(String dbName, String title, boolean allowDelete){
		gLogger.putt("MobileGrid.doUploadDb: %s\n", dbName);
		Intent intent = new Intent(this, iScanListUploadDatabaseActivity.class);
		Bundle extras = new Bundle();
		extras.putString("file_name", dbName);
		extras.putString("isl_version", title);
		extras.putBoolean("remove_uploaded_file", allowDelete);
		intent.putExtras(extras);
		startActivityForResult(intent, REQUEST_ISL_UPLOAD_FILE);
		
		
	}	

	protected void doFindItem(){
		gLogger.putt("MobileGrid.doFindItem\n");
	 	// The item database is closed before FindItemActivity starts, so that activity gets the
	 	// file to itself. updateOIHDB opens it again later.
	 	if(sqlHelper!=null && sqlHelper.isOpened())
    		sqlHelper.closeDB();
		
		Intent intent = new Intent(this, FindItemActivity.class);
		if(m_bUseMgap){
			//verify event container
			
			if(m_MgapEngine.isProfileAssignToEvent(9)) {
				m_MgapEngine.putData("", null, 9, -1, -1);				
				return;
			}

			intent.putExtra("com.garrobex.mobilegrid.db_name", m_MgapEngine.getSearchDb());
			intent.putExtra("com.garrobex.mobilegrid.db_table", m_MgapEngine.getSearchTable());
			// The MGAP search field list must have at least two entries.
			intent.putExtra("com.garrobex.mobilegrid.field1_name", m_MgapEngine.getSearchFields()[0]);
			intent.putExtra("com.garrobex.mobilegrid.field2_name", m_MgapEngine.getSearchFields()[1]);
		}
		else if(bEnableOIH){
			intent.putExtra("com.garrobex.mobilegrid.db_name", strItemDBFile);
			intent.putExtra("com.garrobex.mobilegrid.db_table", "mainFTS");
			intent.putExtra("com.garrobex.mobilegrid.field1_name", strUPCField);
			intent.putExtra("com.garrobex.mobilegrid.field2_name", strDescField);
		}	
		else if(bEnableTicket){
			intent.putExtra("com.garrobex.mobilegrid.db_name", strTicketDBFile);
			intent.putExtra("com.garrobex.mobilegrid.db_table", "mainFTS");
			intent.putExtra("com.garrobex.mobilegrid.field1_name", strTicketUPCField);
			intent.putExtra("com.garrobex.mobilegrid.field2_name", strTicketNameField);
		}
		
		// Request code 14. When MGAP, OIH and ticket are all off, the activity starts with no
		// database extras.
		startActivityForResult(intent, REQUEST_FIND_ITEM);
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BluetoothAdapter bluetoothAdapter;
		String deviceName = "";
		
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_SEND_MANUAL_MESSAGE:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					doSendCommand(0, data.getStringExtra("com.garrobex.mobilegrid.bt_message_data"));
				} else {
					Toast.makeText(this, "No payload", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case REQUEST_CAMERA_VIEW:
		case REQUEST_SIGNATURE_VIEW:
			gLogger.putt("MobileGrid.onActivityResult - REQUEST_CAMERA_VIEW: %d\n", resultCode);
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String picData = data.getStringExtra("image");
					int pic_row, pic_col;
					pic_row = data.getIntExtra("row", m_Grid.getCurrentRow());
					pic_col = data.getIntExtra("col", m_Grid.getCurrentCol());
					doSetImage(pic_row, pic_col, picData);
				}
			}
			if (m_MgapEngine.isLocked() == true)
				m_MgapEngine.unlock();
			break;
			
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled
				gLogger.putt("Bluetooth enabled!\n");
				if (waitingForBluetooth == true) {
					waitingForBluetooth = false;
					sdmHandler.showDeviceManager();
				}
				setupMG(m_iGridSlot);
			} else {
				// User did not enable Bluetooth or an error occurred
				Log.d("CIHMobileGrid", "BT not enabled");
			}
			break;

		case REQUEST_SETTING_CLOUD:
			gLogger.putt("REQUEST_SETTING_CLOUD\n");
			loadPreferences();
			if (isl_upload_pending) {
				isl_upload_pending = false;
				doUpload(false, m_iGridSlot);
			}
			break;

		case GET_DATABASE_RESULT: {
			StringBuffer strBuffer = new StringBuffer((data != null && data.getStringExtra("msg") != null) ? data.getStringExtra("msg") : "");
			gLogger.putt("result code: %d, msg: %s\n", resultCode, strBuffer.toString());
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					int iCommand = data.getIntExtra("command", -1);
					boolean bStatus = data.getBooleanExtra("status", false);
					switch (iCommand) {
					case 1:
						islFiles = new XMLFileListParser().parse(strBuffer);
						// The first file still needing download is fetched. The rest of the list
						// appears to be handled through m_iIslFilePos by later calls.
						if (islFiles.size() > 0) {
							m_iIslFilePos = 0;
							ISLFile nextFile = getNextDownloadFile();
							if (nextFile != null)
								doGetFile(nextFile);
							else
								Toast.makeText(getApplicationContext(), "All files are up to date",
										Toast.LENGTH_LONG).show();
						}
						break;
					case 2: {
						XMLFileListParser parser = new XMLFileListParser();
						islFiles = parser.parse(strBuffer);
						if (islFiles.size() > 0) {
							// Only the first active profile is consulted when choosing the
							// database to offer.
							ArrayList activeProfiles = m_MgapEngine.getActiveProfiles(1);
							if (activeProfiles.size() > 0) {
								ProfileInfo profile = (ProfileInfo) activeProfiles.get(0);
								String strDbName = "";
								// the database name comes from the first "get row" or "get value" action
								int actionPos = profile.getActionPos(0, 33);
								if (actionPos >= 0) {
									strDbName = ((DbGetRowAction) profile.getAction(actionPos)).getDBName();
								} else {
									actionPos = profile.getActionPos(0, 31);
									if (actionPos >= 0)
										strDbName = ((DbGetValueAction) profile.getAction(actionPos)).getDBName();
								}
								if (strDbName.length() > 0) {
									for (ISLFile file : islFiles) {
										// The match is a substring test, and only the first
										// matching file is offered.
										if (file.getFilename().contains(strDbName)) {
											doAskForDownloadDb(file);
											break;
										}
									}
								}
							}
						} else if (!bStatus) {
							if (strBuffer.toString().contains("maintenance mode"))
								showAlert("Cloud-In-Hand Mobile Grid", "Get file list: " + strBuffer.toString());
							else
								Toast.makeText(this, strBuffer, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(this, parser.getLastCodeString(), Toast.LENGTH_LONG).show();
						}
						break;
					}
					case 3:
						if (resultCode == Activity.RESULT_OK) {
							// The download is acknowledged and the engine reloads the database
							// file before it is unlocked.
							doSendAck(m_islFile);
							if (m_MgapEngine != null)
								m_MgapEngine.reloadDatabase(m_islFile.getFilename());
						}
						if (m_MgapEngine != null)
							m_MgapEngine.unlock();
						break;
					case 4:
						Toast.makeText(this, "Files downloaded successfully.", Toast.LENGTH_LONG).show();
						break;
					}
				}
			} else {
				Toast.makeText(this, strBuffer, Toast.LENGTH_LONG).show();
			}
			break;
		}

		case 15:
			if (resultCode == RegisterActivity.REG_RESULT_OK) {
				// The old key is kept so it can be put back if the new key fails validation.
				// Preferences are saved only for a valid key.
				String strOldRegKey = m_strRegKey;
				m_strRegKey = data.getStringExtra(RegisterActivity.EXTRA_REG_KEY);
				if (isRegistered() > 0) {
					savePreferences();
					Toast.makeText(this, "Cloud-In-Hand Mobile Grid is REGISTERED", Toast.LENGTH_SHORT).show();
					navigationView.getMenu().findItem(R.id.nav_registration).setIcon(R.drawable.ic_menu_registered);
				} else {
					navigationView.getMenu().findItem(R.id.nav_registration).setIcon(R.drawable.ic_menu_unregistered);
					Toast.makeText(this, "Key is invalid", Toast.LENGTH_SHORT).show();
					// restore the previous key
					m_strRegKey = strOldRegKey;
				}
			} else if (resultCode == RegisterActivity.REG_RESULT_RVW) {
				doRVW();
			} else if (resultCode == RegisterActivity.REG_RESULT_RVW_DEVICEID) {
				askForDeviceNik();
			}
			break;

		case 16:
			gLogger.putt("MobileGrid.onActivityResult - REQUEST_RVW\n");
			if (resultCode == Activity.RESULT_OK) {
				if(data!=null) {
					String msg = data.getStringExtra("msg");
					
					// This particular license message leads to an order prompt instead of a plain
					// alert.
					if (msg.startsWith("A license token matching your scanner serial number"))
						askForOrder(msg);
					else 
						showAlert("Cloud-In-Hand Mobile Grid", msg);
					
					// check RVW return code
					if (msg.contains("Success")){
						m_bRegistered = true;
						savePreferences();
					}
					loadPreferences();
					if(isRegistered() > 0) {
						if(mgMenu != null && mgMenu.findItem(R.drawable.ic_menu_registered) != null)
							mgMenu.findItem(R.id.btnRegister).setIcon(R.drawable.ic_menu_registered);
					} else {
						if(mgMenu != null && mgMenu.findItem(R.drawable.ic_menu_unregistered) != null)
							mgMenu.findItem(R.id.btnRegister).setIcon(R.drawable.ic_menu_unregistered);
					}
				}
			}			
			break;
			
		case 12:
			if (resultCode == Activity.RESULT_OK) {
				String item_upc, item_desc;
				item_upc = data.getExtras().getString("com.garrobex.mobilegrid.upc");
				item_desc = data.getExtras().getString("com.garrobex.mobilegrid.description");

				doShowQuantity(item_upc, item_desc, null, null, false, false,
					true, false, true, false, null);
			}
			break;
			
		case REQUEST_FIND_ITEM:
			if (data != null) {
				Bundle extras = data.getExtras();

				String item_upc = extras.getString("com.garrobex.mobilegrid.upc");
				String item_desc = extras
						.getString("com.garrobex.mobilegrid.description");
				
				if (item_upc != null) {
					gLogger.putt("Result from FindItemActivity: %s\n", item_upc);
					latestScan = item_upc;
					// The item database is opened only if it is not already open. When it is
					// already open, the scan falls through to the ticket, MGAP or plain-grid path.
					if((sqlHelper != null) && !sqlHelper.isOpened() && bEnableOIH) {
						if (resultCode == Activity.RESULT_OK) {
							sqlHelper.openDB(MobileGridApp.DB_PATH + "/"
									+ strItemDBFile, true);

							if (bQtyPrompt)
								doShowQuantity(item_upc, item_desc, null, null,
										false, false, true, false, true, false, null);
							else
								doProcessNewQty(item_upc, item_desc, "1", null);
						}
					}
					else {
						if (bEnableTicket) {
							doTicketCheckin(latestScan);
						}
						else {
							// Under MGAP the scan goes into the engine as one record with device
							// id 0. Without MGAP it is added directly to the grid slot.
							if (m_bUseMgap)
								m_MgapEngine.putData(latestScan, latestScan.getBytes(), 1, 0, -1);
							else
								addScan(m_iGridSlot, latestScan, false, true);
						}
					}
				}
				
			}
			break;

		case REQUEST_GRID_MANAGER:
			if (resultCode == Activity.RESULT_OK) {
				loadPreferences();
				
				if (data != null) {
					// The grid container is closed and reloaded so that changes made by the grid
					// manager screen are picked up.
					m_GridContainer.close();
					int requestCode2 = data.getIntExtra("action", -1);
					String strGridName = data.getStringExtra("grid");
					m_GridContainer.load();
					if (requestCode2 == 1) {
						loadGrid(strGridName);
					}
					if (requestCode2 == 3) {
						gLogger.putt("MobileGrid.onActivityResult - GM_UPLOAD_NOW\n");
						m_GridEngine.doStartUploading(this, CloudPreferenceFragment.getDecryptedUserLogin(this), 
								CloudPreferenceFragment.getDecryptedUserPW(this), m_strScannerSN, m_iSeqNum);
					}
				}
			}
			break;
			
		case REQUEST_ISL_UPLOAD_FILE:
			if (data != null) {
				String strData = data.getStringExtra("msg");
				boolean bUploadOk = data.getBooleanExtra("upload_ok", false);
				
				if (bUploadOk == false)
					showAlert("Cloud-In-Hand Mobile Grid", strData);
				else {
					Toast.makeText(getApplicationContext(), strData,
							Toast.LENGTH_LONG).show();
					gLogger.putt("request upload file\n");
					// After a successful upload, a new grid is started when the clear-on-upload
					// option is set.
					if (m_bClearOnUpload) {
						doNewGrid();
					}
				}
			}
			break;

		case REQUEST_SET_OPTIONS: {
			// REQUEST_SET_OPTIONS
			bOptionsOpened = false;
			gLogger.putt("REQUEST_SET_OPTIONS\n");
			loadPreferences();
			initTriggerKeyMap();
			// Below API 11 there is no action bar, so the connection status is shown in the title
			// instead.
			if (Integer.parseInt(android.os.Build.VERSION.SDK) < 11) {
				updateConnectionTitle();
			} else {
				updateActionBarStatus();
				showActionBar(m_bActionbarEnable);
			}
			m_storageHeader = (StorageHeader) StorageHeader.deserializeObject();
			
			m_ScreenLockBtn = (ImageButton) findViewById(R.id.buttonLockScreen);
			
			if (m_ScreenLockBtn != null) {
				
				m_ScreenLockBtn.setVisibility(lock_icon==true?View.VISIBLE:View.GONE);
			}
	
			if (logging_on==true) {
				gLogger.setFileLengthLimit(logging_size);
				if (gLogger.isOpened() == false) {
					gLogger.open(MobileGridApp.LOG_FULLPATH, true);
					gLogger.putt(String.format("=== Start log [max size: %d]===\n", logging_size));
				}
			} else {
				if (gLogger.isOpened() == true)
					gLogger.close();
			}

			if (bAuditOrAddMode || bEnableOIH) {
				gLogger.putt("REQUEST_SET_OPTIONS bAuditOrAddMode || bEnableOIH\n");
				if (sqlHelper != null && sqlHelper.isOpened())
					sqlHelper.closeDB();
				sqlHelper = new SQLiteHelper(MobileGridApp.DB_PATH + "/"
					+ strItemDBFile, false, true);
			}
			
			boolean bNeedUpdateGrid = false;
			boolean bNeedRebuildDB = false;
			boolean bNeedReloadProfiles = false;
			
			if (data != null) {
				// A "quit" extra exits at once and skips all the remaining option handling below.
				if (data.getBooleanExtra("quit", false)) {
					doExit();
					return;
				}
				bNeedUpdateGrid = data.getBooleanExtra("update_grid", false);
				bNeedRebuildDB = data.getBooleanExtra("rebuild_db", false);
				bNeedReloadProfiles = data.getBooleanExtra("reload_profiles", false);
			}
			gLogger.putt("bNeedUpdateGrid=%s\n", bNeedUpdateGrid ? "true" : "false");
			gLogger.putt("bNeedRebuildDB=%s\n", bNeedRebuildDB ? "true" : "false");
			gLogger.putt("bNeedReloadProfiles=%s\n", bNeedReloadProfiles? "true" : "false");

			// The current grid is saved before the database is rebuilt. It is saved again further
			// down, once the engine and location state have been refreshed.
			if (bNeedRebuildDB)
				saveCurrentGrid(1, m_iGridSlot, m_strGridGroupId);			
			if (bAuditOrAddMode) {
				if (m_bTicketDownloadOnLogin==true) {
					gLogger.putt("Download on login enabled\n");
					//need to start now
					Date dt = Calendar.getInstance().getTime();
					// The 2-second offset is applied to dt, but dt is not used afterwards. The
					// scheduler receives the current wall-clock time formatted as HH:mm:ss.
					dt.setTime(dt.getTime() + (2 * 1000));//2sec
					String timeString = new SimpleDateFormat("HH:mm:ss").format(new Date());
					startOihDbAutoupdateScheduler(timeString);
				} else if (m_bOIHAutoUpdate) {
					startOihDbAutoupdateScheduler(strTicketAutoUpdateTime);
				}
				updateOIHDB();
			} else if (bEnableOIH) {
				if (m_bTicketDownloadOnLogin==true) {
					gLogger.putt("Download on login enabled\n");
					//need to start now
					Date dt = Calendar.getInstance().getTime();
					dt.setTime(dt.getTime() + (2 * 1000));//2sec
					String timeString = new SimpleDateFormat("HH:mm:ss").format(new Date());
					startOihDbAutoupdateScheduler(timeString);
				} else if (m_bOIHAutoUpdate) {
					startOihDbAutoupdateScheduler(strTicketAutoUpdateTime);
				}
				updateOIHDB();
				if (applyOIHOption == true) {
					applyOIHOption = false;
					// If the grid format changed while the grid holds rows, the user is asked
					// about uploading, and applyOIHOption is set again so the option is re-applied
					// later. The early return skips the rest of the options refresh.
					if (bNeedRebuildDB == true) {
						if (m_Grid.getRowCount() > 0) {
							askForUploadGrid("Grid format changed.\nUpload current grid data?");
							applyOIHOption = true;
							enableFindItem(bEnableOIH);
							return;
						} else
							updateGridHeader(m_iGridSlot);
					}
				}
			} else if (bEnableTicket) {
				if (m_bTicketDownloadOnLogin==true) {
					gLogger.putt("Download on login enabled\n");
					//need to start now
					Date dt = Calendar.getInstance().getTime();
					dt.setTime(dt.getTime() + (2 * 1000));//2sec
					String timeString = new SimpleDateFormat("HH:mm:ss").format(new Date());
					startOihDbAutoupdateScheduler(timeString);
				} else if (m_bTicketAutoUpdate) {
					startOihDbAutoupdateScheduler(strTicketAutoUpdateTime);
				}
				updateTicketDB();
				if (bNeedRebuildDB == true)
					updateGridHeader(m_iGridSlot);
			}
				
			if (m_bUseMgap) {
				
				if (bNeedReloadProfiles  || m_MgapEngine.isProfileLoaded() == false) {
					m_MgapEngine.loadMgap();
					m_MgapEngine.constructMgap();
					Toast.makeText(this, "Profiles reloaded.\nInternal variables cleared", Toast.LENGTH_LONG).show();
					gLogger.putt("CheckToNeedNewGrid\n");
					String strListname = m_Grid.getCurrentListname();
					// A row count of 1 is taken to mean the grid holds only its starting row. That
					// grid is removed after doNewGrid so an empty list is not left behind.
					boolean isDeletableEmptyGrid = m_Grid.getRowCount() == 1;
					doNewGrid();
					if (isDeletableEmptyGrid) {
						m_GridContainer.removeGrid(strListname, true);
					}
				}
				// The columns are set only while the grid still has just its starting row, so a
				// grid that already holds data keeps its layout.
				if (m_Grid.getRowCount() == 1)
					m_MgapEngine.setGihSetColumns(m_iGridSlot);
				updatePreferencesFromMgap();
				m_MgapEngine.start();
				m_MgapEngine.setMobileId(m_strDeviceID);
				if (bMgapTimerEnabled == true) {
					m_MgapEngine.startTimerEvent();
					bMgapTimerEnabled = false;
				}
				enableMgapStartStopButton(m_MgapEngine.isStartStopButtonAllowed());
				if(m_MgapEngine.getFirstActiveProfile(1)!=null)
					enableMultiGrid(m_MgapEngine.getFirstActiveProfile(1).getMultiGrid());
				else
					enableMultiGrid(false);

				enableFindItem(m_MgapEngine.isSearchAllowed());
				m_Grid.setPersistentDataStorageEnable(m_bUseGlobalGrid);

				if (m_MgapEngine.isProfileAssignToEvent(11))
					m_fabButton.setVisibility(View.VISIBLE);
				else m_fabButton.setVisibility(View.GONE);
			} else {
				m_MgapEngine.stop();
				m_Grid.allowEditing(true);
				enableMultiGrid(false);
				m_fabButton.setVisibility(View.GONE);
			}
			
			if (isGPSNeeded()) {
				startLocation();
				if(CheckPermissions.hasLocationPermissions(mContext)) {
					m_lastLocation = m_locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (m_lastLocation == null)
						m_lastLocation = m_locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if(m_MgapEngine != null)
						m_MgapEngine.setCurrentLocation(m_lastLocation);
				}
			} else {
				stopLocation();
			}

			if (bNeedRebuildDB) {
				saveCurrentGrid(1, m_iGridSlot, m_strGridGroupId);
				// More than one row means the grid holds data beyond its starting row. In that
				// case the user is asked about uploading before the header changes. Otherwise the
				// header is rebuilt and a fresh row is added.
				if (m_Grid.getRowCount() > 1) {
					askForUploadGrid("Grid format changed.\nUpload current grid data?");
				} else {
					updateGridHeader(m_iGridSlot);
					m_Grid.addRow();
				}

			}
			if (bNeedUpdateGrid) {
				m_Grid.refresh();
				m_Grid.setTextSize(m_iTextSize);
			}
			Log.d("CIHMobileGrid", "Setting pIntent1 " + (pIntent1 == null ? "null" : "not null"));
			Log.d("CIHMobileGrid", "Setting m_iAutouploadTimer" + m_iAutouploadTimer);
			gLogger.putt("Setting try startAutoUploadTimer %d (cur value: %d)\n", m_iAutouploadTimer, iCurrentTimerUploadGrid);
			gridLogger.putt("Setting try startAutoUploadTimer pIntent1 %s\n", (pIntent1 == null) ? "null" : "not null");
			// The timer is started only when none is already scheduled, so repeated visits to the
			// options screen do not stack alarms.
			if (m_iAutouploadTimer > 0 && pIntent1 == null)
				startAutoUploadTimer();
			setupHiddenColumns(m_Grid);
			applyOIHOption = true;
			enableFindItem(bEnableOIH);
			// The grid view is hidden only when the idle image is enabled and also loads. If
			// loading fails, the grid stays visible.
			m_Grid.getView().setVisibility(((m_bShowIdleImage && loadIdleImage()) ? View.GONE : View.VISIBLE));
		
			bluetoothAdapter = sdmHandler.getBluetoothAdapter(this);
			if (bluetoothAdapter!=null){
				deviceName = bluetoothAdapter.getName();
			}
			// Advertising is started or stopped to match the option. If it is already running, it
			// is restarted when the adapter name no longer matches the advertised value.
			if (advertise_enable && !bAdvertiseEnabled) {
				startAdvertising();
			} else if (!advertise_enable && bAdvertiseEnabled) {
				stopAdvertising();
			} else if (advertise_enable && !deviceName.equals(m_strAdvertiseValue)) {
				// restart advertising with the new device name
				stopAdvertising();
				// A short pause between stop and start lets the stop take effect first.
				SystemClock.sleep(200);
				startAdvertising();
			}
			
			break;
		}

		case REQUEST_AUDIT_OR_ADD_MODE:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String[] valArray = data.getStringArrayExtra("data");
				String strUpc = data.getStringExtra("UPC");
				List<String> headerList = new ArrayList<String>();

				String strValues[] = valArray;
				for (int i = 0; i < strValues.length; i++) {
					headerList.add(strValues[i]);
				}
				String colValues[] = headerList.toArray(new String[headerList
						.size()]);
				if (bQtyPrompt)
					doShowQuantity(strUpc, valArray[1], null, null, false,
							false, true, false, true, false, valArray);
				else
					doProcessNewQty(strUpc, valArray[1], "1", valArray);

				String colName[] = sqlHelper.getHeader("main");
				
				sqlHelper.insertData("main", colName, colValues, true);
				sqlHelper.insertData("mainFTS", colName, colValues, true);
			}
			break;
			
		case REQUEST_SPLASH:
			m_MgapEngine.unlock();
			
			// The engine is unlocked before the autostart check. Current row and column are copied
			// in so the timer event works on the cell the user is on.
			if (m_MgapEngine != null && m_bUseMgap && m_MgapEngine.isAutostartRequired()) {
				m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
				m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
				m_MgapEngine.startTimerEvent();
			}
			break;

		case 49:
			m_MgapEngine.unlock();
			break;
			
		case REQUEST_SHOW_TEXTFIND: {
			gLogger.putt("REQUEST_SHOW_TEXTFIND\n");
			
			String strBtnText = data.getExtras().getString("com.garrobex.mobilegrid.button");
			
			if (resultCode == Activity.RESULT_OK) {
				String strStudentId = data.getExtras().getString("employee_id");
				String strStudentName = data.getExtras().getString("student_name");
				String strStudentIdColumn = data.getExtras().getString("employee_id_column");
				String strStudentNameColumn = data.getExtras().getString("student_name_column");
				String strResultVar = data.getExtras().getString("result_var");
				// The result variable's value is read from the extra whose key is the result
				// variable's name.
				String strResultVar2 = data.getExtras().getString(strResultVar);

				gLogger.putt("%s:%s, %s:%s, result: %s\n", strStudentIdColumn,
					strStudentId, strStudentNameColumn, strStudentName, strResultVar2);
				
				if (m_bUseMgap && m_MgapEngine != null) {
					m_MgapEngine.setVariable(strResultVar, strResultVar2);
					m_MgapEngine.setVariable(strStudentNameColumn, strStudentName);
					m_MgapEngine.setVariable(strStudentIdColumn, strStudentId);
				}
			}
			// The button label is recorded even when the dialog was cancelled.
			m_MgapEngine.setVariable("prompt_text_button", strBtnText);
			m_MgapEngine.unlock();
			break;
		}
			
		case REQUEST_SHOW_TEXT: {
			gLogger.putt("REQUEST_SHOW_TEXT\n");
			
			String prompt_text_button = "";
			String prompt_message = "";
			String prompt_sdata = "";
			
			boolean bTextManual = true;
			
			if (resultCode == Activity.RESULT_OK) {
				prompt_text_button = data.getExtras().getString("com.garrobex.mobilegrid.button");
				prompt_message = data.getExtras().getString("com.garrobex.mobilegrid.text");
				prompt_sdata = data.getExtras().getString("com.garrobex.mobilegrid.selected_data");
				bTextManual = data.getExtras().getBoolean("com.garrobex.mobilegrid.manual", true);
				
				gLogger.putt("data: %s\n", prompt_message);
				if (m_bUseMgap && m_MgapEngine != null) {
					if (prompt_sdata!=null)
						m_MgapEngine.setPromptChoice(prompt_sdata);
					m_MgapEngine.setPromptText(prompt_message);
					m_MgapEngine.setPromptTextManual(bTextManual);
				}
			} else {
				if (m_bUseMgap && m_MgapEngine != null)
					m_MgapEngine.setPromptText(null);
			}
			// On cancel the prompt text is cleared, and the button label is set to an empty
			// string.
			m_MgapEngine.setPromptTextButton(prompt_text_button);
			m_MgapEngine.unlock();
			break;
		}
			
		case REQUEST_PROMPT_SCSPO_LOGIN: {
			gLogger.putt("REQUEST_PROMPT_SCSPO_LOGIN\n");
			String strVarInv = data.getStringExtra("var_inv");
			String strVarTeam = data.getStringExtra("var_team");
			if (resultCode == Activity.RESULT_OK) {
				String strInvId = data.getStringExtra("inv_id");
				String strTeamCode = data.getStringExtra("team_code");
				String strTeamPassw = data.getStringExtra("team_passw");
	
				m_MgapEngine.setVariable(strVarInv, strInvId);
				m_MgapEngine.setVariable(strVarTeam, strTeamCode);
				m_MgapEngine.setVariable("prompt_scspo_passw", strTeamPassw);
			} else {
				gLogger.putt("login canceled\n");
				// When login is cancelled, both target variables are set to empty strings so the
				// profile can tell no login took place.
				m_MgapEngine.setVariable(strVarInv, "");
				m_MgapEngine.setVariable(strVarTeam, "");
			}
			m_MgapEngine.unlock();
			break;
		}

		case REQUEST_DOWNLOAD_APK:
			showAlert("Cloud-In-Hand Mobile Grid",
					"NFC Gears installer downloaded.\n\nSwipe down to show notifications,\nthen tap to install.");
			break;
			
		case REQUEST_PROMPT_LIFEVEST: {
			String strFirstName = null;
			String strLastName = null;
			String strClassification = null;
			String strDrillDate = null;
			String strInServiceDate = null;
			boolean bInspectionOk = false;
			boolean bWhistleCond = false;
			boolean bBeltsClips = false;
			boolean bLightOk = false; 
			String strResult = data.getStringExtra("com.garrobex.mobilegrid.result_var");
			if (resultCode == Activity.RESULT_OK) {
				strDrillDate = data.getStringExtra("com.garrobex.mobilegrid.drilldate");
				strInServiceDate = data.getStringExtra("com.garrobex.mobilegrid.inservicedate");
				strFirstName = data.getStringExtra("com.garrobex.mobilegrid.firstname");
				strLastName = data.getStringExtra("com.garrobex.mobilegrid.lastname");
				strClassification = data.getStringExtra("com.garrobex.mobilegrid.classification");
				String strLocName = data.getStringExtra("com.garrobex.mobilegrid.locname");
				String strLocNum = data.getStringExtra("com.garrobex.mobilegrid.locnum");
				bInspectionOk = data.getBooleanExtra("com.garrobex.mobilegrid.general_cond", false);
				bWhistleCond = data.getBooleanExtra("com.garrobex.mobilegrid.whistle_cond", false);
				bBeltsClips = data.getBooleanExtra("com.garrobex.mobilegrid.belts_clips", false);
				bLightOk = data.getBooleanExtra("com.garrobex.mobilegrid.light", false);

				// The result variable becomes "1" on success and "0" on cancel. Each checkbox is
				// stored as "X" when checked and "V" otherwise.
				m_MgapEngine.setVariable(strResult, "1");
				m_MgapEngine.setVariable("lifevest_belts_clips", bBeltsClips ? "X" : "V");
				m_MgapEngine.setVariable("lifevest_classification", strClassification);
				m_MgapEngine.setVariable("lifevest_drilldate", strDrillDate);
				m_MgapEngine.setVariable("lifevest_firstname", strFirstName);
				m_MgapEngine.setVariable("lifevest_lastname", strLastName);
				m_MgapEngine.setVariable("lifevest_generalcond", bInspectionOk ? "X" : "V");
				m_MgapEngine.setVariable("lifevest_inservicesate", strInServiceDate);
				m_MgapEngine.setVariable("lifevest_light", bLightOk ? "X" : "V");
				m_MgapEngine.setVariable("lifevest_locname", strLocName);
				m_MgapEngine.setVariable("lifevest_locnum", strLocNum);
				m_MgapEngine.setVariable("lifevest_whistlecond", bWhistleCond ? "X" : "V");
			} else {
				m_MgapEngine.setVariable(strResult, "0");
			}
			m_MgapEngine.unlock();
			break;
		}
			
		case REQUEST_AUTO_COMPLETE_DB_COLUMN:
			if (resultCode == Activity.RESULT_OK) {
				if(data!=null){
					List<String> matches = data.getStringArrayListExtra("com.garrobex.result_list");
					String strVarName = data.getStringExtra("com.garrobex.result_var");
					// Only the first match is used. It is also saved as a preference, so an empty
					// list would fail here.
					BaseAction.savePreference("CDSRVS_customer",matches.get(0));
					m_MgapEngine.setVariable (strVarName, matches.get(0));
					gLogger.putt("MG. onActivityresult REQUEST_AUTO_COMPLETE_DB_COLUMN result size = %d\n", matches.size());
				} else {
					gLogger.putt("MG. onActivityresult REQUEST_AUTO_COMPLETE_DB_COLUMN data == null!!!\n");
				}
			}
			m_MgapEngine.unlock();
			break;

		// 49374 is the request code used by the ZXing IntentIntegrator. parseActivityResult
		// returns null for any other code, and getContents() is null when the user cancels.
		case REQUEST_BARCODE_SCAN: {
			gLogger.putt("REQUEST_BARCODE_SCAN\n");
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (result != null) {
				if (result.getContents() == null) {
					gLogger.putt("camera scan canceled\n");
					Debug("scan canceled");
					if(m_MgapEngine != null && m_bUseMgap)
						m_MgapEngine.unlock();
				} else {
					String format = result.getFormatName();
					Toast.makeText(this, String.format("Scanned [%s]: %s", format, result.getContents()), Toast.LENGTH_LONG).show();
					String scan = result.getContents();					
					gLogger.putt("have scan [%s]: %s\n", format, scan);
					m_strScannerSN = "Camera";
					
					// The engine is unlocked before the scan is posted so that the posted data can
					// start a new engine run.
					if(m_MgapEngine != null && m_bUseMgap)
						m_MgapEngine.unlock();
					// The camera counts as the scanner here, so later records carry "Camera" as
					// their serial number.
					doMsgPost(m_iGridSlot, "Barcode", -1, scan, scan.getBytes());
				}
			} else
				gLogger.putt("REQUEST_BARCODE_SCAN: result = null\n");
			break;
		}
			
		case REQUEST_SHOW_NEARBY:
			gLogger.putt("REQUEST_SHOW_NEARBY\n");
			
			if (resultCode == Activity.RESULT_OK) {
				// The duplicate count defaults to 1, and coordinates default to 0.0 when absent.
				int iDupsCount = data.getIntExtra("count_dups", 1);
				String[] values = data.getStringArrayExtra("address");
				String[] header = data.getStringArrayExtra("header");
				double lon = data.getDoubleExtra("lon", 0.0);
				double lat = data.getDoubleExtra("lat", 0.0);
				
				m_MgapEngine.setRow(header, values);
				m_MgapEngine.setLastUsedLocation(lat, lon);
				m_MgapEngine.setVariable("count_dups", String.valueOf(iDupsCount));
				
			}
			m_MgapEngine.unlock();
			break;
			
		case REQUEST_SHOW_FORM_VIEW:
			gLogger.putt("REQUEST_SHOW_FORM_VIEW\n");
			if (data != null) {
				String strFields[] = data.getStringArrayExtra("labels");
				String strValues[] = data.getStringArrayExtra("values");
				String strNotes = data.getStringExtra("notes");
				String strResult = data.getStringExtra("result_var");
				
				if (strNotes != null) {
					gLogger.putt("notes: %s\n", strNotes);
					m_MgapEngine.setVariable(strResult, strNotes);
				}
				if (strFields != null && strValues != null)
					m_MgapEngine.setVariables(strFields, strValues);
			}
			m_MgapEngine.unlock();
			break;
			
		case REQUEST_SHOW_DB_RECORD:
			gLogger.putt("REQUEST_SHOW_DB_RECORD\n");
			if (data != null) {
				String resultVar = data.getStringExtra("result_var");
				// store_as_row defaults to true. A true value writes the record as a grid row; a
				// false value writes it as named variables.
				boolean bStoreAsRow = data.getBooleanExtra("store_as_row", true);

				if (resultCode == Activity.RESULT_OK) {
					gLogger.putt("save row\n");
					
					String strHeaders[] = data.getStringArrayExtra("header");
					String strValues[] = data.getStringArrayExtra("values");
					
					gLogger.putt("save as row: %s\n", bStoreAsRow ? "true" : "false");
					m_MgapEngine.setVariable(resultVar, "true");
					if (bStoreAsRow)
						m_MgapEngine.setRow(strHeaders, strValues);
					else
						m_MgapEngine.setVariables(strHeaders, strValues);
				} else 
					m_MgapEngine.setVariable(resultVar, "false");
			}
			m_MgapEngine.unlock();
			break;
			
		case REQUEST_PROMPT_DB_RECORD: {
			gLogger.putt("REQUEST_PROMPT_DB_RECORD\n");
			String resultVar = data.getStringExtra("result_var");
			if (resultCode == Activity.RESULT_OK) {
				String[] values = data.getStringArrayExtra("values");
				String[] header = data.getStringArrayExtra("header");
				m_MgapEngine.setVariable(resultVar, "true");
				m_MgapEngine.setRow(header, values);
			} else
				m_MgapEngine.setVariable(resultVar, "false");
			m_MgapEngine.unlock();
			break;
		}

		case REQUEST_SHOW_IMAGE:
			gLogger.putt("show image request\n");
			// For the image viewer, the engine is unlocked only on OK and only if it is locked.
			if (resultCode == Activity.RESULT_OK && m_MgapEngine.isLocked())
				m_MgapEngine.unlock();
			break;
	
		case REQUEST_SHOW_MESSAGE:
			gLogger.putt("REQUEST_SHOW_MESSAGE\n");
			
			if (resultCode == Activity.RESULT_OK) {
				String strValue = data.getExtras().getString("com.garrobex.mobilegrid.prompt_message");
				gLogger.putt("button tapped: %s\n", strValue);
				if (m_bUseMgap && m_MgapEngine != null) {
					m_MgapEngine.setPromptMessageButton(strValue);
				}
			} else {
				if (m_bUseMgap && m_MgapEngine != null) {
					m_MgapEngine.setPromptMessageButton(null);
				}
			}
			m_MgapEngine.unlock();
			break;

		case REQUEST_COLORED_ACTIVITY:
			gLogger.putt("REQUEST_COLORED_ACTIVITY\n");
			
			if (resultCode == Activity.RESULT_OK && data != null) {
				String btnLabel = data.getExtras().getString("com.garrobex.mobilegrid.button");
				if (m_bUseMgap && m_MgapEngine != null) {
					m_MgapEngine.setPickButtonClicked(btnLabel);
				}
				m_MgapEngine.unlock();
			}else if(resultCode == Activity.RESULT_CANCELED && data != null){
				m_MgapEngine.setPickButtonClicked(null);
				m_MgapEngine.unlock();
				gLogger.putt("REQUEST_COLORED_ACTIVITY m_MgapEngine.putData\n");
				String strScanner = data.getExtras().getString("com.garrobex.mobilegrid.scan");
				int deviceId = data.getExtras().getInt("com.garrobex.mobilegrid.deviceId");
				m_MgapEngine.setScannerSN(m_strScannerSN);
				m_MgapEngine.setMobileId(m_strDeviceID);
				m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
				m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
				m_MgapEngine.putData(strScanner, strScanner.getBytes(), 1, deviceId, -1);
			}	else {
				if(m_MgapEngine != null)
					m_MgapEngine.unlock();
			}
			break;

		case 53:
			if (data != null) {
				String strData = data.getStringExtra("msg");
				if (!data.getBooleanExtra("upload_ok", false))
					showAlert(getString(R.string.app_name), strData);
				else
					Toast.makeText(this, strData, Toast.LENGTH_LONG).show();
			}
			break;
			
		case CheckPermissions.PERMISSION_REQUEST_CODE:
			if(gLogger != null)
				gLogger.putt("onActivityResult.CheckPermissions.PERMISSION_REQUEST_CODE\n");
			// Startup continues after the permission settings screen returns, whatever the result.
			permissInitApp();
			break;

		case REQUEST_UNKNOWN_APP_SOURCES:
			gLogger.putt("MobileGrid.REQUEST_UNKNOWN_APP_SOURCES\n");
			break;
		}
	}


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
        startActivityForResult(intent, REQUEST_SEND_MANUAL_MESSAGE);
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
        delay += (stimeHour - date.getHours()) * 60 * 60 * 1000;
        delay += (stimeMin - date.getMinutes()) * 60 * 1000;
        delay += (stimeSec - date.getSeconds()) * 1000;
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
        showDialog(DIALOG_PROGRESS);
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
        showDialog(DIALOG_RFID_SEARCH_DIALOG);
    }

    private void hideRfidSearchDialog() {
        gLogger.putt("%s", "MobileGrid.hideRfidSearchDialog\n");
        removeDialog(DIALOG_RFID_SEARCH_DIALOG);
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

    /**
     * Looks up a scanned barcode in the product store and either records it in the grid or opens
     * the audit screen for an unknown item.
     */
    protected void doAuditOrAddMode(String upc) {
        gLogger.putt("MobileGrid.doAuditOrAddMode - %s\n",upc);

        Intent audit_intent = new Intent(this, AuditItemInfoActivity.class);
        // The grid has to exist before getHeaders is read below and before a row is added.
        addGridIfNone(0, true, m_strGridGroupId);
        int pos;
        String desc = "";
        String strLocVal = "N/A";
        String strTimestampVal = "";

        String[] storeHeader = sqlHelper.getHeader("mainFTS");
        String[] gridHeader = m_Grid.getHeaders();

        //audit
        ArrayList<String[]> v;
        // The UPC is put inside a quoted FTS MATCH phrase, and single quotes are doubled so the
        // SQL string literal stays closed. A null result means no row matched, and then only the
        // first row is used.
        v = sqlHelper.select("mainFTS", "\"" + strDescField + "\",*", "\"" + strUPCField + "\" MATCH '\"" + upc.replace("'", "''") + "\"'", false);

        // Found items go to quantity entry, or straight in with a quantity of 1. Unknown barcodes
        // go to the audit screen with the UPC in column 0.
        if (v != null) {
            //get record data
            String[] res = v.get(0);

            String[] resBuf = new String[gridHeader.length];

            //get desc
            desc = res[0];

            for (pos = 0; pos < gridHeader.length; pos++) {
                //for each field from mapping
                for (int match = 0; match < storeHeader.length; match++) {
                    // Each column starts blank and stays blank when no store column has the same
                    // name; only an exact name match fills it.
                    resBuf[pos] = "";

                    //if headers are the same
                    if (gridHeader[pos].contentEquals(storeHeader[match]) ) {
                        // The select asks for the description column first and then every column,
                        // so res is shifted by one against storeHeader; the pre-increment skips
                        // that extra column. With storeHeader {"UPC","Name"} and a match on "Name"
                        // at 1, the value comes from res[2].
                        resBuf[pos] = res[++match];// adjust index due to desc in v
                        break;
                    }
                }
            }

            if (bIncludeLocation) {
                gLogger.putt("include location\n");
                if (null != m_lastLocation) {
                    strLocVal = String.format("%f,%f",m_lastLocation.getLatitude(),m_lastLocation.getLongitude() );
                    gLogger.putt("location is detected: %s\n",strLocVal);
                } else {
                    gLogger.putt("location is NOT detected\n");
                }

                // Location and timestamp take the last grid columns. With both on and six columns,
                // location goes to index 4 and the timestamp to index 5; with only location on,
                // location goes to index 5.
                int loc_pos = resBuf.length-1;
                if (bIncludeTimestamp) {
                    loc_pos--;
                }
                resBuf[loc_pos] = strLocVal;
            }

            if (bIncludeTimestamp) {
                gLogger.putt("include timestamp\n");
                Calendar cal = Calendar.getInstance();
                strTimestampVal = String.format("%tD %tT",cal,cal)  ;
                resBuf[resBuf.length-1] = strTimestampVal;
            }

            if (bQtyPrompt) {
                doShowQuantity(upc, desc, null, null, false, false, true, false, true, false, resBuf);  //scan QTY;
            } else {
                doProcessNewQty(upc, desc, "1", resBuf);   //1 QTY
            }
        }
        else {  //barcode not found in database
            String[] resBuf = new String[gridHeader.length];

            resBuf[0] = upc;

            if (bIncludeLocation) {
                gLogger.putt("include location\n");
                if (null != m_lastLocation) {
                    strLocVal = String.format("%f,%f",m_lastLocation.getLatitude(),m_lastLocation.getLongitude() );
                    gLogger.putt("location is detected: %s\n",strLocVal);
                } else {
                    gLogger.putt("location is NOT detected\n");
                }

                int loc_pos = resBuf.length-1;
                if (bIncludeTimestamp) {
                    loc_pos--;
                }
                resBuf[loc_pos] = strLocVal;
            }

            if (bIncludeTimestamp) {
                gLogger.putt("include timestamp\n");
                Calendar cal = Calendar.getInstance();
                strTimestampVal = String.format("%tD %tT",cal,cal)  ;
                resBuf[resBuf.length-1] = strTimestampVal;
            }

            //conversion string to int
            try {
                // This advances the last product number. A missing or non-numeric value restarts
                // it at "1", so "41" becomes "42" and "" becomes "1".
                int iMax = Integer.parseInt(m_strLastProdNo);
                m_strLastProdNo = String.valueOf(++iMax);
            } catch (NumberFormatException nfe) {
                m_strLastProdNo = "1";
            }

            audit_intent.putExtra("data", resBuf);
            audit_intent.putExtra("header", gridHeader);
            audit_intent.putExtra("UPC", upc);
            audit_intent.putExtra("not_found", true);

            // The request code 34 is what the result handler sees when the audit screen closes.
            startActivityForResult(audit_intent, REQUEST_AUDIT_OR_ADD_MODE);
        }
    }

    /**
     * Checks in a ticket by barcode. The first scan stamps the check-in field, later scans only
     * play the duplicate sound, and every found ticket is also added as a grid row.
     */
    protected void doTicketCheckin(String strTicketCode) {
        ArrayList<String[]> v;
        String[] res;
        gLogger.putt("MobileGrid.doTicketCheckin - %s\n", strTicketCode);

        String strCurTimeVal = "";
        String strName = "";
        String[] strStoreHeader;
        // The ticket UPC field name goes into the query without quotes, while the name field is
        // compared with its quotes stripped, so that option may contain double quotes.
        v = sqlHelperTicket.select("mainFTS", "*", strTicketUPCField + " MATCH '\"" + strTicketCode.replace("'", "''") + "\"'", false);

        //if found in database
        if (null != v) {
            //get data
            res = v.get(0);
            //get header
            strStoreHeader = sqlHelperTicket.getHeader("mainFTS");

            int iField = -1;
            //search for customer name field
            for (String s : strStoreHeader) {
                // iField starts at -1 so it equals the index of s inside the loop. If the name
                // appears more than once, the last match wins.
                iField++;
                if (s.contentEquals(strTicketNameField.replace("\"", ""))) {
                    strName = res[iField];
                }
            }

            gLogger.putt("check-in field position - %d\n",iCheckin);

            //if check-in field is present
            if (iCheckin != -1) {
                // iCheckin is the position of the check-in column inside a row; -1 means there is
                // none and the value stays empty.
                strCurTimeVal = res[iCheckin];
            }

            gLogger.putt("check-in value - %s\n",strCurTimeVal);

            ItemInfoActivity.setHandler(handler);
            Intent item_intent = new Intent(this, ItemInfoActivity.class);

            //try to update check-in field
            //if field is empty
            if( strCurTimeVal.contains("NULL")) {
                //update check-in
                m_Cal =  Calendar.getInstance();
                strCurTimeVal = String.format("%tF %tT",m_Cal,m_Cal) ;
                gLogger.putt("new check-in value - %s\n",strCurTimeVal);

                //show in new mode
                item_intent.putExtra("new", true);
                // res is updated too, so the item screen and the grid show the new time.
                res[iCheckin] = strCurTimeVal;

                String strWhere;
                strWhere = strTicketUPCField + " MATCH '\"" + strTicketCode.replace("'", "''") + "\"'";
                // The FTS table and the plain "main" table are both updated so they stay in step.
                // The plain table can't use MATCH, so LIKE on the same code is used instead.
                String strLikeWhere = strTicketUPCField + " LIKE '" + strTicketCode.replace("'", "''") + "'";

                gLogger.putt("try to update check-in value\n");
                //update data
                sqlHelperTicket.updateData("mainFTS", strCheckingField, strCurTimeVal, strWhere);
                //update data
                sqlHelperTicket.updateData("main", strCheckingField, strCurTimeVal, strLikeWhere);

                //plays sound
                playsound(0, strCheckinSound);
            } else {
                //plays sound
                playsound(0, strDuplicatedSound);
            }

            item_intent.putExtra("database", strTicketDBFile);
            item_intent.putExtra("data", res);
            item_intent.putExtra("header", strStoreHeader);
            item_intent.putExtra("barcode", strTicketCode);
            item_intent.putExtra("checkin", strCurTimeVal);
            item_intent.putExtra("image", strImageField);

            item_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //start item info activity
            startActivity(item_intent);

            //show order in grid
            addGridIfNone(0, true, m_strGridGroupId);

            if( this.m_Grid.isInEditMode())
                this.m_Grid.stopEdit();


            // getCurrentRow points one past the row being filled, so the row to write is one less;
            // addRow below then moves on.
            int iRow = m_Grid.getCurrentRow() - 1;

            gLogger.putt("current row: %d\n", iRow);

            if (bTicketShowAllColumns) {
                gLogger.putt("show all columns\n");

                for (int i = 0; i < res.length; i++) {
                    // Only ticket columns that also exist in the grid are copied. The grid column
                    // is offset by one, so column 0 is skipped.
                    int col = m_storageHeader.getColumnPos(strStoreHeader[i]);

                    if (col == -1)
                        continue;

                    this.m_Grid.setText( iRow, col + 1, res[i], true );
                }
            } else {
                // In the short form, grid columns 1 to 3 take the barcode, check-in time and name.
                this.m_Grid.setText( iRow, 1, strTicketCode, true );
                this.m_Grid.setText( iRow, 2, strCurTimeVal, true );
                this.m_Grid.setText( iRow, 3, strName, true );
            }
            m_Grid.addRow();

            String strGridName = this.m_Grid.getCurrentListname();
            // The container's row count is kept in step with the grid after each added row.
            m_GridContainer.setListRowNumber(strGridName,m_Grid.getRowCount());

            m_Grid.scrollToLastRow();
        } else {
            //plays sound
            playsound(0, strNotFoundSound);
            Toast.makeText(getApplicationContext(), "Barcode '" + strTicketCode + "' not found in database", Toast.LENGTH_LONG).show();

            ItemInfoActivity.setHandler(handler);
            Intent item_intent = new Intent(this, ItemInfoActivity.class);
            res = new String[]{"*** NO MATCH ***", strTicketCode};
            strStoreHeader = new String[]{"Name", "Barcode"};

            item_intent.putExtra("database", strTicketDBFile);
            item_intent.putExtra("data", res);
            item_intent.putExtra("header", strStoreHeader);
            item_intent.putExtra("barcode", strTicketCode);
            item_intent.putExtra("checkin", "");
            item_intent.putExtra("not_found", true);
            item_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(item_intent);
        }
        gLogger.putt("MobileGrid.doTicketCheckin [END]\n");
    }

    /**----------------------------------------------------------------------------------------------------
     * check if field is present in header
     * @param strField - field name
     * @return true if is present
     */
    boolean isFieldInHeader(String strField) {
        boolean bFind = (m_storageHeader.getColumnPos(strField) != -1);

        return bFind;
    }

    /**
     *
     * @param mode
     *            - select output device ( 0 - sound, 1 - video )
     * @param strSoundName
     *            - source file or album to play
     */
    protected void playsound(int mode, String strSoundName) {
        gLogger.putt("playsound: %s\n", strSoundName);
        //close video player activity
        VideoPlayerActivity.close();
        ItemViewActivity.close();

        if( strSoundName.length() == 0 )
            return;

        //is not full path name
        String strVideoName=strSoundName;

        // A name that isn't a content URI or an sdcard path is looked up by title among
        // notification ringtones. Cursor column 1 is the title and column 2 is the URI; the last
        // title that contains the name wins, and with no match the name is parsed as given.
        if (!strSoundName.contains("content://") && !strSoundName.contains("sdcard")) {
            RingtoneManager ringtoneMgr = new RingtoneManager(this);
            ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);

            Cursor alarmsCursor = ringtoneMgr.getCursor();
            int alarmsCount = alarmsCursor.getCount();

            if (alarmsCount > 0) {
                alarmsCursor.moveToFirst();
                do {
                    if( alarmsCursor.getString(1).contains(strVideoName) ) {
                        strSoundName = alarmsCursor.getString(2);
                        gLogger.putt("sound found:%s\n", strSoundName);
                    }
                } while (alarmsCursor.moveToNext());
            }
            alarmsCursor.close();
        }

        Uri uri = Uri.parse(strSoundName);

        if (mode == 0) {
            gLogger.putt("try to play: %s\n", uri.toString());
            //if not initialized
            if( mMediaPlayer==null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.stop();
            } else {
                mMediaPlayer.reset();
            }

            try {
                 mMediaPlayer.setDataSource(this, uri);
                 } catch (IllegalArgumentException e1) {
                 e1.printStackTrace();
                 } catch (SecurityException e1) {
                 e1.printStackTrace();
                 } catch (IllegalStateException e1) {
                 e1.printStackTrace();
                 } catch (IOException e1) {
                 e1.printStackTrace();
                 }

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // Nothing plays while the notification volume is zero. prepare blocks until the player
            // is ready, and a failure is only printed.
            if (am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mMediaPlayer.setLooping(false);

                try {
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            gLogger.putt("prepared\n");
                        }
                    });
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (mode == 1) {
            // Video uses the original name, not any ringtone URI found above.
            strSoundName = strVideoName;
            playVideo(strSoundName);
        }
    }

    /**--------------------------------------------------------------------------------------
     * run video player  to view or play file
     * @param strVideoPath - file path name
     */
    private void playVideo(String strVideoPath)
    {
        ItemViewActivity.close();
        playVideoInternal(strVideoPath);
    }

    private void playVideoInternal (String strVideoPath) {
        Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
        intent.setAction(Intent.ACTION_MAIN);

        Bundle bundle = new Bundle();
        bundle.putString("com.garrobex.mobilegrid.filename", strVideoPath);
        bundle.putInt("media", 5);

        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The same intent is sent through a PendingIntent and then started directly, so the player
        // may be launched twice; with CLEAR_TOP this brings up a single player.
        PendingIntent pendingIntent = PendingIntent.getActivity( this.getApplicationContext(),  0,  intent, PendingIntent.FLAG_IMMUTABLE);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        startActivity(intent);
    }

    /**--------------------------------------------------------------------------------------
     * show image in an external viewer or in the item view
     * @param iType - view mode
     * @param strFileName - path to image
     */
    private  void showImage(int iType, String strFileName) {
        //close video player activity
        VideoPlayerActivity.close();

        gLogger.putt("showImage: %s using viewer %d\n",strFileName,iType);

        //if file not found
        if( !isFilePresent( strFileName ) ) {
            gLogger.putt("file not found\n");
            Toast.makeText(this, "Image file not found", Toast.LENGTH_LONG).show();
            return;
        }

        // Type 0 opens the file in an external image viewer; any other type shows it in the item
        // view.
        if( iType == 0) {
            Uri uri = Uri.parse(strFileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(uri,"image/*");
            startActivity(intent);
        } else {
            doItemView( strFileName );
        }
    }

    private static boolean isFilePresent(String strFileName) {
        File myFile = new File(strFileName);
        return myFile.exists();
    }

    protected void doVibrate(long time)
    {
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        // bProcVibrate blocks overlapping vibrations; it is cleared after the same duration as the
        // vibration, so scans during a buzz give no extra feedback.
        if (v.hasVibrator() && !bProcVibrate) {
            bProcVibrate = true;
            v.vibrate(time);

            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              bProcVibrate = false;
                                          }
                                      }
                    , time);
        }
    }

    protected  void showAlertBluetooth(String strText, String strTitle) {
        gLogger.putt("showAlert\n");

        alertDlg = new MaterialAlertDialogBuilder(this);
        // The first argument becomes the title and the second the message, despite their names.
        alertDlg.setTitle(strText);
        alertDlg.setMessage(strTitle);

        alertDlg.setPositiveButton("Settings",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gLogger.putt("Settings is pressed");

                try {
                    // A Bluetooth settings screen may not exist on the device; the failure only
                    // shows a toast.
                    startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 0);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "The Bluetooth settings is not present", Toast.LENGTH_LONG).show();
                }
            }
        });
        alertDlg.show();
    }

    /**--------------------------------------------------------------------------------------
     * Show message box with an OK button
     * @param strText - message header
     * @param strTitle - message body
     */
    protected  void showAlert(String strText, String strTitle){
        gLogger.putt("showAlert\n");

        alertDlg = new MaterialAlertDialogBuilder(this);
        alertDlg.setTitle(strText);
        alertDlg.setMessage(strTitle);

        alertDlg.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDlg.show();
    }

    protected  void showAlertError(String strText, String strTitle){
        gLogger.putt("showAlertError\n");

        alertDlg = new MaterialAlertDialogBuilder(this);
        alertDlg.setTitle(strText);
        // As in showAlert, strText is the title and strTitle the body.
        alertDlg.setMessage(strTitle);
        alertDlg.setIcon(R.drawable.error_icon);

        alertDlg.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        alertDlg.show();
    }

    /**----------------------------------------------------------------------------------------------------
     * Show quantity activity
     * @param strUPC - UPC code
     * @param strDesc - item description
     * @param strLabel - label description
     * @param strOldQty - last quantity value
     * @param bPassOldQty - use old value
     * @param bUpdate - close when different
     * @param bProcessScan - process scans
     * @param bPassQty - scan quantity
     * @param bNoDecimal - allow decimal point
     * @param bPostOnScan - post each scan
     * @param strRowVal - grid row, put in bundle at "row"
     */
    protected void doShowQuantity(String strUPC, String strDesc, String strLabel, String strOldQty, boolean bPassOldQty, boolean bUpdate
            , boolean bProcessScan, boolean bPassQty, boolean bNoDecimal, boolean bPostOnScan, String[] strRowVal) {
        Intent qty_intent = new Intent(getApplicationContext(), QuantityActivity.class);

        gLogger.putt("doShowQuantity: %s\n",strUPC);

        Bundle bundle = new Bundle();

        bundle.putString("com.garrobex.mobilegrid.upc", strUPC);
        bundle.putString("com.garrobex.mobilegrid.description", strDesc);
        bundle.putString("com.garrobex.mobilegrid.label", strLabel);
        bundle.putString("com.garrobex.mobilegrid.last_value", strOldQty);
        bundle.putBoolean("com.garrobex.mobilegrid.use_old_value", bPassOldQty);
        bundle.putBoolean("com.garrobex.mobilegrid.close_when_diff", bUpdate);
        bundle.putBoolean("com.garrobex.mobilegrid.process_scans", bProcessScan);
        bundle.putBoolean("com.garrobex.mobilegrid.scan_qty", bPassQty);
        bundle.putBoolean("com.garrobex.mobilegrid.allow_dot" , bNoDecimal);
        bundle.putBoolean("com.garrobex.mobilegrid.post_each_scan", bPostOnScan);
        // strRowVal can be null when no row is passed.
        bundle.putStringArray("com.garrobex.mobilegrid.row", strRowVal);
        qty_intent.addCategory(Intent.CATEGORY_DEFAULT);
        qty_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        qty_intent.putExtras(bundle);

        startActivity(qty_intent);
    }

    /**----------------------------------------------------------------------------------------------------
     * Show choice dialog and wait until user selects one of predefined choices
     * @param strPrompt - dialog prompt
     * @param strRecords - array of choices
     */
    private void doShowChoice(String strPrompt, String[] strRecords) {
        //make buffer
        final String[] strRes = strRecords.clone();

        gLogger.putt("doshowchoice has %d records\n", strRecords.length);
        //if only 1 choice
        if (strRes.length == 1) {
            m_MgapEngine.setPromptChoice(strRes[0]);
            m_MgapEngine.unlock();
        } else {
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
            // The dialog can't be cancelled by tapping outside, so one of the buttons always
            // unlocks the engine.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    m_MgapEngine.unlock();
                    gLogger.putt("doshowchoice OK\n");
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gLogger.putt("doshowchoice Cancel\n");
                    m_MgapEngine.setPromptChoice(null);
                    m_MgapEngine.unlock();
                }
            });
            try {
                // The prompt is encoded and decoded in UTF-8 and comes back unchanged. A null
                // prompt would fail here, outside the catch.
                alertDialog.setTitle(new String(strPrompt.getBytes("UTF8"), "UTF8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The first item is preselected, so OK without a tap returns strRes[0].
            m_MgapEngine.setPromptChoice(strRes[0]);
            //add dialog
            alertDialog.setSingleChoiceItems(strRes, 0, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {
                    m_MgapEngine.setPromptChoice(strRes[item]);
                }
            });
            //show dialog
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    /**----------------------------------------------------------------------------------------------------
     * Show choice dialog and wait until user selects one of predefined choices
     * @param strPrompt - dialog prompt
     * @param strRecords - array of choices
     */
    private void doShowChoiceWithFilter(String strPrompt, String[] strRecords) {
        //make buffer
        final String[] strRes = strRecords.clone();

        gLogger.putt("doShowChoiceWithFilter has %d records\n", strRecords.length);

        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);

        try {
            alertDialog.setTitle(new String(strPrompt.getBytes("UTF8"), "UTF8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        alertDialog.setCancelable(false);

        //добавляем EditText
        final EditText et = new EditText(this);
        //добавляем ListView
        final ListView lv = new ListView(this);
        //добавляем адаптер, содержащий данные списка

        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, strRes);
        //создаем LinearLayout
        LinearLayout ll = new LinearLayout(this);
        //устанавливаем ориентацию вертикально
        ll.setOrientation(LinearLayout.VERTICAL);
        //добавляем EditText
        ll.addView(et);
        //добавляем ListView
        ll.addView(lv);
        alertDialog.setView(ll);

        //устанавливаем адаптер на ListView
        lv.setAdapter(adapter);
        //реализуем обработчик нажатий на элементы ListView
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                //получаем выбранный элемент
                String selectedItem = (String) parent.getAdapter().getItem(position);
                //установим в поле в текст из выбранного элемента
                et.setText(selectedItem);
            }
        });

        //добавляем addTextChangedListener
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                //фильтруем список с использованием введенного текста
                adapter.getFilter().filter(s);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gLogger.putt("doShowChoiceWithFilter Cancel\n");
                m_MgapEngine.setPromptChoice(null);
                m_MgapEngine.unlock();
            }
        });
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_MgapEngine.setPromptChoice(et.getText().toString());
                m_MgapEngine.unlock();
                gLogger.putt("doShowChoiceWithFilter OK\n");
            }
        });
        alertDialog.show();
    }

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
        debugMsg.what = MSG_TYPE_DEBUG;
        handler.sendMessage(debugMsg);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESS:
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
            startActivityForResult(intent, REQUEST_SHOW_IMAGE);
        }
    }

    int getColumnNumber() {
        int result = 1;
        if (m_storageHeader != null) {
            result = m_storageHeader.headers.size() + 1;
        }
        return result;
    }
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
        startActivityForResult(intent, REQUEST_SPLASH);
    }

    /* Ask other apps about state. */
    protected void getOtherAppState() {

        gLogger.putt("MobileGrid.geOtherAppState\n");
        Intent i = new Intent("com.garrobex.mobilelist.action.STATEQUERY");
        i.putExtra("appname", "Cloud-In-Hand Mobile Grid");
        i.putExtra("UUID", m_UUID.toString());
        sendBroadcast(i);
    }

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
        startActivityForResult(msIntent, REQUEST_SHOW_SCALE_VALUE);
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

            // slot -1 (the grid on screen) is listed under that grid's slot
            int slot = (dest == -1) ? m_iGridSlot : dest;
            String listName = MGListContainer.getDefaultListName(isl_prefix + "_" + String.valueOf(slot), m_strScannerSN);

            m_GridContainer.addGrid(listName, 8, thisGrid.getRowCount(), strCustomerId, slot, groupId, fProfileValue, 0);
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
        startActivityForResult(cameraIntent, REQUEST_CAMERA_VIEW);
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
        startActivityForResult(sigIntent, REQUEST_SIGNATURE_VIEW);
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
        bRes = file.exists();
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

	private void setupShortcut() {
		gLogger.putt("setupShortcut\n");
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, getClass().getName());
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name_temp));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher));
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(intent);
		install_shortcut = false;
	}

	private void uninstallShortcut() {
		gLogger.putt("uninstallShortcut\n");
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, getClass().getName());
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name_temp));
		intent.putExtra("duplicate", false);
		intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		sendBroadcast(intent);
	}


	private void setKeepScreenOn(boolean bOn) {
		gLogger.putt("setKeepScreenOn: %d\n", bOn ? 1 : 0);
		if (bOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void processAPI(Intent i) {
		gLogger.putt("processAPI\n");
		// An intent without the command extra reads as -1, and any code other than 100 or 101 is
		// ignored without a log entry beyond "processAPI".
		switch (i.getIntExtra("com.garrobex.mobilegrid.API.cmd", -1)) {
			case API_CMD_IRUNT_GET_STATUS:
				processiRuntGetStatus();
				break;
			case API_CMD_IRUNT_SET_LED:
				processiRuntSetLed(i);
				break;
		}
	}

	private void processiRuntGetStatus() {
		// Fixed 20-byte request sent to device 0. Its first byte matches its last, which fits the
		// same add-up checksum used for set_led.
		doSendCommand(0, new byte[]{0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01});
	}

	private void processiRuntSetLed(Intent i) {
		byte[] bytesIn = i.getByteArrayExtra("com.garrobex.mobilegrid.API.iRunt.set_led.data");
		// A missing extra sends nothing to the device. The handler only logs it.
		if (bytesIn == null) {
			gLogger.putt("processiRuntSetLed: no data\n");
			return;
		}
		// frame: command byte, payload, checksum of all preceding bytes
		byte[] data = new byte[bytesIn.length + 2];
		data[0] = 0x03;
		System.arraycopy(bytesIn, 0, data, 1, bytesIn.length);
		int sum = 0;
		// Sums the command byte and every payload byte (indices 0..bytesIn.length), but not the
		// checksum slot itself. Bytes are signed, so a payload byte of 0xF0 adds -16 here. The low
		// 8 bits of the result match an unsigned sum: 0x03 + 0x10 + 0xF0 = 0x103 keeps 0x03.
		for (int z = 0; z <= bytesIn.length; ++z) {
			sum += data[z];
		}
		data[data.length - 1] = (byte) (sum & 0xFF);

		doSendCommand(0, data);
	}

	private boolean loadIdleImage() {

		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout01);

		Drawable myDrawables = Drawable.createFromPath(MobileGridApp.DEFAULT_IDLE_IMAGE);

		if (myDrawables != null) {
			layout.setBackgroundDrawable(myDrawables);
			return true;
		}
		return false;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		Calendar ncal = Calendar.getInstance();
		// Name is local time down to the second, e.g. 20240105_143007_boat.jpg. Two pictures in
		// the same second share a name and the later overwrites the earlier.
		String strFileName = String.format("%tY%tm%td_%tH%tM%tS_%s.jpg", ncal, ncal, ncal, ncal, ncal, ncal, "boat");
		Camera.Size s = camera.getParameters().getPictureSize();

		gLogger.putt("store photo: %s with res %dx%d\n", strFileName, s.width, s.height);

		File newImage = new File(MobileGridApp.MGAP_PATH, strFileName);
		try {
			FileOutputStream fos = new FileOutputStream(newImage);
			fos.write(data);
			fos.close();
			gLogger.putt("photo stored\n");
		} catch (Exception e) {
			gLogger.putt("File %s not saved: ", strFileName, e.getMessage());
		}

		// Runs even when saving failed, so the image reference may point to a file that was not
		// written.
		doSetImage(-1, -1, strFileName);

		// The camera is released and the engine unlocked only on this path. An exception above
		// these lines would leave both held.
		m_camera.release();
		m_MgapEngine.unlock();
	}

	private void updateGridName(String strGridName) {
		mGridName.setText("Grid name: " + strGridName);
	}


	public void startAutoCompleteDBColumnAvtivity(String title, String dbPath, String tabel_name, String[] columns,
			String uniqName, String resultName) {
		Intent intent = new Intent(MobileGrid.this, AutoCompleteDBColumnActivity.class);
		intent.putExtra("com.garrobex.db_path", dbPath);
		intent.putExtra("com.garrobex.table_name", tabel_name);
		// This key is written again below with resultName, so the "N" value is overwritten.
		// columns needs at least three entries.
		intent.putExtra("com.garrobex.column_id_name", "N");
		intent.putExtra("com.garrobex.columns_city", columns[0]);
		intent.putExtra("com.garrobex.columns_strname", columns[1]);
		intent.putExtra("com.garrobex.columns_srtnum", columns[2]);
		intent.putExtra("com.garrobex.column_result", uniqName);
		intent.putExtra("com.garrobex.column_id_name", resultName);
		intent.putExtra("com.garrobex.activity_title", title);
		startActivityForResult(intent, REQUEST_AUTO_COMPLETE_DB_COLUMN);
	}

	private void startAdvertising() {
		BluetoothAdapter btAdapter = sdmHandler.getBluetoothAdapter(this);
		if (btAdapter != null) {
			String currentAdapterName = btAdapter.getName();

			// An empty advertise value adopts the adapter's current name. Otherwise the adapter is
			// renamed to the configured value before the service starts, so the advertised name is
			// the adapter name.
			if (m_strAdvertiseValue == null || m_strAdvertiseValue.length() <= 0 || currentAdapterName.equals(m_strAdvertiseValue)) {
				m_strAdvertiseValue = currentAdapterName;
			} else {
				boolean bSet = btAdapter.setName(m_strAdvertiseValue);
				Log.d("AdvertiserFragment",
						String.format("BtAdapret. SetName[%s]=%B", m_strAdvertiseValue, bSet));
			}

			bAdvertiseEnabled = true;
			gLogger.putt("startAdvertising. Name:%s\n", m_strAdvertiseValue);

			// Only started when an adapter exists. bAdvertiseEnabled stays unchanged if there is
			// no adapter.
			startService(getServiceIntent(MobileGrid.this));
		}
	}

	private void stopAdvertising() {
		gLogger.putt("stopAdvertising. Name:%s\n", m_strAdvertiseValue);
		bAdvertiseEnabled = false;
		stopService(getServiceIntent(MobileGrid.this));
	}

	private static Intent getServiceIntent(Context c) {
		return new Intent(c, AdvertiserService.class);
	}

	public void CheckShowButonnReconnect() {
		if (drawer == null || recconectBtn == null)
			return;
		boolean bResult = false, bSideOpened;
		bSideOpened = drawer.isDrawerOpen(GravityCompat.START);
		// The button shows only when nothing is connected, a last-connected list exists, Bluetooth
		// is on, and the side drawer is closed. Every other case hides it.
		if (mConnectedDevices != null && mConnectedDevices.size() == 0 && reconnectList != null && reconnectList.size() > 0 &&
				m_BtAdapter != null && m_BtAdapter.isEnabled() && !bSideOpened) {
			// nothing connected but known scanners exist: offer reconnecting them
			recconectBtn.setVisibility(View.VISIBLE);
			bResult = true;
		} else {
			recconectBtn.setVisibility(View.GONE);
		}
		gLogger.putt("ShowButonnReconnect:%B\n", bResult);
	}

	void initApp() {

		// Display a notification about us starting in the status bar.
		updateStatusNotification(R.drawable.icon_status, "Cloud-In-Hand Mobile Grid",
				"Cloud-In-Hand Mobile Grid launched", System.currentTimeMillis() + 20);
		if (copyRawSounds()) {
			setRingtone();
		}

		gLogger.putt("GplayVersion = %b, instalshortcut = %b, installshortcutOld = %b\n", true, install_shortcut, install_shortcutOld);

		if (splash_logo) {
			showSplash();
		} else {
			// With the splash shown, the autostart timer is not started here.
			if (m_MgapEngine != null && m_bUseMgap && m_MgapEngine.isAutostartRequired()) {
				m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());
				m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
				m_MgapEngine.startTimerEvent();
			}
		}

		// set handlers
		QuantityActivity.setParentHandler(handler);
		PromptScspoScanActivity.setParentHandler(handler);
		PromptContainerTagActivity.setParentHandler(handler);
		PromptAssociationUIDActivity.setParentHandler(handler);

		if (m_bUseMgap) {
			// The floating button becomes visible only when some profile is assigned to event 11.
			// It is never hidden here.
			if (m_MgapEngine.isProfileAssignToEvent(11)) {
				m_fabButton.setVisibility(View.VISIBLE);
			}

			m_MgapEngine.setCurrentColumn(m_Grid.getCurrentCol());
			m_MgapEngine.setCurrentRow(m_Grid.getCurrentRow());

			m_MgapEngine.startGihLaunchEvent();
			if (m_MgapEngine.getFirstActiveProfile(1) != null) {
				enableMultiGrid(m_MgapEngine.getFirstActiveProfile(1).getMultiGrid());
			} else {
				enableMultiGrid(false);
			}
		} else {
			enableMultiGrid(false);
		}
		setKeepScreenOn(m_bKeepScreen);

		testGetSettings();

		// Reuses the background service's SDM objects when the service is up and fully
		// initialised. The local sdm field stays null on that path. Otherwise a local SDM is
		// created and given this activity's handler.
		if (app.m_bMgaService && MobileGridApp.mService != null && MobileGridApp.mService.sdmHandler != null && MobileGridApp.mService.sdm != null) {
			sdmHandler = MobileGridApp.mService.sdmHandler;
			m_BtAdapter = MobileGridApp.mService.sdmHandler.getBluetoothAdapter(this);
			MobileGridApp.mService.sdm.setHandler(handler);

			mActiveDevices = MobileGridApp.mService.mActiveDevices;
			mConnectedDevices = MobileGridApp.mService.mConnectedDevices;
			mCommonScanParams = MobileGridApp.mService.mCommonScanParams;
			reconnectList = MobileGridApp.mService.reconnectList;
		} else {
			gLogger.putt("completionInit(). app.mService.sdmHandler = null\n");
			sdm = new SDM(getApplicationContext(), this, MobileGridApp.MGAP_PATH, MobileGridApp.LOG_FULLPATH);
			sdm.setHandler(handler);
			sdmHandler = sdm.sdmHandler;
			m_BtAdapter = sdmHandler.getBluetoothAdapter(this);
			mActiveDevices = sdmHandler.getActiveDeviceList();
			mConnectedDevices = sdmHandler.getConnectedDeviceList();
			mCommonScanParams = sdmHandler.getScannerCommonSettings();
			reconnectList = sdmHandler.getListLastConnected();
		}

		SDM_VER = String.format("SDM ver: %s", sdmHandler.getSDMVersionInfo());

		m_strDeviceID = UtilsSDM.detectDeviceID(this);

		gLogger.putt("Device ID: %s\n", m_strDeviceID);

		if (m_MgapEngine != null)
			m_MgapEngine.setMobileId(m_strDeviceID);

		if (m_BtAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available.\nTry to turn it off and on.", Toast.LENGTH_LONG).show();
			gLogger.putt("Bluetooth is not available. Try to turn it off and on.\n");
		}

		if (advertise_enable)
			startAdvertising();

		m_bCameraPresent = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);

		m_locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		if (CheckPermissions.hasLocationPermissions(mContext)) {
			// Returning here skips everything after, including uploading, old-grid cleanup, BLE
			// detection and the auto-upload timer, when neither location permission is actually
			// granted.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			// Prefers the GPS fix and falls back to the network provider. Both may be null, which
			// the log below reports.
			m_lastLocation = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (m_lastLocation == null) {
				m_lastLocation = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}

		if (m_lastLocation != null) {
			gLogger.putt("Last Lat: %f\n", m_lastLocation.getLatitude());
			gLogger.putt("Last Lon: %f\n", m_lastLocation.getLongitude());
		} else {
			gLogger.putt("Location not detected\n");
		}

		if (m_MgapEngine != null)
			m_MgapEngine.setCurrentLocation(m_lastLocation);

		if (isGPSNeeded())
			startLocation();

		gLogger.putt("MobileGrid. oncreate upload\n");

		m_GridEngine.doStartUploading(this, CloudPreferenceFragment.getDecryptedUserLogin(this), CloudPreferenceFragment.getDecryptedUserPW(this), m_strScannerSN, m_iSeqNum);

		if (m_bRemoveGrids && m_lRemovePeriod > 0)
			deleteOldGrids();

		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			gLogger.putt("%s\n", getResources().getString(R.string.ble_not_supported));
		} else {
			hasBLE = true;
		}

		invalidateOptionsMenu();

		Log.d("CIHMobileGrid", "Start pIntent1 " + (pIntent1 == null ? "null" : "not null"));
		Log.d("CIHMobileGrid", "Start m_iAutouploadTimer" + m_iAutouploadTimer);
		gLogger.putt("Start try startAutoUploadTimer %d\n", m_iAutouploadTimer);
		gridLogger.putt("Start try startAutoUploadTimer pIntent1 %s\n", pIntent1 == null ? "null" : "not null");
		// Only schedules when a positive interval is set and no pending intent exists yet, so
		// calling initApp again does not register a second alarm.
		if (m_iAutouploadTimer > 0 && pIntent1 == null) {
			startAutoUploadTimer();
		}


		// These models deliver their hardware trigger as broadcasts instead of key events, so a
		// receiver is registered for the two FUN_KEY actions.
		if (Build.MODEL.contains("SG7100") || Build.MODEL.contains("SG8108") || Build.MODEL.contains("ax6753_66_sh_n") || Build.MODEL.contains("C5100")) {
			keyReceiverR1102 = new KeyReceiverR1102();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.rfid.FUN_KEY");
			filter.addAction("android.intent.action.FUN_KEY");
			this.registerReceiver(keyReceiverR1102, filter);
		}

		gLogger.putt("***** AsyncTaskStartApp. onPostExecute Stop *****\n");
		Log.d("CIHMobileGrid", "StartingMGASDM.MobileGrid.AsyncTaskStartApp.onPostExecute end");

	}

	@Override
	public void onBackPressed() {
		gLogger.putt("onBackPressed\n");
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		}

	}

	void doOpenSettings(String category) {

		gLogger.putt("Options 1\n");

		// Keeps the interval in force before settings open, so a changed value can be detected
		// when settings return (request code 5).
		iCurrentTimerUploadGrid = m_iAutouploadTimer;

		if (m_MgapEngine != null) {
			// Remembers that the timer event was running so it can be resumed after settings. The
			// flag is only ever set to true here.
			if (m_MgapEngine.isTimerEventWorking()) {
				bMgapTimerEnabled = true;
				m_MgapEngine.stopTimerEvent();
			}

			m_MgapEngine.stop();
		}

		bOptionsOpened = true;

		// Databases are closed before settings open, presumably so settings can change them
		// without open handles. Both helpers are null-checked and only closed if open.
		if (sqlHelper != null && sqlHelper.isOpened()) {
			sqlHelper.closeDB();
		}

		if (sqlHelperTicket != null && sqlHelperTicket.isOpened()) {
			sqlHelperTicket.closeDB();
		}

		Intent settings = new Intent(this, MainPreferenceActivity.class);
		settings.putExtra("settings_open_mode", category);
		startActivityForResult(settings, REQUEST_SET_OPTIONS);
		gLogger.putt("Options 2\n");

	}

	public void initTriggerKeyMap() {
		// The first run seeds the map with -1 (Disable), 24 and 25, which are Android's volume-up
		// and volume-down key codes, and persists it. Later runs load the saved map.
		if (((MobileGridApp) getApplication()).isTriggerKeyMapEmpty()) {
			triggerKeyMap = new HashMap<String, String>();
			triggerKeyMap.put(String.valueOf(-1), "Disable");
			triggerKeyMap.put(String.valueOf(24), "Volume UP");
			triggerKeyMap.put(String.valueOf(25), "Volume Down");
			((MobileGridApp) getApplication()).saveTriggerKeyMap(triggerKeyMap);
		} else {
			triggerKeyMap = ((MobileGridApp) getApplication()).loadTriggerKeyMap();
		}
	}

	/**
	 * Shows the single-read state on the main logo and resets it after one second
	 */
	protected void startShowSingleRead() {
		// Cancels any pending reset first, so rapid reads restart the one-second window rather
		// than stacking timers.
		stopShowSingleRead();
		updateMainLogo(true);
		taskShowSingleRead = new TimerTask() {
			@Override
			public void run() {
				stopShowSingleRead();
				updateMainLogo(false);
				ScannerHandler.gLogger.putt("MobileGrid.startShowSingleRead.run()\n");
			}
		};
		timerShowSingleRead = new Timer();
		// The task cancels its own timer on the first run, so the repeat period never fires. The
		// logo reverts once, after one second. The task runs on the Timer thread, not the UI
		// thread.
		timerShowSingleRead.scheduleAtFixedRate(taskShowSingleRead, 1000, 1000);
	}


	/**
	 * Stops the single-read timer
	 */
	protected void stopShowSingleRead() {
		if (taskShowSingleRead != null) {
			// Both task and timer are cancelled and nulled, so calling this twice or before any
			// start is harmless.
			ScannerHandler.gLogger.putt("MobileGrid.stopScanningTimer\n");
			taskShowSingleRead.cancel();
			taskShowSingleRead = null;
		}
		if (timerShowSingleRead != null) {
			timerShowSingleRead.cancel();
			timerShowSingleRead = null;
		}
	}

    static class UpladGrid {
        static boolean allowLock;
        static int gridSlot;
    }

    void updateMainLogo(boolean bShowSingleReadIcon) {
        final boolean bSetIconVisible = bShowSingleReadIcon;
        // May be called from any thread; ActionBar changes are posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                gLogger.putt("showSingleReadIcon: %B\n", bSetIconVisible);
                ActionBar ab = getSupportActionBar();
                // The logo is always set; only its visibility depends on the flag.
                ab.setLogo(R.drawable.ic_single);
                ab.setDisplayUseLogoEnabled(bSetIconVisible);
            }
        });
    }

    void sendLogMSG() {
        app.doSendLog(this, gLogger.getFilename(), gridLogger.getFilename(), true, "rs4_test", "poi", "");
    }

    private void setSDMPasswordParameters() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String strSdmPwEnabled = prefs.getString("sdm_settings_pw_enabled", null);
        // A missing or empty preference leaves the SDM password setting as it is; any value
        // containing "true" turns the password on, any other value turns it off.
        if (strSdmPwEnabled != null && strSdmPwEnabled.length() > 0) {
            if (strSdmPwEnabled.contains("true")) {
                String strSdmPw = prefs.getString("sdm_settings_pw_phrase", null);
                if (sdmHandler != null)
                    sdmHandler.setSDMSettingsPassword(true, strSdmPw);
            } else {
                String strSdmPw = prefs.getString("sdm_settings_pw_phrase", null);
                if (sdmHandler != null)
                    sdmHandler.setSDMSettingsPassword(false, strSdmPw);
            }
        }
    }
    class RemoteServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mNFCService = new Messenger(iBinder);
            try {
                // What 100 means depends on the service; replyTo is what lets the service answer
                // through mMessenger.
                Message msg = Message.obtain(null, 100);
                msg.replyTo = mMessenger;
                mNFCService.send(msg);
                gLogger.putt("RemoteServiceConnection.onServiceConnected\n");
            } catch (RemoteException re) {
                gLogger.putt("exception in sending message to service: %s\n", re.toString());
            }
        }
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so code that checks for null does not send to a disconnected service.
            mNFCService = null;
        }
    }

    void stopCustomKeyLongPressTimer() {
        if (taskCustomKeyLongPress != null) {
            gLogger.putt("stopCustomKeyLongPressTimer\n");
            taskCustomKeyLongPress.cancel();
            taskCustomKeyLongPress = null;
        }
        if (timerCustomKeyLongPress != null) {
            int c = timerCustomKeyLongPress.purge();
            if(c > 0) {
                gLogger.putt("timerCustomKeyLongPress.purge(): %d\n", c);
            }
            timerCustomKeyLongPress.cancel();
            timerCustomKeyLongPress = null;
        }
    }

    void startCustomKeyLongPressTimer(int keyCode) {
        int iTimerMS = ViewConfiguration.getLongPressTimeout();
        gLogger.putt("startCustomKeyLongPressTimer (%d) keyCode: %d\n", iTimerMS, keyCode);

        // Drops any earlier pending timer so only one long-press countdown is ever live.
        stopCustomKeyLongPressTimer();

        taskCustomKeyLongPress = new TimerTask() {
            @Override
            public void run() {
                gLogger.putt("startCustomKeyLongPressTimer - run()\n");
                // Cancels this task and its Timer before the long press is delivered, so the
                // fixed-rate schedule fires at most once; without this the long press would repeat
                // every timeout interval while the key stays down.
                stopCustomKeyLongPressTimer();
                // A long press has fired, so the key-up that follows must not also be handled as a
                // short press.
                bShortPressBuiltIn = false;

                // TimerTask runs on the Timer's own thread; the long-press handler touches UI
                // state and has to run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onKeyLongPress(keyCode, null);
                    }
                });
            }
        };

        timerCustomKeyLongPress = new Timer();
        if (taskCustomKeyLongPress != null)
            timerCustomKeyLongPress.scheduleAtFixedRate(taskCustomKeyLongPress, iTimerMS, iTimerMS);
        else
            gLogger.putt("startCustomKeyLongPressTimer timer null !!!!\n");

        gLogger.putt("startCustomKeyLongPressTimer.END\n");
    }

    public void showProgress(String itemId, int type, String title, String message) {

        // Null arguments become empty strings so the log line and the dialog text never show
        // "null".
        if (message == null) message = "";
        if (title == null) title = "";
        if (itemId == null) itemId = "";
        gLogger.putt(String.format("MGA.showProgress [%s] type:%d Title=%s Message=%s\n", itemId, type, title, message));

        // Without a progress dialog nothing is shown, but the request is still logged.
        if (ProgressConnBT == null)
            return;

        // type 0 shows, or re-shows, the dialog with a new title and message; type 1 changes only
        // the message of a dialog already showing; type 2 dismisses it. Other values do nothing.
        switch (type) {
            case 0:
                // Dismissed first so that a dialog already on screen is shown again with the new
                // title and message.
                if (ProgressConnBT.isShowing()) {
                    ProgressConnBT.dismiss();
                }
                if (tvTitleBT != null) {
                    tvTitleBT.setText(title);
                    ProgressConnBT.setCustomTitle(tvTitleBT);
                }
                ProgressConnBT.setMessage(message);
                ProgressConnBT.show();
                break;
            case 1:
                if (ProgressConnBT.isShowing()) {
                    ProgressConnBT.setMessage(message);
                }
                break;
            case 2:
                if (ProgressConnBT.isShowing()) {
                    ProgressConnBT.dismiss();
                }
                break;
        }
    }

    public void showDialog(final String strMessage, int iMS) {
        gLogger.putt(String.format("MGA.showDialog[DurationInMS: %d]: %s\n", iMS, strMessage));

        // Clear previous dialog
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this).setMessage(strMessage);
        builder.setPositiveButton("OK", null);

        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        final Handler handler = new Handler();
        final Runnable runnableDialogWithAutoDismiss = new Runnable() {
            @Override
            public void run() {
                try {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                } catch (Exception e) {
                    gLogger.putt(String.format("SDM_MESSAGE_SHOW_DIALOG. Exception: %s\n", e.getMessage().toString()));
                }
            }
        };
        // Dismissing the dialog by hand, or by the OK button, removes the pending auto-dismiss so
        // it does not run after the dialog is gone.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnableDialogWithAutoDismiss);
            }
        });

        // A zero or negative duration leaves the dialog open until the user dismisses it.
        if (iMS > 0) {
            handler.postDelayed(runnableDialogWithAutoDismiss, iMS);
        }
    }

    public void debug(String str) {
    }

    protected void doTimeClock1(String id1, String date1, String id2, String date2) {
    }

    private int getBuiltInScanner() {
        // When the app runs as a foreground service the reader setting comes from the service's
        // own field instead of this activity's.
        if (app.m_bMgaService) {
            return MgaForegroundService.mBuildInReader;
        }
        else {
            return mBuildInReader;
        }
    }

    private void showDatePicker(final String format) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The month from the picker is zero-based, like GregorianCalendar, so it is passed
                // on unchanged; for example 2 becomes March.
                GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, dayOfMonth);
                SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                String str = dateFormat.format(gregorianCalendar.getTime());
                m_MgapEngine.setVariable("mgap_selected_date", str);
                // The engine is unlocked only when a date is set; a cancelled picker leaves it
                // locked.
                m_MgapEngine.unlock();
            }
        }, year, month, day);
        datePicker.show();
    }
    public class KeyReceiverR1102 extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A missing keyCode reads as 0 and a missing keydown as false, so such an intent is
            // forwarded but matches no handled key.
            final int scanCode = intent.getIntExtra("keyCode", 0);
            final boolean keyDown = intent.getBooleanExtra("keydown", false);
            gLogger.putt("KeyReceiverR1102: keyCode=%d keyDown=%B\n", scanCode, keyDown);
            Intent intentEventR1102 = new Intent("EVENT_R1102_KEY");
            intentEventR1102.putExtra("key", scanCode);
            // Every key event is broadcast locally before filtering, so listeners also receive key
            // codes outside the handled set.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentEventR1102);
            switch (scanCode) {
                case 132:
                case 133:
                case 134:
                case 131:
                case 135:
                    // The receiver may run off the main thread, and the timer state and key
                    // handlers are read and changed only on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (keyDown) {
                                // bShortPressBuiltIn is set only on the first key-down of a hold;
                                // the long-press task clears it if the timeout is reached first.
                                if (cntKeyLong == 0)
                                    bShortPressBuiltIn = true;
                                // The long-press timer is armed only when this key maps to one of
                                // the two configured trigger-scan keys; other keys skip it.
                                if(strTriggerScan1.contentEquals(triggerKeyMap_get(String.valueOf(scanCode))) || strTriggerScan2.contentEquals(triggerKeyMap_get(String.valueOf(scanCode)))) {
                                    int iTimerMS = ViewConfiguration.getLongPressTimeout();
                                    boolean bTimerStarted = timerCustomKeyLongPress != null;
                                    gLogger.putt("getLongPressTimeout: %d  [cntKeyLong=%d] bTimerStarted: %B\n", iTimerMS, cntKeyLong, bTimerStarted);
                                    // Only the first key-down of a hold starts the countdown;
                                    // repeated key-down broadcasts while the key is held leave the
                                    // running timer alone.
                                    if (timerCustomKeyLongPress == null && cntKeyLong == 0) {
                                        cntKeyLong++;
                                        startCustomKeyLongPressTimer(scanCode);
                                    }
                                }
                            } else {
                                // Key-up ends the hold: reset the counter and cancel any pending
                                // long press before passing the release on, so a release before
                                // the timeout stays a short press.
                                cntKeyLong = 0;
                                stopCustomKeyLongPressTimer();
                                onKeyUp(scanCode, null);
                            }
                        }
                    });
            }
        }
    }
    class OneShotTask implements Runnable {
        String address;
        OneShotTask(String s) {
            address = s;
        }
        public void run() {
            // Passes the captured address to connectDisconnect with mode 1 when the task runs.
            connectDisconnect(address, 1);
        }
    }


}
