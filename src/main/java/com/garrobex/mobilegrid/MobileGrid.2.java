package com.garrobex.mobilegrid;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Messenger;
import android.view.Menu;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main activity of the app. It receives location updates, camera picture results, navigation
 * drawer selections, and the callbacks from the permission check and the file move, so one
 * instance handles all of these events.
 */
public class MobileGrid extends RootActivity
		implements
		LocationListener,
		Camera.PictureCallback,
		NavigationView.OnNavigationItemSelectedListener,
		CheckPermissions.iCheckPermission, MoveFiles.iMoveFiles {

    String strTriggerScanType1;

    String strTriggerScanType2;
    String strTrigger2;

    String strTrigger3;

    String strTrigger4;

    String strCommand1;

    String strCommand2;

    String strCommand3;

    String m_strRemovePeriod;
    String m_strGridGroupId;
    String m_strBlueSnapDeviceType;
    /**
     * Settings flags declared as Boolean objects stay null until they are assigned, so unboxing
     * one in a condition before it is loaded throws NullPointerException.
     */
    Boolean connect_on_launch;
    Boolean lock_icon;
    Boolean bEnableOIH;
    Boolean bEnableTicket;
    Boolean bTicketShowAllColumns;
    Boolean bAuditOrAddMode;
    Boolean bQtyPrompt;
    Boolean bIncludeLocation;
    Boolean bIncludeTimestamp;
    Boolean m_bUseMgap;
	/**
	 * This is a primitive boolean, unlike the Boolean settings near it, so it starts as false and
	 * can never be null.
	 */
	boolean isWaitingMGAPExecutedToUploadGrid;
    Boolean m_bLocationSeek;
    Boolean m_bLocationSeekEnable;
    Boolean m_bPostEachScan;

    public Boolean logging_on;
    Boolean check_for_NFC;
    boolean bDataFromNFCGears;
    Boolean launch_on_reboot;
    Boolean m_bOIHAutoUpdate;
    Boolean m_bTicketAutoUpdate;
    Boolean m_bTicketDownloadOnLogin;
    boolean bTrigger2Hex;
    boolean bTrigger3Hex;
    boolean bTrigger4Hex;
    boolean m_bRemoveGrids;

    long logging_size;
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

    public boolean bNeedToShect1862;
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

}
