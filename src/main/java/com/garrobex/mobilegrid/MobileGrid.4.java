package com.garrobex.mobilegrid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.utils.GridLogger;
import com.garrobex.mobilegrid.utils.GridLoggerSinglton;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.ScannerCommonParams;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MobileGrid extends RootActivity implements
                              LocationListener,
                              Camera.PictureCallback,
                              NavigationView.OnNavigationItemSelectedListener,
                              CheckPermissions.iCheckPermission,
                              MoveFiles.iMoveFiles                              {

    public static Logger gLogger = LoggerSinglton.getInstance();
    public static  GridLogger     gridLogger    = GridLoggerSinglton.getInstance();
    public static  int m_iDefaultFontSize = 17;
    public static PowerManager m_PowerManager = null;
    static String m_strRegKey = "";
    public static MobileGrid m_MobileGrid=null;

    View LinearLayoutGrid;
    ProgressDialog ProgressConnBT;
    AlarmManager am;
    MobileGridApp app;
    DrawerLayout drawer;
    private MGListContainer m_GridContainer;
    PackageManager packageManager;
    InAppReview rateApp;
    Bundle savedInstanceStateLocal;
    Toolbar toolbar;
    TextView tvTitleBT;
    private ActivityManager m_activityManager = null;
    StorageHeader m_storageHeader = null;
    Calendar m_Cal;
    public Boolean logging_on;
    long logging_size;
    Context mContext;
    boolean bInit;
    private Handler mHandlerFocus;
    public final Handler handler;

    ScannerCommonParams mCommonScanParams;
    HashMap<String,String> triggerKeyMap;

    iSdmHandler sdmHandler;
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

    Timer m_timerDebug;
    TimerTask m_taskDebug;
    final Handler handler_timer;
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


        LinearLayoutGrid = (View) findViewById(R.id.LinearLayout01);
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

    CheckPermissions mCheckPermissions;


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


}
