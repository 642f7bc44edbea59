package com.garrobex.mobilegrid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Last-chance handler: logs the crash, launches the force-close screen, then hands off to the
 * platform handler.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

    MobileGridApp app; //link to main app

    public GlobalExceptionHandler(MobileGridApp app) {
        this.app = app; //link to current app
    }

    public void uncaughtException(Thread t, Throwable e) {
        if (!MobileGrid.gLogger.isOpened()) {
            // The log may be closed at crash time; reopen in append mode so the trace is added,
            // not overwritten.
            if (MobileGrid.gLogger.open(MobileGridApp.LOG_FULLPATH, true)) {
                MobileGrid.gLogger.putt("=== Start log ===\n");
                MobileGrid.gLogger.putt("OS Version: %s\n", System.getProperty("os.version"));
            }
        }
        MobileGrid.gLogger.putt(
                "CustomUncaughtExceptionHandler.uncaughtException: \n\tThread %d \n\tMessage %s\r\n",
                t.getId(), e.getMessage());
        MobileGrid.gLogger.putt("Stack trace:\r\n%s\n", Log.getStackTraceString(e));

        //main activity object for force close (opened in main activity)
        final Context myContext = MobileGridApp.MainContext;
        //set mode of review crash
        InAppReview iar = InAppReview.getInstance();
        // Marks the crash so a review prompt can follow, and stops review checks.
        if (iar != null) {
            iar.setCrash();//update info about crash to show Play Store request when terminated
            iar.deinitReviews();//and deinitialize check of review
        }
        // Without a main context no force-close screen is started; the crash is only logged.
        if (myContext != null) {
            Intent intent = new Intent(myContext, ForceCloseActivity.class);//launch force close activity
            intent.putExtra("deviceid", MobileGrid.getDeviceID());
            intent.putExtra("logname", MobileGrid.gLogger.getFilename()); //send name of log to activity
            //
            myContext.startActivity(intent);//send data to Force Close Activity
        }
        // Passed on last so the platform's default crash handling still runs after the screen is
        // started.
        app.androidDefaultUEH.uncaughtException(t, e); //send exception to system handler
    }
}
