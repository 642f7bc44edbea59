package com.garrobex.mobilegrid;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.LocationListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.mobilegrid.utils.GridLogger;
import com.garrobex.mobilegrid.utils.GridLoggerSinglton;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class MobileGrid extends RootActivity implements LocationListener, Camera.PictureCallback,
        NavigationView.OnNavigationItemSelectedListener, CheckPermissions.iCheckPermission, MoveFiles.iMoveFiles {

    public static Logger gLogger = LoggerSinglton.getInstance();
    public static GridLogger gridLogger = GridLoggerSinglton.getInstance();

    AlertDialog alertDialog;

    public static int mBuildInReader = 0;

    MobileGridApp app;

    ProgressDialog ProgressConnBT;


    TextView tvTitleBT;

    static class UpladGrid {
        static boolean allowLock;
        static int gridSlot;
    }

    iSdmHandler sdmHandler;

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

    MgapEngine m_MgapEngine = null;

    int i = 2;

    String strTriggerScan1, strTriggerScan2;

    public final Messenger mMessenger;
    Messenger mNFCService;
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

    int cntKeyLong;

    TimerTask taskCustomKeyLongPress;
    Timer timerCustomKeyLongPress;
    boolean bShortPressBuiltIn;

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

    public class ColorView extends View {
        int color;

        public ColorView(Context context, int _color) {
            super(context);
            this.color = _color;
        }
        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(color);
        }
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
