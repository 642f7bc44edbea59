/*
 * Drives a built-in RFID reader through the RfidManager library, but only when Build.MODEL equals
 * "Juno_T41"; on other models most calls return false, null or the stored power. init sets up a
 * status callback that marks the reader ready and a broadcast receiver that sends tag,
 * scan-started and scan-stopped broadcasts into onScanComplete. A single trigger scan starts the
 * reader and arms a one-second Handler timeout; the first tag or the timeout stops it. Constant
 * mode (cMode) keeps scanning until CModeCommand(false) or stopTriggerScan. Decoded tags go out
 * through postScanData as railcar numbers for equipment groups 19 and 14, and as formatted EPC
 * text otherwise.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.trimble.mcs.rfid.v1.RfidException;
import com.trimble.mcs.rfid.v1.RfidInfo;
import com.trimble.mcs.rfid.v1.RfidManager;
import com.trimble.mcs.rfid.v1.RfidParameters;
import com.trimble.mcs.rfid.v1.RfidStatusCallback;
import com.trimble.mcs.rfid.v1.aei.AeiTag;
import com.trimble.mcs.rfid.v1.aei.Railcar;

import static com.garrobex.serialdevicemanager.devicemanager.SdmHandler.gLogger;

public class T41Reader extends BuiltInReader {

    /**
     * Holds the three broadcast actions the receiver listens for; built in init.
     */
    private IntentFilter mFilter;
    /**
     * Changes only from the library's start and stop broadcasts, and is reset in init, so it
     * follows what the reader reports rather than the calls made here; the timeout and the
     * single-scan tag path call stopScan only while it is true.
     */
    boolean bScanningProc;
    /**
     * True for constant reading, false for a single trigger scan; decides whether an incoming tag
     * ends the scan.
     */
    private boolean cMode;
    /**
     * Registered in init and unregistered in deinit, even when RfidManager.deinit throws.
     */
    private BroadcastReceiver mRecvr;
    /**
     * Both this and timeoutRunnable are null whenever no single-scan timeout is pending.
     */
    private Handler mHandlerTimeout;
    private Runnable timeoutRunnable;


    /**
     * Sets type 2 and, on the T41 only, loads RfidManager by name so that a missing library is
     * logged here as ClassNotFoundException.
     */
    T41Reader(Context context) {
        super(context);
        type = 2;

        if (Build.MODEL.contentEquals("Juno_T41")) {
            try {
                gLogger.putt("T41Reader. 1\n");

                Class.forName("com.trimble.mcs.rfid.v1.RfidManager");
            } catch (ClassNotFoundException e) {
                gLogger.putt("Error T41Reader ClassNotFoundException %s\n",e.toString());
            }


        }
    }


    /**
     * Runs from the onAPIReady callback passed to RfidManager.init; it reads parameters and info
     * only to log the power range, then sets bBuiltItReady, which stays unchanged if RfidException
     * is thrown.
     */
    private void onRfidReady()
    {
        gLogger.putt("T41Reader.onRfidReady\n");

        try {
            final RfidParameters params = RfidManager.getParameters();
            final RfidInfo information = RfidManager.getInfo();

            int iCurrentPower = params.getReadPower();

            gLogger.putt("T41Reader.min power: %d, max power: %d, cur power: %d\n", information.getPowerMin(), information.getPowerMax(), iCurrentPower);

            bBuiltItReady = true;
        } catch (RfidException e) {
            gLogger.putt("T41Reader.Error setting RFID param: %s\n", e.toString());
        }

    }

    private void onScanComplete(final Intent intent)
    {
        String action = intent.getAction();
        AeiTag nuTag = null;

        gLogger.putt("T41Reader.onScanComplete: %s\n", action);

        if (action.equals("com.sdgsystems.android.rfid.RFID_TAG_SCANNED"))
        {
            String strRXData = intent.getStringExtra("com.sdgsystems.android.rfid.FIELD_ID");

            gLogger.putt("T41Reader.onScanComplete.RFID_FIELD_ID [cMode=%B]: %s\n", cMode, strRXData);

            // start single scan handling
            if (cMode == false)
            {
                // In single mode a null runnable means the timeout already fired or was cancelled,
                // so this tag arrived late and is neither decoded nor posted.
                if (timeoutRunnable == null)
                {
                    gLogger.putt("T41Reader.onScanComplete.return!!! \n");
                    return; // too late
                }
                else
                {
                    gLogger.putt("T41Reader.onScanComplete.received scan in Single mode. Need to STOP \n");
                    // Cancels the pending timeout before stopping so that it cannot fire later
                    // against a newer scan.
                    removeCallbacksFunc();
                    if (bScanningProc == true)
                    {
                        stopScan();
                    }
                }
            }
            // end single scan handling

            // decode scan result
            try {
                // A decode failure leaves nuTag null, which sends the raw field down the EPC path
                // below.
                nuTag = AeiTag.decodeTagData(strRXData);
            }
            catch (RfidException e)
            {
                gLogger.putt("T41Reader.RfidException.%s!!! \n", e.getMessage());
                e.printStackTrace();
                nuTag = null;
            }

            // send result and data
            if (nuTag != null && (nuTag.getEquipmentGroup() == 19
                    || nuTag.getEquipmentGroup() == 14))
            {
                final Railcar railcar = (Railcar)nuTag;
                gLogger.putt("Railcar scanned: %s\n", railcar.getCarNumber());
                postScanData(2, String.valueOf(railcar.getCarNumber()));
            }
            else
            {

                postScanData(2, formatEPCData(strRXData));
            }


        }
        else if (action.equals("com.sdgsystems.android.rfid.RFID_STOP_SCAN_NOTIFICATION"))
        {
            gLogger.putt("T41Reader.Scanning stopped\n");
            bScanningProc = false;
        } else if (action.equals("com.sdgsystems.android.rfid.RFID_START_SCAN_NOTIFICATION"))
        {
            gLogger.putt("T41Reader.Scanning started\n");
            bScanningProc = true;
        }
    }

    /**
     * Cancels any single-scan timeout first, so switching mode leaves no pending stop; true starts
     * a scan with no timeout, false stops it.
     */
    protected void CModeCommand(boolean mode)
    {
        gLogger.putt("T41Reader [bBuiltItReady:%B] CModeCommand: %B\n", bBuiltItReady, mode);

        removeCallbacksFunc();

        cMode = mode;
        if (mode) {
            startScan();
        } else {
            stopScan();
        }
    }

    /**
     * Reads the parameters, writes them back unchanged, logs the power range and returns the read
     * power; on other models or on RfidException it returns the stored power field.
     */
    protected int getPower()
    {
        if (Build.MODEL.contentEquals("Juno_T41")) {
            try {
                final RfidParameters params = RfidManager.getParameters();

                RfidManager.setParameters(params);

                final RfidInfo information = RfidManager.getInfo();

                gLogger.putt("T41Reader.min power: %d, max power: %d, cur power: %d\n", information.getPowerMin(), information.getPowerMax(), params.getReadPower());

                return params.getReadPower();
            } catch (RfidException e) {
                gLogger.putt("T41Reader.Error setting RFID param: %s\n", e.toString());
            }
        }
        return power;
    }

    protected String getName()
    {
        return BuiltInReader.builtInTypeToName(context, type);
    }

    /**
     * The firmware version, and below it the region and temperature, are not reported by this
     * reader and come back as null.
     */
    protected String getFirmwareVersion()
    {
        return null;
    }

    protected String getRegion()
    {
        return null;
    }

    protected int getType()
    {
        return this.type;
    }

    protected int getTriggerScanKeyCode()
    {
        return this.triggerScanKeyCode;
    }

    protected void setTriggerScanKeyCode(int keyCode)
    {
        this.triggerScanKeyCode = keyCode;
    }

    /**
     * Has no effect; constant mode is switched through CModeCommand.
     */
    protected void setConstantRead(boolean on)
    {

    }

    protected void setWakeUp(boolean wakeup)
    {
        gLogger.putt("T41Reader. setWakeUp not implemented\n");
    }

    /**
     * Always returns false; the region cannot be changed here.
     */
    protected boolean setRegion(String region)
    {
        return false;
    }

    protected String getTemperature()
    {
        return null;
    }

    protected void initReader()
    {
        init(context);
    }

    protected boolean isReaderPresent()
    {
        return bReaderPresent;
    }

    protected void releaseReaderResource()
    {
        deinit();
    }

    /**
     * The timeout is armed only when startScan returns true, which it does only on the T41 when
     * the library call succeeds.
     */
    protected void startTriggerScan()
    {
        gLogger.putt("T41Reader.startTriggerScan\n");
        cMode = false;
        if (startScan())
        {
            StartTimeoutSingleScan();
        }
    }

    /**
     * Empty; constant scanning starts through CModeCommand(true).
     */
    protected void startConstantTriggerScan()
    {
    }

    protected void stopTriggerScan()
    {
        // Clears single mode and the timeout before stopping, so neither a late tag nor the
        // timeout acts on this scan.
        cMode = false;
        removeCallbacksFunc();
        stopScan();
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the main thread. After 1000 ms the runnable clears both timeout fields
     * before stopping, which makes onScanComplete drop any tag that arrives afterwards.
     */
    void StartTimeoutSingleScan()
    {
        gLogger.putt("T41Reader.StartTimeoutScan\n");
        mHandlerTimeout = new Handler();

        timeoutRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                timeoutRunnable = null;
                mHandlerTimeout = null;
                gLogger.putt("T41Reader.timeoutRunnable.run()\n");
                if (bScanningProc == true)
                {
                 stopScan();
                }
            }
        };
        mHandlerTimeout.postDelayed(timeoutRunnable, (long) 1000);
    }

    protected void checkBatteryLevel()
    {
        gLogger.putt("T41Reader. checkBatteryLevel NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    protected void writeEPCTagData(byte[] epc_data, byte[] access_pwd)
    {
        gLogger.putt("T41Reader. writeEPCTagData not implemented\n");
    }

    /**
     * On the T41 it creates the ready callback, initialises RfidManager, and only then registers
     * the broadcast receiver; if RfidManager.init fails it returns false before any receiver is
     * registered.
     */
    public boolean init(Context context)
    {
        gLogger.putt("T41Reader.init()\n");
        cMode = false;
        bScanningProc = false;
        // Stays null on other models, but the method then returns false without using it.
        RfidStatusCallback ccc = null;
        if (Build.MODEL.contentEquals("Juno_T41")) {

            try {
                ccc = new RfidStatusCallback() {
                    @Override
                    public void onAPIReady() {
                        onRfidReady();
                    }
                };
            } catch (Exception e) {
                gLogger.putt("Error initializing RFID Manager: %s\n", e.toString());
                bReaderPresent = false;
                return false;
            }

        try {
            RfidManager.init(context, 1, ccc);

            // bReaderPresent, read by isReaderPresent, becomes true only after RfidManager.init
            // succeeds.
            bReaderPresent = true;
            gLogger.putt("===== T41Reader.Init: Ok!!! =====\n");

        } catch (RfidException e) {
            gLogger.putt("Error initializing RFID Manager: %s\n", e.toString());
            bReaderPresent = false;
            return false;
        }

            mRecvr = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onScanComplete(intent);
                }
            };

            mFilter = new IntentFilter();
            mFilter.addAction("com.sdgsystems.android.rfid.RFID_TAG_SCANNED");
            mFilter.addAction("com.sdgsystems.android.rfid.RFID_STOP_SCAN_NOTIFICATION");
            mFilter.addAction("com.sdgsystems.android.rfid.RFID_START_SCAN_NOTIFICATION");

            context.registerReceiver(mRecvr, mFilter);

            return true;
        }
        // Other models return false and leave bReaderPresent unchanged.
        return false;
    }

    public boolean deinit() {
        if (Build.MODEL.contentEquals("Juno_T41")) {
            // Cancels any pending single-scan timeout before shutting the library down.
            removeCallbacksFunc();

            try {
                gLogger.putt("T41Reader.deinit\n");
                RfidManager.deinit();
                context.unregisterReceiver(mRecvr);
                return true;
            } catch (RfidException e1) {
                gLogger.putt("T41Reader.RfidManager.deinit failed: %s\n", e1.toString());
                context.unregisterReceiver(mRecvr);
                return false;
            }
        }
        return false;
    }

    /**
     * On RfidException it calls stopScan to put the reader back to idle, then returns false;
     * callers such as startTriggerScan use the result to decide whether to arm the timeout.
     */
    public boolean startScan()
    {
        if (Build.MODEL.contentEquals("Juno_T41")) {

            try
            {
                gLogger.putt("T41Reader.FRfidManager.startScan\n");
                RfidManager.startScan();
                return true;
            }
            catch (RfidException e)
            {
                gLogger.putt("T41Reader.Failed to start scan: %s\n", e.toString());
                stopScan();
                return false;
            }
        }
        return false;
    }

    public boolean stopScan()
    {
        if (Build.MODEL.contentEquals("Juno_T41")) {

            try
            {
                gLogger.putt("T41Reader.FRfidManager.stopScan\n");
                RfidManager.stopScan();
                return true;
            }
            catch (RfidException e)
            {
                gLogger.putt("T41Reader.Failed to stop scan: %s\n", e.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * The power field is updated before setParameters, so if that call throws, the field, and
     * getPower's fallback, still hold the requested value.
     */
    public void setPower(int powerLevel)
    {
        if (Build.MODEL.contentEquals("Juno_T41")) {
            try {
                final RfidParameters params = RfidManager.getParameters();

                gLogger.putt("T41Reader.set RFID power param: %d\n", powerLevel);
                this.power = powerLevel;
                params.setReadPower(powerLevel);

                RfidManager.setParameters(params);

            } catch (RfidException e) {
                gLogger.putt("T41Reader.Error setting RFID power param: %s\n", e.toString());
            }
        }
    }

    /**
     * Cancels the pending timeout runnable, if any, and clears both timeout fields; calling it
     * with nothing pending only logs.
     */
    void removeCallbacksFunc()
    {
        if (mHandlerTimeout != null)
        {
            gLogger.putt("T41Reader.removeCallbacksFuncremoveCallbacksFunc.true\n");
            if (timeoutRunnable != null)
            {
                mHandlerTimeout.removeCallbacks(timeoutRunnable);
                timeoutRunnable = null;
            }
            mHandlerTimeout = null;
        }
        else
        {
            gLogger.putt("T41Reader.removeCallbacksFuncremoveCallbacksFunc.false\n");
        }
    }
}
