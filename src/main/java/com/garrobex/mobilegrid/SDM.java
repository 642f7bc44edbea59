/*
 * Connects the app to the serial device manager library: the constructor registers a local
 * broadcast receiver for the library's actions, gets the shared SdmSingleton handler, initialises
 * it with this object as the callback target, and builds a reusable progress dialog. Library
 * callbacks are logged through MobileGrid.gLogger and forwarded as Messages with a Bundle to the
 * Handler given to setHandler. These callbacks cover connection state, received data, battery
 * level and serial or firmware replies. Until setHandler is called, those events are only logged.
 * Broadcasts are dispatched by action in SdmBcastReceiver; some route back into the same
 * forwarding methods and others update fields of MobileGrid.m_MobileGrid. deinit unregisters the
 * receiver, so broadcast handling stops after it.
 */
package com.garrobex.mobilegrid;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrobex.mobilegrid.mgap.BaseAction;
import com.garrobex.scanners.utils.NMEA;
import com.garrobex.serialdevicemanager.devicemanager.BuiltInScannerSettings;
import com.garrobex.serialdevicemanager.devicemanager.DexStatus;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iOurCallback;
import com.garrobex.serialdevicemanager.devicemanager.iSdmCallbacks;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.io.UnsupportedEncodingException;

/**
 * Implements both callback interfaces because the constructor hands this object to
 * sdmHandler.init, which makes it the target of the library's callbacks.
 */
public class SDM implements iSdmCallbacks, iOurCallback {

    /**
     * Labels indexed by the connection state code passed to onConnectionStatus; each array
     * position equals the code in its trailing comment, and getStateString reads it.
     */
    private static final String[] STATE_NAME = new String[]{
            "Disconnected",          // 0
            "Fail",                  // 1
            "Connecting",            // 2
            "Connected",             // 3
            "Lost",                  // 4
            "Disconnecting",         // 5
            "Trying...",             // 6
    };

    /**
     * Receives every forwarded event; it stays null until setHandler, and each forwarding method
     * checks for null and then skips posting.
     */
    Handler m_Handler;
    Context mContext;
    Context contextA; // Activity context
    /**
     * Static, so it holds the serial number looked up for the address of the most recent
     * onReceiveData call, shared by all SDM instances; it starts empty.
     */
    public static String lastDeviceSN = "";
    /**
     * One progress dialog is reused for every progress sequence in showProgress; it is built on
     * the activity context because a dialog needs an activity window.
     */
    ProgressDialog ProgressConnBT;
    TextView tvTitleBT;
    /**
     * Keeps the latest dialog shown for MESSAGE_SHOW_DIALOG so that a new request can dismiss the
     * previous one first.
     */
    AlertDialog alertDialog;
    public iSdmHandler  sdmHandler;
    SdmBcastReceiver mSdmBcastReceiver = null;
    /**
     * Read from the static MobileGrid.m_MobileGrid when this object is built, so that instance
     * must already exist; many of its fields are overwritten from the callbacks here.
     */
    MobileGrid m_MainMGA = MobileGrid.m_MobileGrid;


    String strLogPath;
    String strFolderPath;
    /**
     * Both toasts are created once and reused by onScannerToast with new text each time, so a new
     * message replaces the shown one instead of queuing behind it.
     */
    private Toast toastShort;
    private Toast toastLong;

    /**
     * Intent filter for listening SDM messages from "Serial Device Manager" library.
     */
    IntentFilter mSdmIntentFilter;

