/*
 * Drives a UHF RFID module through the static UHFRManager singleton and posts each tag's EPC as
 * hex via postScanData with type 11. Every start and stop entry point sets isMulti and calls
 * runInventory, which treats isStart as a toggle. A single trigger runs one timed inventory on a
 * worker thread. Continuous mode switches the module to fast mode and async reading, and loops
 * real-time inventories on a worker thread until isRunning is cleared. Workers hand tags to an
 * Android Handler, so postScanData runs on that handler's thread; power is clamped to 5..30 and
 * setRegion only logs.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.BRMicro.Tools;
import com.handheld.uhfr.UHFRManager;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.uhf.api.cls.Reader;

import java.util.List;

public class LFR1115TabletReader extends BuiltInReader {
    String epc;
    /**
     * The static field is shared by every instance; once releaseReaderResource nulls it,
     * runInventory returns at once and any worker loop exits.
     */
    public static UHFRManager mUhfrManager;

    /**
     * isRunning keeps the continuous worker looping; isStart marks an inventory in progress, which
     * makes the next runInventory stop instead of start; isMulti selects continuous versus single.
     */
    private boolean isRunning = false;
    private boolean isStart = false;
    private boolean isMulti = false;

    @Override
    protected int getType() { return type; }
    @Override
    protected String getName() { return BuiltInReader.builtInTypeToName(context, type); }
    @Override
    protected void checkBatteryLevel() { }

    @Override
    protected String getFirmwareVersion() { return null; }
    @Override
    protected String getRegion() { return null; }
    @Override
    protected String getTemperature() { return null; }
    @Override
    protected int getTriggerScanKeyCode() { return 0; }
    @Override
    protected void setWakeUp(boolean b)  {}
    @Override
    protected void setTriggerScanKeyCode(int i) {}
    @Override
    protected void setConstantRead(boolean b) {}

    LFR1115TabletReader(Context context) {
        super(context);
        this.type = 11;
        SdmHandler.gLogger.putt("LFR1115TabletReader.TYPE: %s\n", this.type);
    }

    @Override
    protected boolean isReaderPresent() { return bReaderPresent; }

    @Override
    protected void initReader() {
        SdmHandler.gLogger.putt("LFR1115TabletReader.initReader\n");
        try {
            mUhfrManager = UHFRManager.getInstance();
        } catch (Exception e){
            SdmHandler.gLogger.putt("LFR1115TabletReader.initReader.Exception: %s\n", e.getMessage());
        }
        // If getInstance throws or returns null, bReaderPresent and bBuiltItReady keep their
        // previous values.
        if(mUhfrManager != null) {
            bReaderPresent = true;
            bBuiltItReady = true;
        }
    }

    @Override
    protected void releaseReaderResource() {
        SdmHandler.gLogger.putt("LFR1115TabletReader.releaseReaderResource\n");
        if (mUhfrManager != null ) {
            mUhfrManager.close();
            mUhfrManager = null;
        }
    }

    @Override
    protected void CModeCommand(boolean bStart) {
        SdmHandler.gLogger.putt("LFR1115TabletReader [bBuiltItReady:%B] CModeCommand: %B\n", bBuiltItReady, bStart);
        isMulti = true;
        runInventory(bStart);
    }

    @Override
    protected void startTriggerScan() {
        SdmHandler.gLogger.putt("LFR1115TabletReader.startTriggerScan\n");
        isMulti = false; //single trigger
        runInventory(true);
    }

    @Override
    protected void stopTriggerScan() {
        SdmHandler.gLogger.putt("LFR1115TabletReader.stopTriggerScan\n");
        // Setting isMulti to true sends runInventory down the continuous stop branch. When nothing
        // is running, the early return there makes this a no-op.
        isMulti = true; //Stop
        runInventory(false);
    }

    @Override
    protected void startConstantTriggerScan() {
        SdmHandler.gLogger.putt("LFR1115TabletReader.startConstantTriggerScan\n");
        isMulti = true; //CMode
        runInventory(true);
    }

    private void runInventory(boolean bStart){
        SdmHandler.gLogger.putt("LFR1115TabletReader.runInventory.bStart:%B isMulti:%B isStart:%B isRunning:%B\n", bStart, isMulti, isStart, isRunning);
        if(mUhfrManager == null) return;
        SdmHandler.gLogger.putt("LFR1115TabletReader.runInventory 1\n");
        // Every caller that passes false sets isMulti to true first, so a stop request while idle
        // always returns here.
        if(!bStart && isMulti && !isStart){
            SdmHandler.gLogger.putt("LFR1115TabletReader.runInventory. Sent Stop when we in Stop. return\n");
            return;
        }
        // The branch depends only on isStart, not bStart. For example, startConstantTriggerScan
        // called while a continuous scan runs reaches the else branch and stops it.
        if(!isStart){
            SdmHandler.gLogger.putt("LFR1115TabletReader.runInventory 3\n");
            // Clears any inventory filter before each start; a false result is only logged and the
            // start goes on.
            boolean res = mUhfrManager.setCancleInventoryFilter();
            if(res != true) SdmHandler.gLogger.putt("LFR1115TabletReader.setCancleInventoryFilter.res:%B\n", res);
            isRunning = true;
            if(isMulti) { //Multi, CMode
                // Errors from setFastMode and asyncStartReading are only logged; isStart is still
                // set and the worker still starts.
                Reader.READER_ERR err = mUhfrManager.setFastMode();  //start Multi
                if(err != Reader.READER_ERR.MT_OK_ERR) {
                    SdmHandler.gLogger.putt("LFR1115TabletReader.setFastMode.res:%s[%d]\n", err.name(), err.value());
                }
                err = mUhfrManager.asyncStartReading();
                if(err != Reader.READER_ERR.MT_OK_ERR) {
                    SdmHandler.gLogger.putt("LFR1115TabletReader.asyncStartReading.res:%s[%d]\n", err.name(), err.value());
                }
                isStart = true;
                new Thread(inventoryTaskMulti).start();
            } else { //Single Trigger
                isStart = true;
                // In single mode isRunning stays true with no loop using it. inventoryTask clears
                // isStart itself when done, so the next call starts again.
                new Thread(inventoryTask).start();
            }
        }
        else {
            // With isMulti false (a start call during a single read) only the flags below are
            // cleared.
            if(isMulti) { //Multi , CMode
                SdmHandler.gLogger.putt("LFR1115TabletReader.runInventory. stop Multi\n");
                Reader.READER_ERR err = mUhfrManager.asyncStopReading();
                if(err != Reader.READER_ERR.MT_OK_ERR) {
                    SdmHandler.gLogger.putt("LFR1115TabletReader.asyncStopReading.res:%s[%d]\n", err.name(), err.value());
                }
                err = mUhfrManager.setCancleFastMode(); //stop Multi
                if(err != Reader.READER_ERR.MT_OK_ERR) {
                    SdmHandler.gLogger.putt("LFR1115TabletReader.setCancleFastMode.res:%s[%d]\n", err.name(), err.value());
                }
                // This blocks the caller for 100 ms before isRunning is cleared, so the worker
                // loop can still call tagInventoryRealTime during that time.
                try {
                    Thread.sleep(100);
                } catch (Exception e) { e.printStackTrace(); }
            }
            isRunning = false;
            isStart = false;
        }
    }

    @Override
    public void setPower(int power) {
        SdmHandler.gLogger.putt("LFR1115TabletReader.setPower: %d\n", power);
        // Clamps to 5..30, for example 3 becomes 5, 33 becomes 30 and 20 stays 20; the same value
        // goes as both arguments to the module.
        this.power = power < 5 ? 5 : power > 30 ? 30 : power;
        if(mUhfrManager != null) {
            Reader.READER_ERR err = mUhfrManager.setPower(this.power, this.power);
            SdmHandler.gLogger.putt("LFR1115TabletReader.setPower.res:%s[%d]\n", err.name(), err.value());
        }
    }

    @Override
    protected int getPower() {
        if(mUhfrManager != null) {
            // The module's reply is not used; the result is the value last stored by setPower.
            mUhfrManager.getPower();
        }
        return this.power;
    }

    @Override
    protected boolean setRegion(String sRegion) {
        // sRegion is ignored; the current module region is only logged, and the method returns
        // true in every case.
        if(mUhfrManager != null) {
            Reader.Region_Conf currentFreRegion = mUhfrManager.getRegion();
            if(currentFreRegion != null) {
                SdmHandler.gLogger.putt("LFR1115TabletReader.currentFreRegion:%s[%d]\n", currentFreRegion.name(), currentFreRegion.value());
            }
        }
        return true;
    }

    @Override
    protected void writeEPCTagData(byte[] password, byte[] newEpc) {}

    private Runnable inventoryTask = new Runnable() {
        public void run() {
            if(mUhfrManager == null) return;
            if(SdmHandler.gLogger != null) SdmHandler.gLogger.putt("LFR1115TabletReader.inventoryTask.run()tagInventoryByTimer.1 *****\n");
            // Timed inventory with argument 50; a null or empty result gets exactly one retry, so
            // at most two calls are made.
            List<Reader.TAGINFO> list1 = mUhfrManager.tagInventoryByTimer((short) 50);
            if(SdmHandler.gLogger != null) SdmHandler.gLogger.putt("LFR1115TabletReader.inventoryTask.run()tagInventoryByTimer.2 *****\n");
            if (list1 == null || list1.size() == 0) { //if input fails, try again
                list1 = mUhfrManager.tagInventoryByTimer((short) 50);
                if(SdmHandler.gLogger != null) SdmHandler.gLogger.putt("LFR1115TabletReader.inventoryTask.run()tagInventoryByTimer.3 *****\n");
            }
            postListOfTags(list1);
            // isStart is cleared before stopTagInventory so the next runInventory call starts a
            // new read instead of taking the stop branch.
            isStart = false;
            mUhfrManager.stopTagInventory();
        }
    };

    private Runnable inventoryTaskMulti = new Runnable() {
        public void run() {
            if(SdmHandler.gLogger != null) SdmHandler.gLogger.putt("LFR1115TabletReader.inventoryTaskMulti. isRunning=%B isStart=%B\n", isRunning, isStart);
            // Inventories run back to back until a stop clears isRunning or release nulls the
            // manager. isMulti is true when this worker starts, so tagInventoryRealTime is used
            // unless a later call clears it.
            while(isRunning && mUhfrManager != null) {
                if(isStart) {
                    List<Reader.TAGINFO> list1 = isMulti ? mUhfrManager.tagInventoryRealTime() : mUhfrManager.tagInventoryByTimer((short) 50) ;
                    postListOfTags(list1);
                }
            }
            SdmHandler.gLogger.putt("LFR1115TabletReader.inventoryTaskMulti.**END** isRunning=%B isStart=%B\n", isRunning, isStart);
        }
    };

    /**
     * A null or empty list posts nothing. Each tag becomes one message with what 1, the EPC as hex
     * and the RSSI as a decimal string; the epc field ends up holding the last tag's value.
     */
    void postListOfTags(List<Reader.TAGINFO> luidList){
        if (luidList != null && luidList.size() > 0) {
            for (Reader.TAGINFO tfs : luidList) {
                byte[] epcdata = tfs.EpcId;
                epc = Tools.Bytes2HexString(epcdata, epcdata.length);
                int rssi = tfs.RSSI;
                Message msg = new Message();
                msg.what = 1;
                Bundle b = new Bundle();
                b.putString("epc", epc); //Put scanned EPC into bundle with key name "epc"
                b.putString("rssi", ""+rssi);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the reader, so
     * worker-thread tags are delivered there.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                String sepc = msg.getData().getString("epc");
                String srssi = msg.getData().getString("rssi");
                SdmHandler.gLogger.putt("LFR1115TabletReader.Scan: epc:%s  rssi:%s\n", sepc, srssi);
                // Messages whose EPC is null or empty are logged but not posted.
                if(sepc != null && sepc.length() > 0 ) {
                    postScanData(11, sepc);
                }
            }
        }
    };

}
