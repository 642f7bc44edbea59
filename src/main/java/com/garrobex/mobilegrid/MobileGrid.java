package com.garrobex.mobilegrid;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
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

///////////////////////////////////////////////////////////////////////////////////////////////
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

	// Data Posting Formats
	public static final String[] DATA_POSTING_FORMAT_LIST = new String[]{"OFF", "HEX", "ASCII", "DEC", "DEC BYTEWISE", "Gen-Probe1", "RFID Journal 2013"};
	public static final String[] REMOVE_PERIOD_LIST = new String[]{"1 day", "1 week", "2 weeks", "1 month", "2 months", "3 months", "upload", "1 min"};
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
	static Boolean m_bRfidConstantRead = false;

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
	MgapEngine m_MgapEngine = null;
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

	int m_iScreenOrientation = -1;

	int iDescription = -1;
	int iCheckin = -1;
	int iUPC = -1;

	int m_iLastUploadedRow;
	int m_iGridSlot;
	int m_iIslFilePos;

	// Session specific data
	long scans; // number of scans

	long m_lastignoretime;//for debounce
	String latestScan;//last scan
	String latestCommand;//for scanfob commands

	String m_strScanColumnNumber;
	String m_strScannerFW;//scanner firmware
	String m_strScannerSN;//scanner SN
	String m_strScannerToken;
	String m_strLastProdNo;

	String isl_prefix;
	int m_iSeqNum;
	Calendar m_Cal;
	MaterialAlertDialogBuilder alertDlg;
	MaterialAlertDialogBuilder builder;
	Boolean expectedBtDisconnect;
	Boolean waitingForWakeupResponse;
	Boolean waitingForTAGResponse;
	Boolean waitingForBluetooth;
	Boolean grid_update_pending;
	Boolean isl_upload_pending;
	Boolean grid_column_autosize;
	Boolean applyOIHOption;
	Boolean bSaveItem;
	Boolean bBounded;
	Boolean bOptionsOpened;
	Boolean splash_logo;
	Boolean install_shortcut;
	Boolean install_shortcutOld;
	Boolean bMgapTimerEnabled;
	Boolean m_bUseGlobalGrid;
	Boolean m_bUploadNewRows; // auto upload new grid rows
	Boolean m_bEachUploadOneSession;
	boolean m_bClearDataFilterOnUpload;
	Boolean m_bClearOnUpload;
	Boolean m_bEnableClearOnUpload;
	Boolean m_bEnablePostEachScan;
	Boolean m_bAllowCihInventoryType;
	Boolean m_bScreenLock;
	Boolean m_bUploadWholeGrid;// force upload whole grid on iScanList
	Boolean m_bRegistered;
	boolean m_bActive;
	boolean m_bUseApi;//to use API for control Scan and BT
	boolean m_bKeepScreen;
	boolean m_bShowIdleImage;
	boolean m_bActionbarEnable;
	boolean m_bMgapStartStop;
	NetworkInfo.State iNetworkState;
	private BluetoothAdapter m_BtAdapter;
	GridMagic m_Grid;
	private GridMagic m_Grid1;
	private GridMagic m_Grid2;

	int m_iTextSize;
	int m_iScanningTime;
	int m_iIntervalTime;
	int m_iAutouploadRows;
	int m_iAutouploadTimer;
	int iCurrentTimerUploadGrid;
	int m_iLastConnectionDate;
	boolean bManualStart;
	String strItemDBFile;
	String strUPCField;
	String strItemIdField;
	String strDescField;
	String strTicketDBFile;
	String strTicketUPCField;
	String strTicketNameField;
	String strTicketAutoUpdateTime;
	String strCheckingField;
	String strImageField;
	String strDuplicatedSound;
	String strCheckinSound;
	String strNotFoundSound;
	String strUploadMode;
	String m_strNfcFormat;
	String m_strNfcDataFormat;
	String m_strScanfobNfcMode;
	String strCustomerId;
	String strTriggerCam;
	String strTriggerCMode;
	String strTriggerScan1;
	String strTriggerScan2;
	HashMap<String, String> triggerKeyMap;
	MaterialAlertDialogBuilder warningDialog;
	boolean bReleaseResource;


}
