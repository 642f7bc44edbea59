/*
 * Adapts a barcode scanner that reports its reads by broadcast to the BuiltInReader contract.
 * initReader registers receivers for "com.rfid.SCAN" and battery broadcasts, and creates the scan
 * utility already closed. The start methods reopen it with init, set scan mode 0 and record iMode.
 * The receiver reads iMode to decide whether to deliver decoded text as type 12 and whether to
 * close after one read. Constant mode repeats scan() from a Timer until stopTriggerScan cancels
 * it, and releaseReaderResource unregisters both receivers, so it must follow initReader.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.pda.serialport.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class LFR1115BarcodeReader extends BuiltInReader{

private LFR1115ScanUtil scanUtil;
private Timer scanTimer = null;
/**
 * iMode is set by the start and stop methods on the caller's thread, and read and reset by the
 * scan receiver when a broadcast arrives.
 */
int iMode = 0; //0 - None, 1 - Trigger, 2 - CMode

private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] data = intent.getByteArrayExtra("data");
        if (data != null) {
            String str = Tools.bytesToString(data, data.length);
            SdmHandler.gLogger.putt("LFR1115BarcodeReader receiver.[iMode=%d]:%s\n", iMode, str);
            // Broadcasts that arrive while iMode is 0 (before any start or after a stop) are only
            // logged and never reach postScanData.
            if(iMode > 0) { //Deliver data, if scan was runned in CMode or Trigger mode
                postScanData(12, str);
            }
            // A single trigger ends at the first broadcast by closing the scanner, so the next
            // startTriggerScan has to run init again, which it does.
            if(iMode == 1){ //After Singe scan we will stop scanning
                SdmHandler.gLogger.putt("LFR1115BarcodeReader receiver.killService after SingleMode\n");
                if(scanUtil != null) scanUtil.close();
                iMode = 0;
            }
        }
    }
};

    @Override
    protected int getType() { return type; }
    @Override
    protected String getName() {  return BuiltInReader.builtInTypeToName(context, type); }
    @Override
    protected int getPower() { return 0; }
    @Override
    protected String getFirmwareVersion() { return null; }
    @Override
    protected String getRegion() { return null; }
    @Override
    protected String getTemperature() { return null; }
    @Override
    protected int getTriggerScanKeyCode() { return 0; }
    @Override
    protected boolean setRegion(String region) { return false; }
    @Override
    public void setPower(int p){  }
    @Override
    protected void setWakeUp(boolean b)  {}
    @Override
    protected void setTriggerScanKeyCode(int i) {}



    LFR1115BarcodeReader(Context context) {
        super(context);
        this.type = 12;
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.TYPE: %s\n", this.type);
    }

    @Override
    protected void CModeCommand(boolean bStart) {
        SdmHandler.gLogger.putt("LFR1115BarcodeReader [bBuiltItReady:%B] CModeCommand: %B\n", bBuiltItReady, bStart);
        if(bStart){
            startConstantTriggerScan();
        } else {
            stopTriggerScan();
        }
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.CModeCommand.end. iMode:%d\n", this.iMode);
    }


    @Override
    protected void checkBatteryLevel( ) { }

    @Override
     protected boolean isReaderPresent() { return bReaderPresent; }

    @Override
    protected void initReader() {
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.initReader\n");
        //register Scan Broadcaster and handler.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rfid.SCAN");
        context.registerReceiver(receiver, filter);
        //register to receive updates from the battery receiver
        IntentFilter batteryIf = new IntentFilter();
        batteryIf.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, batteryIf);
        if(scanUtil == null) {
            scanUtil = new LFR1115ScanUtil(context);
            // Closing right after construction leaves the scanner idle until a start method calls
            // init; bBuiltItReady is set only when the utility is first created.
            scanUtil.close(); //put in pause
            bBuiltItReady = true;
        }
        bReaderPresent = true;
     }

    @Override
    protected void releaseReaderResource() {
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.releaseReaderResource\n");
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so calling this without a prior initReader, or twice, fails here.
        context.unregisterReceiver(receiver);
        context.unregisterReceiver(batteryReceiver);
        if(scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if(scanUtil != null) { scanUtil.close(); scanUtil = null; }
    }

int level;
private BroadcastReceiver batteryReceiver  = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing "level" extra gives 0, which is forwarded unchanged to the device handler.
            level = intent.getIntExtra("level", 0);
            SdmHandler.gLogger.putt("LFR1115BarcodeReader batteryReceiver level = %s\n", level);
            SdmSingleton.getInstance().getDeviceHandler().onBatteryLevel("LFR1115 Battery ", level);
        }
    };

    @Override
    protected void setConstantRead(boolean b)   {

    }

    @Override
    protected void startConstantTriggerScan() {
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.startConstantTriggerScan\n");
        // A running timer makes this call do nothing; the timer itself is only created inside the
        // delayed runnable below.
        if (scanTimer == null) {
            scanUtil.init();
            scanUtil.setScanMode(0);
            iMode = 2; //set CMode
            // The no-argument Handler posts to the calling thread's Looper, so the caller needs
            // one. Timing: the timer is created after 50 ms, fires after a further 100 ms and then
            // every 200 ms, so the first scan comes about 150 ms after this call.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    SdmHandler.gLogger.putt("LFR1115BarcodeReader.startConstantTriggerScan.postDelayed.run() [mode: %d]\n", iMode);
                    scanTimer = new Timer();
                    //After each scan delay.
                    scanTimer.schedule(new TimerTask() {
                        public void run() {
                            if (scanUtil != null) {
                                scanUtil.scan();
                            }
                        }
                    }, 100L, 200L);
                }
            }, 50L);
        }
    }

    @Override
    protected void startTriggerScan() {
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.startTriggerScan\n");
        if(scanUtil != null) {
            scanUtil.init();
            scanUtil.setScanMode(0);
            iMode = 1; //set Trigger
            // The single scan runs 50 ms after init and scan mode 0 are applied.
            new Handler().postDelayed(new Runnable() {
                public void run() { scanUtil.scan(); }
            }, 50L);

        }
    }

    @Override
    protected void stopTriggerScan() {
        SdmHandler.gLogger.putt("LFR1115BarcodeReader.stopTriggerScan\n");
        // Also the stop path for CModeCommand(false); cancelling the timer, closing the scanner
        // and resetting iMode ends both trigger and constant modes.
        if(scanTimer != null) { scanTimer.cancel(); scanTimer = null; }
        if(scanUtil != null) scanUtil.close();
        iMode = 0;
    }

    @Override
    protected void writeEPCTagData(byte[] epc, byte[] password) {
    }

}