    /**
     * The receiver is registered before sdmHandler.init, so any broadcast the library sends from
     * init onward reaches it.
     */
    SDM(Context context, Context activityContext, String folderPath, String logPath){
        mContext = context;
        contextA = activityContext;
        strLogPath = logPath;
        strFolderPath = folderPath;
        //--- Create and register SDM intent filter and receiver
        mSdmIntentFilter = new IntentFilter("com.garrobex.serialdevicemanager.MESSAGE_INIT_IS_FINISHED");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_READER_INITIALISED");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_DONE");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_ERROR");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_PROGRESS");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_TEXT_INFO");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_DATA_FILTERED");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_BATTERY_LEVEL");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_LIST_UPDATED");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_SEND_LOG");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETTINGS_UPDATED");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_COMMON_SETTINGS_UPDATED");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_BLUETOOTH_STATE");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_FW");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_SN");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_SELECTED_DEVICE");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_STREAM_MONITOR_STATE");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_SETTINGS");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_BOUND_STATE_CHANGED");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.WRITEEPC_RESPONSE");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.action.WRITETAG_RESPONSE");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.action.READTAG_RESPONSE");
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_SHOW_DIALOG");

        // Kept in a field so deinit can unregister this same instance; registering on the activity
        // context's LocalBroadcastManager delivers these broadcasts on the main thread.
        mSdmBcastReceiver = new SdmBcastReceiver();
        LocalBroadcastManager.getInstance(contextA).registerReceiver(mSdmBcastReceiver, mSdmIntentFilter);

        // Created with no text; onScannerToast fills in the message before each show.
        toastShort = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
        toastLong = Toast.makeText(mContext, null, Toast.LENGTH_LONG);

        // Init SDM
        sdmHandler = SdmSingleton.getInstance();//Here SDM instance is created
        sdmHandler.setLogging(mContext, m_MainMGA.logging_on, strLogPath); // Set logging info to SDM
        sdmHandler.setShowSdmUI(true);  // Ask SDM to use its UI for showing Progress, Error and scanner's info messages

        // Passes the application context and this object as the callback target. A nonzero result
        // is only reported in a toast with SdmError's text, and construction continues either way.
        int initResult = sdmHandler.init(mContext.getApplicationContext(), this,  strFolderPath);
        if(initResult != 0) {
            Toast.makeText(mContext, String.format("Initialisation SDM failed!\nError[%d]:%s", initResult, SdmError.getErrorString(initResult)), Toast.LENGTH_LONG).show();
        }

        // Touching outside does not close the dialog; cancelling it, for example with Back, calls
        // stopProcessConnection so the running connection attempt is aborted.
        ProgressConnBT = new ProgressDialog(contextA);
        ProgressConnBT.setCanceledOnTouchOutside(false);
        ProgressConnBT.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                sdmHandler.stopProcessConnection();
            }
        });
        // The title view is styled once here and reattached as the dialog's custom title at each
        // process start in showProgress.
        tvTitleBT = new TextView(contextA);
        tvTitleBT.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitleBT.setTextSize(18);
        tvTitleBT.setTextColor(Color.BLACK);
        tvTitleBT.setPadding(12,12,12,12);

    }

    /**
     * Nulling the field makes a second call do nothing. Only broadcast delivery is stopped here;
     * sdmHandler and the dialogs are left as they are.
     */
    public void deinit(){
        if(mSdmBcastReceiver!=null) {
            LocalBroadcastManager.getInstance(contextA).unregisterReceiver(mSdmBcastReceiver);
            mSdmBcastReceiver = null;
        }
    }

    /**
     * Maps -1 to "Disconnected", the same as 0; other codes index STATE_NAME directly, so 3 gives
     * "Connected". Any value outside -1..6 throws ArrayIndexOutOfBoundsException.
     */
    String getStateString(int state){
        return (state == -1) ? STATE_NAME[0] : STATE_NAME[state];
    }

    public void setHandler(Handler h) { m_Handler = h; }

    /**
     * Refreshes MobileGrid's active, connected and last-connected device lists on every state
     * change before notifying the UI, so handlers of message 113 see updated lists.
     */
    @Override
    public void onConnectionStatus(String deviceAddr, int state) {
        String strState = getStateString(state);
        MobileGrid.gLogger.putt(String.format("SDM.onConnectionStatus: addr:%s Status:[%d] %s\n", deviceAddr, state, strState));
        m_MainMGA.mActiveDevices = sdmHandler.getActiveDeviceList();
        m_MainMGA.mConnectedDevices = sdmHandler.getConnectedDeviceList();
        // Connected (3), Lost (4) or Disconnected (0)
        if( (state == 3) || (state == 4) || (state == 0) ) {
            m_MainMGA.reconnectList = sdmHandler.getListLastConnected();
        }
        m_MainMGA.reconnectList = sdmHandler.getListLastConnected();

        if(m_Handler != null) {
            // The state code travels in arg1 and the device address in the bundle under "address".
            Message msg = m_Handler.obtainMessage(113, state, 0);
            Bundle bundle = new Bundle();
            bundle.putString("address", deviceAddr);
            msg.setData(bundle);
            msg.sendToTarget();
        }
        // Only the Connected state (3) tells InAppReview that a device connected; if getInstance
        // returns null, the step is skipped.
        if(state == 3){
            InAppReview inAppReview = InAppReview.getInstance();
            if(inAppReview!=null)
                inAppReview.setDeviceConnected();
        }
    }

    /**
     * Turns the payload into display text plus a byte array according to dataFormat, logs it, and
     * posts it to m_Handler as message 173 for a built-in reader or 112 otherwise. It then
     * refreshes lastDeviceSN.
     */
    @Override
    public void onReceiveData(String deviceAddr, int dataFormat, int type, int antennaNo, int isFilteredOut, Object o) {
        // Indexed by dataFormat: 1 STR, 2 RAW, 3 BYTES, 4 GPS. A value of 0 reaches the default
        // branch with empty text and null bytes. Values outside 0..4 throw here, before the
        // switch.
        String strDataFormatText[] = {"","STR","RAW","BYTES","GPS"};
        String strDataFormat = String.format("%s", strDataFormatText[dataFormat]);
        String text  = "";
        String strBuiltIn = "";
        byte bytes[] = null;
        String address = deviceAddr;
        switch (dataFormat){
            case 1:{ // STR
                // For STR the object is a String; its bytes come from the platform default
                // charset.
                text += (String)o;
                bytes = text.getBytes();
            }break;
            // RAW has no break, so it falls into the BYTES branch and is handled the same way,
            // with o cast to byte[].
            case 2:{ // RAW
            }
            case 3:{ // BYTES
                bytes = (byte[])o;
                String raw = "";
                if(bytes!=null)
                    for (int i=0; i<bytes.length; i++)
                        raw += String.format("<%02X>", (bytes[i] & 0xFF));
                MobileGrid.gLogger.putt(String.format("SDM.onReceiveBytes[%s]. addr:%s antenna:%d data:\n%s\n", strDataFormat, deviceAddr, antennaNo, raw));
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch is not
                    // expected to run; if it did, text would stay empty.
                    text = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 4: { // GPS
                // For GPS the object is an NMEA.GPSPosition. CR and LF are removed so the text
                // fits on one line. A null position leaves the text empty and the bytes null.
                NMEA.GPSPosition gps = (NMEA.GPSPosition)o;
                if(gps != null) {
                    text += gps.toString().replace("\r", "").replace("\n", ""); // strip line feeds (CR and LF)
                    bytes = text.getBytes();
                }
            }break;
            default:
                break;
        }

        // A positive type marks data from a built-in reader. The address is replaced by
        // "Built-In", and that value goes into the bundle and the getSN lookup.
        if(type > 0){
            strBuiltIn = String.format(" BuiltInType: %d ", type);
            address = "Built-In";
        }

        MobileGrid.gLogger.putt(String.format("SDM.onReceiveData[%s%s]. addr:%s data:\n%s\n", strDataFormat, strBuiltIn, address, text));

        // For example, type 2 posts message 173 with address "Built-In", while type 0 posts 112
        // with the device's own address.
        int msg_target = (type > 0) ? 173 : 112;

        if(m_Handler != null){
            // The text is placed in obj. The bundle carries the raw bytes under "data" (null for
            // format 0), plus the type and antenna number.
            Message msg = m_Handler.obtainMessage(msg_target, 0, 0, text);
            msg.obj = text;
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putByteArray("data", bytes);
            bundle.putInt("type", type);
            bundle.putInt("antenna", antennaNo);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        // Runs even when m_Handler is null, so the serial number is refreshed for every received
        // data event.
        lastDeviceSN = sdmHandler.getSN(address);
        MobileGrid.gLogger.putt("SDM.lastDeviceSN %s\n", lastDeviceSN);

    }

    @Override
    public void onDexDataResult(String s, DexStatus dexStatus, String s1, byte[] bytes) {

    }

    /**
     * Pushes the variable only when the sender is the first entry in MobileGrid's connected list.
     * Variables from any other device, or any call made with no connected devices, are only
     * logged.
     */
    @Override
    public void MgapPushVariable(String deviceAddr, String strName, String strValue){
        MobileGrid.gLogger.putt(String.format("SDM.MgapPushVariable: addr:%s Name:%s, Value:%s\n", deviceAddr, strName, strValue) );

        //BaseAction.pushVariable() use Device variables where last used scanner is defined only.
        if(m_MainMGA.mConnectedDevices.size()>0){
            SioDevice d = m_MainMGA.mConnectedDevices.get(0);
            if( d.getDeviceAddr().equals( deviceAddr)) {
                BaseAction.pushVariable(strName, strValue);
            }
        }
    }

    /**
     * Reached from the BATTERY_LEVEL broadcast; posts message 125 with the address and level in
     * the bundle.
     */
    public void onBattLevel(String deviceAddr, int level) {
        MobileGrid.gLogger.putt(String.format("SDM.onBattLevel: addr:%s level:%d\n", deviceAddr, level));

        if(m_Handler!=null) {
            Message msg = m_Handler.obtainMessage(125);
            Bundle bundle = new Bundle();
            bundle.putString("address", deviceAddr);
            bundle.putInt("level", level);
            msg.setData(bundle);

            msg.sendToTarget();
        }
    }

    /**
     * A duration of 0 shows the long toast and cuts it off after 3000 ms; any other value shows
     * the short toast and cuts it off after 1000 ms. When the address is found in MobileGrid's
     * connected devices, the device name is prepended.
     */
    public void onScannerToast(String deviceAddr, String message, int duration) {
        MobileGrid.gLogger.putt(String.format("SDM.onScannerShortTimeToast: addr:%s Duration:%d message:%s\n", deviceAddr, duration, message));
        SioDevice d = m_MainMGA.mConnectedDevices.get(deviceAddr);
        String header = "";
        if(d!=null ){
            header = String.format("Device: %s\n", d.getDeviceName());
            message = header + message;
        }

        if(duration==0){
            // Cancelling before setText stops the previous message from staying on screen under
            // the new text.
            if (toastLong != null) {
                toastLong.cancel();
            }
            toastLong.setText(message);
            // show is posted to the main looper so it runs on the UI thread whatever thread this
            // method is called on.
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    toastLong.show();
                }
            });
            // The delayed cancel closes the toast after 3 s instead of letting LENGTH_LONG run to
            // its own end.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            toastLong.cancel();
                        }
                    },
                    3000);
        }
        else {
            if (toastShort != null) {
                toastShort.cancel();
            }
            toastShort.setText(message);
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    toastShort.show();
                }
            });
            // Closes the short toast after 1 s, sooner than LENGTH_SHORT would.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            toastShort.cancel();
                        }
                    },
                    1000);
        }
    }

    /**
     * Reached from the DEVICE_SN broadcast; posts message 109 with the serial number both in obj
     * and in the bundle under "sn", next to "address".
     */
    public void ResponseSN(String deviceAddr, String sn){
        if(m_Handler!=null){
            Message msg = m_Handler.obtainMessage(109);
            Bundle bundle = new Bundle();
            msg.obj = sn;
            bundle.putString("address", deviceAddr);
            bundle.putString("sn", sn);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }
    /**
     * Reached from the DEVICE_FW broadcast; posts message 111 with the firmware string both in obj
     * and in the bundle under "fw".
     */
    public void ResponseFW(String deviceAddr, String fw){
        if(m_Handler!=null){
            Message msg = m_Handler.obtainMessage(111);
            Bundle bundle = new Bundle();
            msg.obj = fw;
            bundle.putString("address", deviceAddr);
            bundle.putString("fw", fw);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Reached when a MESSAGE_ERROR broadcast carries id 28. It posts message 123 with the address
     * instead of showing the error toast.
     */
    public void onBadDataFormat(String deviceAddr){
        MobileGrid.gLogger.putt(String.format("SDM.onBadDataFormat [%s]\n", deviceAddr));
        if(m_Handler!=null){
            Message msg = m_Handler.obtainMessage(123);
            Bundle bundle = new Bundle();
            bundle.putString("address", deviceAddr);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * action 0 starts a process, 1 updates its message, and 2 finishes it; any other value is
     * ignored. Case 2 has no break but only falls into the empty default branch.
     */
    public void showProgress(String deviceAddr, int action, String title, String message){
        MobileGrid.gLogger.putt(String.format("SDM.showProgress [%s] type:%d Title=%s Message=%s\n", deviceAddr, action, title, message));
        switch(action){
            // Process starts
            case 0:{
                // A dialog left from an earlier process is dismissed first, so the new title and
                // message replace it.
                if (ProgressConnBT.isShowing())
                    ProgressConnBT.dismiss();
                tvTitleBT.setText(title);
                ProgressConnBT.setCustomTitle(tvTitleBT);
                ProgressConnBT.setMessage(message);
                ProgressConnBT.show();
            }break;
            // Update progress message
            case 1:{
                // Updates that arrive before a start or after a finish are dropped because the
                // dialog is not showing.
                if (ProgressConnBT.isShowing()) {
                    ProgressConnBT.setMessage(message);
                }
            }break;
            // Process is finished
            case 2:{
                if (ProgressConnBT.isShowing())
                    ProgressConnBT.dismiss();
            }
            default:
                break;
        }
    }

    /**
     * Reads the address extra once for every branch; it may be null for actions that do not carry
     * it, such as INIT_IS_FINISHED.
     */
    class SdmBcastReceiver  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String deviceAddr = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS");
            if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_INIT_IS_FINISHED")){
                MobileGrid.gLogger.putt(String.format("SDM.INIT_IS_FINISHED.\n"));
                // Tells MobileGrid that library initialisation is done.
                m_MainMGA.SDMInitFinished();
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_READER_INITIALISED")){
                MobileGrid.gLogger.putt(String.format("BUILTIN_READER_INITIALISED\n"));
                // Uses the type of the first built-in scanner in the list to fetch its settings
                // and stores that type in MobileGrid.mBuildInReader. An empty list skips
                // everything, and the action bar is refreshed even when no settings come back.
                SearchableList<BuiltInScannerSettings> builtInList = sdmHandler.getBuiltInScannersSettingsList();
                if (builtInList.size() > 0) {
                    BuiltInScannerSettings builtIn = sdmHandler.getBuiltInSettings(builtInList.get(0).builtin_type);
                    if(builtIn!=null) {
                        int builtin_type = builtIn.builtin_type;
                        MobileGrid.gLogger.putt(String.format("SDM.onBuiltInReaderInitialized: %d\n", builtin_type));
                        MobileGrid.mBuildInReader = builtin_type;
                    }
                    m_MainMGA.updateActionBarStatus();
                }
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_DONE")){
                // A missing result defaults to -1, so only an explicit 0 counts as success; either
                // outcome is only logged.
                int result = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_RESULT", -1);
                String caption = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_NAME");
                String message = "";
                if(result == 0)
                    message = String.format("SCANNER_SETUP_DONE[%s]: %s", deviceAddr, caption);
                else
                    message = String.format("SCANNER_SETUP_FAILED[%s]: %s", deviceAddr, caption);
                MobileGrid.gLogger.putt(message);
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_ERROR")){
                int errorId = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_ID", 0);
                String message = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                // A null or empty message is replaced by "", so the log and the toast print
                // nothing instead of "null".
                if(message != null && message.length() > 0 ){
                }
                else{
                    message = "";
                }
                MobileGrid.gLogger.putt(String.format("SDM.onError: addr:%s error:[%d] %s\n", deviceAddr, errorId, message));
                // 28: bad bulk data format
                if(errorId != 28)
                    Toast.makeText(mContext, String.format("Device: %s\nError[%d]: %s", deviceAddr, errorId, message), Toast.LENGTH_LONG).show();
                else
                    SDM.this.onBadDataFormat(deviceAddr);
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_PROGRESS")){
                // The type extra selects start, update or finish in showProgress; missing extras
                // default to 0, which means start.
                int progressId = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_ID", 0);
                int progressType = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 0);
                String title = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE");
                String message = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                showProgress(deviceAddr, progressType, title, message);
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_TEXT_INFO")){
                // EXTRA_VALUE is used as the duration flag: 0 (also the default) gives the long
                // toast, anything else the short one.
                int value = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 0);
                String message = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                onScannerToast(deviceAddr, message, value);
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_DATA_FILTERED")){
                String data = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_DATA");
                MobileGrid.gLogger.putt(String.format("SDM.DATA_FILTERED[%s]:%s\n", deviceAddr, data));
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_SHOW_DIALOG")) {
                MobileGrid.gLogger.putt(String.format("SDM.SDM_MESSAGE_SHOW_DIALOG\n"));

                // A missing or zero timeout leaves the dialog open until the user presses OK.
                String message = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                int timeoutMS = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 0);

                if(alertDialog != null && alertDialog.isShowing()){
                    alertDialog.dismiss();
                }

                // Built on MobileGrid's own context rather than mContext or the activity context.
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(m_MainMGA.mContext)
                        .setMessage(message);
                alertDialogBuilder.setPositiveButton("OK", null);
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // The Handler is created on the receiver's thread, the main thread, so the
                // auto-dismiss runs there too.
                Handler handler = new Handler();
                Runnable runnableDialogWithAutoDismiss = new Runnable() {
                    public void run() {
                        try {
                            if (alertDialog.isShowing())
                                alertDialog.dismiss();
                        } catch (Exception e) {
                            MobileGrid.gLogger.putt(String.format("SDM_MESSAGE_SHOW_DIALOG. Exception: %s\n", e.getMessage().toString()));
                        }
                    }
                };
                // Any dismissal, whether by OK, the timer or a replacement, removes the pending
                // auto-dismiss. When a newer dialog replaces this one, the old dismissal cancels
                // the old timer, so it cannot close the new dialog, which the runnable reaches
                // through the alertDialog field.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        handler.removeCallbacks(runnableDialogWithAutoDismiss);
                    }
                });
                if(timeoutMS >0) {
                    handler.postDelayed(runnableDialogWithAutoDismiss, timeoutMS);
                }
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_BATTERY_LEVEL")){
                // A missing level defaults to 0 and is forwarded to onBattLevel like any other
                // value.
                int level = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 0);
                MobileGrid.gLogger.putt(String.format("SDM.BATTERY_LEVEL: addr:%s level:%d\n", deviceAddr, level));
                SDM.this.onBattLevel(deviceAddr, level);
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_LIST_UPDATED")){
                MobileGrid.gLogger.putt(String.format("SDM.DEVICE_LIST_UPDATED\n"));
                // Only the active list is refreshed here; the connected list is refreshed in
                // onConnectionStatus.
                m_MainMGA.mActiveDevices = sdmHandler.getActiveDeviceList();
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETTINGS_UPDATED")){
                MobileGrid.gLogger.putt(String.format("SDM.SCANNER_SETTINGS_UPDATED: addr:%s\n", deviceAddr ));
                m_MainMGA.showConstantModeIcon();
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_SEND_LOG")){
                MobileGrid.gLogger.putt(String.format("SDM.SDM_MESSAGE_SEND_LOG\n"));
                m_MainMGA.sendLogMSG();
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_COMMON_SETTINGS_UPDATED")){
                MobileGrid.gLogger.putt(String.format("SDM.COMMON_SETTINGS_UPDATED\n"));
                m_MainMGA.mCommonScanParams = sdmHandler.getScannerCommonSettings();
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_BLUETOOTH_STATE")){
                // The state is only logged; the reconnect-button check runs for every value.
                int state = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                MobileGrid.gLogger.putt(String.format("SDM.BLUETOOTH_STATE: %d\n", state));
                m_MainMGA.CheckShowButonnReconnect();
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_FW")){
                // The firmware string arrives in EXTRA_MESSAGE and is forwarded as message 111.
                String fw = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                MobileGrid.gLogger.putt(String.format("SDM.DEVICE_FW[%s]: %s\n", deviceAddr, fw));
                SDM.this.ResponseFW(deviceAddr, fw);
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_SN")){
                // The serial number arrives in EXTRA_MESSAGE and is forwarded as message 109.
                String sn = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                MobileGrid.gLogger.putt(String.format("SDM.DEVICE_SN[%s]: %s\n", deviceAddr, sn));
                SDM.this.ResponseSN(deviceAddr, sn);
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_SELECTED_DEVICE")){
                String name = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_NAME");
                int reason = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_REASON", 0);
                MobileGrid.gLogger.putt(String.format("SDM.SELECTED_DEVICE[Reason:%d]:\n[%s] %s\n", reason, deviceAddr, name));
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_STREAM_MONITOR_STATE")){
                int state = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                MobileGrid.gLogger.putt(String.format("SDM.STREAM_MONITOR_STATE[%s]: %d\n", deviceAddr, state));
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_SETTINGS")){
                // A missing type stores 0 in MobileGrid.mBuildInReader; the constant-read icon is
                // updated only when settings exist for that type.
                int builtin_type = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 0);
                MobileGrid.mBuildInReader = builtin_type;
                BuiltInScannerSettings builtIn = sdmHandler.getBuiltInSettings(builtin_type);
                if(builtIn!=null) {
                    MobileGrid.gLogger.putt(String.format("SDM.BUILTIN_SETTINGS[type:%d]: %s constant_read_mode=%B\n", builtIn.builtin_type, builtIn.toString(), builtIn.constant_read_mode));
                    m_MainMGA.showConstantModeIconBuiltIn(builtIn.constant_read_mode);
                }
            }
            else if(action.equals("com.garrobex.serialdevicemanager.MESSAGE_BOUND_STATE_CHANGED")){
                // Maps BluetoothDevice bond constants to their names for the log; any other value
                // logs as "UNDEFINED".
                int bond_state = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                String state = "UNDEFINED";
                switch(bond_state){
                    case BluetoothDevice.BOND_NONE: state = "BOND_NONE";break;
                    case BluetoothDevice.BOND_BONDING: state = "BOND_BONDING"; break;
                    case BluetoothDevice.BOND_BONDED: state = "BOND_BONDED"; break;
                }
                MobileGrid.gLogger.putt(String.format("BOUND_STATE_CHANGED[%s]: State: %s\n", deviceAddr, state));
            }
            else if(action.equals("com.garrobex.serialdevicemanager.WRITEEPC_RESPONSE")){
                // The three tag responses are only logged; %s prints the int result in decimal,
                // with 0 when the extra is missing.
                int result = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                MobileGrid.gLogger.putt(String.format("SDM_MESSAGE_WRITEEPC_RESPONSE[%s]: State: %s", deviceAddr, result));
            }
            else if(action.equals("com.garrobex.serialdevicemanager.action.WRITETAG_RESPONSE")){
                int result = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                MobileGrid.gLogger.putt(String.format("SDM_MESSAGE_WRITETAG_RESPONSE[%s]: State: %s", deviceAddr, result));
            }
            else if(action.equals("com.garrobex.serialdevicemanager.action.READTAG_RESPONSE")){
                int result = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                MobileGrid.gLogger.putt(String.format("SDM_MESSAGE_READTAG_RESPONSE[%s]: State: %s", deviceAddr, result));
            }
        }
    }
}
