/*
 * Bridges a serial device manager library to the rest of the app. It is the library's callback
 * target, and it also listens on the local broadcast bus for the library's action strings.
 * Incoming events are logged and copied into device lists and settings held on the foreground
 * service and the main MobileGrid object. They are also passed as Message codes to an optional
 * Handler and rebroadcast locally as "sdm_connection_status_from_service", "sdm_data_from_service"
 * or "sdm_callbacks". One instance lives in a static field, and Bluetooth discovery can run in a
 * loop that restarts after each scan until it is switched off.
 */
package com.garrobex.mobilegrid;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.loggerlib.Logger;
import com.garrobex.mobilegrid.mgap.BaseAction;
import com.garrobex.scanners.utils.NMEA;
import com.garrobex.serialdevicemanager.devicemanager.BuiltInScannerSettings;
import com.garrobex.serialdevicemanager.devicemanager.DexStatus;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iOurCallback;
import com.garrobex.serialdevicemanager.devicemanager.iSdmCallbackDiscoverBluetooth;
import com.garrobex.serialdevicemanager.devicemanager.iSdmCallbacks;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandlerDiscoverBluetooth;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.io.UnsupportedEncodingException;

/**
 * Implements both library callback interfaces; the constructor passes this object to the library's
 * init, so the overridden methods below are called by the library itself.
 */
public class SDM_Service implements iSdmCallbacks, iOurCallback {
    /**
     * Holds the instance built by the most recent createInstance call; it is null until then, and
     * a later call replaces it without calling deinit on the previous one.
     */
    private static SDM_Service ourInstance;
    /**
     * One Toast shared by the nonzero-timeout path of onScannerToast, so repeated short messages
     * reuse and cancel the same toast object.
     */
    private Toast toast;
    Context mActivityContext;
    Logger gLogger;
    iSdmHandler sdmHandler;
    iSdmHandlerDiscoverBluetooth sdmHandlerDiscoverBT;
    SdmCallbacks sdmCallbacks;
    SdmBcastReceiver mSdmBcastReceiver;
    IntentFilter mSdmIntentFilter;
    /**
     * The index is the connection state code: 0 Disconnected, 1 Fail, 2 Connecting, 3 Connected, 4
     * Lost, 5 Disconnecting, 6 Trying...; getStateString maps -1 onto index 0.
     */
    private static final String[] STATE_NAME =
            new String[]{"Disconnected", "Fail", "Connecting", "Connected", "Lost", "Disconnecting", "Trying..."};
    /**
     * Overwritten on each onReceiveData call with the library's serial number for the address the
     * data was reported under, which is "Built-In" for built-in readers.
     */
    public static String lastDeviceSN = "";
    Context mContext;
    /**
     * Read once when the object is built, so if MobileGrid.m_MobileGrid is set or replaced later
     * this field keeps the earlier value, possibly null; the uses below check it for null before
     * touching it.
     */
    MobileGrid m_MainMGA = MobileGrid.m_MobileGrid;
    /**
     * Optional target for Message codes, set through setHandler; each sender skips its message
     * when this is null.
     */
    Handler m_Handler;
    String strFolderPath;
    String strLogPath;
    /**
     * Written by doScanBluetooth and read by SdmCallbacks.onScanBluetoothFinished to decide
     * whether discovery restarts after a scan completes.
     */
    boolean bCmdScanDevices = false;

    MgaForegroundService mService;

    /**
     * Returns null until createInstance has run.
     */
    public static SDM_Service getInstance() {
        return ourInstance;
    }

    /**
     * Construction has side effects: the receiver is registered and the library is initialised, so
     * calling this twice registers a second receiver for the new instance.
     */
    public static SDM_Service createInstance(Context context, String strFolderPath, String strLogPath, MgaForegroundService service) {
        ourInstance = new SDM_Service(context, strFolderPath, strLogPath, service);
        return ourInstance;
    }

    public void setActivityContext(Context contextActivity) {
        this.mActivityContext = contextActivity;
    }

    /**
     * Unregisters the receiver and de-initialises the library handler, nulling each field so a
     * second call does nothing; sdmHandlerDiscoverBT is left as it is.
     */
    public void deinit() {
        if (mSdmBcastReceiver != null) {
            LocalBroadcastManager.getInstance(this.mService).unregisterReceiver(mSdmBcastReceiver);
            mSdmBcastReceiver = null;
        }
        if (sdmHandler != null) {
            sdmHandler.deinit();
            sdmHandler = null;
        }
    }

    /**
     * Maps a state code to its name, treating -1 as Disconnected; codes outside -1..6 throw
     * ArrayIndexOutOfBoundsException. For example 4 gives "Lost".
     */
    String getStateString(int state) {
        if (state == -1)
            return STATE_NAME[0];
        return STATE_NAME[state];
    }

    public void setHandler(Handler handler) {
        m_Handler = handler;
    }

    /**
     * The receiver is registered before the library's init so that broadcasts sent while init runs
     * can reach SdmBcastReceiver. Logging is configured before init too.
     */
    SDM_Service(Context context, String strFolderPath, String strLogPath, MgaForegroundService service) {
        mService = service;
        mContext = context;
        this.strLogPath = strLogPath;
        this.strFolderPath = strFolderPath;
        mSdmBcastReceiver = null;
        gLogger = MobileGrid.gLogger;
        // Each action added here has a matching branch in SdmBcastReceiver; an action left out of
        // this filter is never delivered to it.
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
        mSdmIntentFilter.addAction("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_START");
        mSdmBcastReceiver = new SdmBcastReceiver();
        LocalBroadcastManager.getInstance(this.mService).registerReceiver(mSdmBcastReceiver, mSdmIntentFilter);

        // Created with no text; onScannerToast sets the text before each show.
        toast = Toast.makeText(mService.getApplicationContext(), null, Toast.LENGTH_LONG);
        sdmHandler = SdmSingleton.getInstance();
        sdmHandler.setLogger(MobileGridApp.getInstance().gLogger);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mService);
        // Logging is on unless the "logging" preference has been stored as false.
        boolean bLogging = preferences.getBoolean("logging", true);
        sdmHandler.setLogging(mService.getApplicationContext(), bLogging, strLogPath);
        // A nonzero result only produces a toast with the library's error text; construction
        // carries on and the remaining fields are still set.
        int init_result = sdmHandler.init(mService.getApplicationContext(), this, strFolderPath);
        if (init_result != 0) {
            Toast.makeText(mService, String.format("Initialisation SDM failed!\nError[%d]:%s", init_result, SdmError.getErrorString(init_result)), Toast.LENGTH_LONG).show();
        }
        // Discovery calls go through this discovery interface reference taken from the same
        // singleton accessor.
        sdmHandlerDiscoverBT = SdmSingleton.getInstance();
        // Created once and handed to every start of discovery, including the automatic restarts in
        // onScanBluetoothFinished.
        sdmCallbacks = new SdmCallbacks(mService);
    }

    @Override
    public void onConnectionStatus(String address, int state) {
        String str = getStateString(state);
        String st = String.format("SDM_Service.onConnectionStatus: addr:%s Status:[%d] %s\n", address, state, str);
        gLogger.putt(st);
        // The service's lists are refreshed from the library before the Handler message and
        // broadcast go out, so consumers of either see the post-change lists.
        mService.mKnownDevices = sdmHandler.getKnownDeviceList();
        mService.mActiveDevices = sdmHandler.getActiveDeviceList();
        mService.mConnectedDevices = sdmHandler.getConnectedDeviceList();
        mService.mLastConnectedAdressesOnCurSession = sdmHandler.getLastConnectedDeviceInCurSession();
        if (m_MainMGA != null) {
            m_MainMGA.mActiveDevices = sdmHandler.getActiveDeviceList();
            m_MainMGA.mConnectedDevices = sdmHandler.getConnectedDeviceList();
        }
        // The service's reconnect list is refreshed only for Connected (3), Lost (4) and
        // Disconnected (0), while MobileGrid's copy below is refreshed for any state; for example
        // state 2, Connecting, leaves mService.reconnectList unchanged.
        if ((state == 3) || (state == 4) || (state == 0))
            mService.reconnectList = sdmHandler.getListLastConnected();
        if (m_MainMGA != null)
            m_MainMGA.reconnectList = sdmHandler.getListLastConnected();
        if (m_Handler != null) {
            // Message code 113 carries the state in arg1 and the address in the bundle.
            Message msg = m_Handler.obtainMessage(113, state, 0);
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            msg.setData(bundle);
            msg.sendToTarget();
        }
        // Counted after the refresh above, so the broadcast count already includes or excludes
        // this device.
        int numConnected = mService.mConnectedDevices.size();
        Intent mIntent = new Intent("sdm_connection_status_from_service");
        mIntent.putExtra("address", address);
        // The name is taken from the freshly refreshed known-device list, so the address is
        // expected to be present there.
        mIntent.putExtra("name", mService.mKnownDevices.get(address).getDeviceName());
        mIntent.putExtra("state", state);
        mIntent.putExtra("cnt_connected", numConnected);
        LocalBroadcastManager.getInstance(mService).sendBroadcast(mIntent);
    }

    @Override
    public void onReceiveData(String address, int iStory, int builtintype, int Antenna, int iLine, Object data) {
        String ascii_data = "";
        byte[] data_ = null;
        String add = address;
        String sType = "";
        String extraStr = "";
        // iStory selects the payload kind: 1 string, 2 and 3 byte arrays, 4 GPS fix. It also
        // indexes this array, so values outside 0..4 throw before the switch, and 0 matches no
        // case and leaves the text empty and the bytes null.
        String[] data_type = {"", "STR", "RAW", "BYTES", "GPS"};
        sType = String.format("%s", data_type[iStory]);
        switch (iStory)
        {
            case 1:
                // For a text payload, the byte form is the platform default encoding of the
                // string.
                ascii_data += (String) data;
                data_ = ascii_data.getBytes();
                break;
            case 2:
            case 3:
            {
                data_ = (byte[]) data;
                String strbuf = "";
                // The loop is skipped for a null array, and the UTF-8 decode below then leaves the
                // text empty.
                if (data_ != null) {
                    // Builds a hex dump for the log; for example bytes 0x41 0x0A become
                    // "<41><0A>", and the same bytes decode below to "A" followed by a newline.
                    for (int i = 0; i < data_.length; i++) {
                        int b = (int) (data_[i] & 0xFF);
                        strbuf += String.format("<%02X>", b);
                    }
                }
                String str = String.format("SDM_Service.onReceiveBytes[%s]. addr:%s data:\n%s\n", sType, address, strbuf);
                gLogger.putt(str);
                try
                {
                    // UTF-8 is a charset every Java platform must support, so the empty-text
                    // fallback in the catch is not expected to run.
                    ascii_data = data_ != null ? new String(data_, "UTF-8") : "";
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    ascii_data = "";
                }
                break;
            }
            case 4:
            {
                NMEA.GPSPosition gpsPosition = (NMEA.GPSPosition) data;
                if (gpsPosition != null)
                {
                    // CR and LF are stripped so the fix travels as one line; a null fix leaves the
                    // text empty and the bytes null.
                    ascii_data += gpsPosition.toString().replace("\r","").replace("\n","");
                    data_ = ascii_data.getBytes();
                }
                break;
            }
        }

        String log = "";
        // A positive builtintype marks a built-in reader: the address becomes "Built-In" and iLine
        // is replaced by message code 173, while other data uses 112. The iLine value passed in is
        // therefore never used.
        if (builtintype > 0) {
            log = String.format(" BuiltInType: %d ", builtintype);
            add = "Built-In";
            iLine = 173;
        } else
            iLine = 112;
        gLogger.putt(String.format("SDM_Service.onReceiveData[%s%s]. addr:%s data:\n%s\n", sType, log,
                add, ascii_data));
        if (m_Handler != null) {
            // The text is set both as the Message obj and, with the bytes, type and antenna, in
            // the bundle, so a handler can read either.
            Message msg = m_Handler.obtainMessage(iLine, 0, 0, ascii_data);
            msg.obj = ascii_data;
            Bundle bundle = new Bundle();
            bundle.putString("address", add);
            bundle.putByteArray("data",data_);
            bundle.putInt("type", builtintype);
            bundle.putInt("antenna", Antenna);
            msg.setData(bundle);
            msg.sendToTarget();
        }
        //needs to update device SN
        lastDeviceSN = sdmHandler.getSN(add);
        MobileGrid.gLogger.putt("SDM_Service.lastDeviceSN %s\n", lastDeviceSN);
        // The broadcast carries the same address, text, bytes, antenna and type as the Handler
        // message, under "scan" for the text.
        Intent mIntent = new Intent("sdm_data_from_service");
        mIntent.putExtra("address", add);
        mIntent.putExtra("scan", ascii_data);
        mIntent.putExtra("data", data_);
        mIntent.putExtra("antenna", Antenna);
        mIntent.putExtra("type", builtintype);
        LocalBroadcastManager.getInstance(this.mService).sendBroadcast(mIntent);
    }

    @Override
    public void MgapPushVariable(String address, String varName, String Value) {
        String str = String.format("SDM_Service.MgapPushVariable: addr:%s Name:%s, Value:%s\n", address, varName, Value);
        MobileGrid.gLogger.putt(str);
        // The variable is pushed only when the reporting address equals the first entry of
        // MobileGrid's connected list; with no main object or no connected device the push is
        // skipped.
        if (m_MainMGA != null && m_MainMGA.mConnectedDevices.size()>0 && m_MainMGA.mConnectedDevices.get(0).getDeviceAddr().equals(address))
            BaseAction.pushVariable(varName, Value);
    }

    public void onBattLevel(String address, int level)
    {
        String str = String.format("SDM_Service.onBattLevel: addr:%s level:%d\n", address, level);
        gLogger.putt(str);
        if (m_Handler != null) {
            // Sends Message code 125 with address and level in the bundle; unlike connection
            // status and data, battery level produces no local broadcast here.
            Message msg = m_Handler.obtainMessage(125);
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putInt("level", level);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }
    /**
     * Sends the serial number as Message code 109, both as obj and under "sn" in the bundle;
     * without a Handler nothing happens, and logging is left to the receiver branch that calls
     * this.
     */
    public void ResponseSN(String address, String strSN)
    {
        if (m_Handler != null)
        {
            Message msg = m_Handler.obtainMessage(109);
            Bundle bundle = new Bundle();
            msg.obj = strSN;
            bundle.putString("address", address);
            bundle.putString("sn", strSN);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }
    /**
     * Sends the firmware string as Message code 111, both as obj and under "fw" in the bundle;
     * without a Handler nothing happens.
     */
    public void ResponseFW(String address, String strFW)
    {
        if (m_Handler != null)
        {
            Message msg = m_Handler.obtainMessage(111);
            Bundle bundle = new Bundle();
            msg.obj = strFW;
            bundle.putString("address", address);
            bundle.putString("fw", strFW);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Reached from the MESSAGE_ERROR branch when the error code is 28. It sends Message code 123
     * in place of the error toast that other codes get.
     */
    public void onBadDataFormat(String address)
    {
        gLogger.putt(String.format("SDM_Service.onBadDataFormat [%s]\n", address));
        if (m_Handler != null)
        {
            Message msg = m_Handler.obtainMessage(123);
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Any nonzero timeout shows the shared toast and cancels it after a fixed 1000 ms, whatever
     * the timeout value; zero shows a separate long toast that is not cancelled. The device name
     * is prefixed only when the address is in the service's connected map.
     */
    public void onScannerToast(String address, String message, int timeout) {

        String str = String.format("SDM_Service.onScannerShortTimeToast: addr:%s Duration:%d message:%s\n", address, timeout, message);
        gLogger.putt(str);
        SioDevice device = mService.mConnectedDevices.get(address);
        String s;
        if (device != null)
            s = String.format("Device: %s\n%s", device.getDeviceName(), message);
        else
            s = message;

        if (timeout != 0) {
            toast.setText(s);
            toast.show();
            // A Handler built with no arguments binds to the calling thread's Looper, so this path
            // needs a thread with one. LocalBroadcastManager delivers to the receiver on the main
            // thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    toast.cancel();
                }
            }, 1000);
        }
        else
            Toast.makeText(mService, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Passing true stores the flag, stops any scan already running and starts a new one; while the
     * flag stays true each finished scan restarts discovery. Passing false clears the flag before
     * stopping, so the finish callback that follows does not restart it.
     */
    public void doScanBluetooth(boolean bCommand) {
        bCmdScanDevices = bCommand;
        if (bCommand) {
            if (sdmHandlerDiscoverBT.isScanningBluetooth())
                sdmHandlerDiscoverBT.stopDiscoverBluetooth();
            int iRes = sdmHandlerDiscoverBT.startDiscoverBluetooth(mService, sdmCallbacks);
            gLogger.putt("SDM_Service:startDiscoverBluetooth. Result: %s\n", SdmError.getErrorString(iRes));
        }
        else {
            gLogger.putt("SDM_Service:stopDiscoverBluetooth\n");
            sdmHandlerDiscoverBT.stopDiscoverBluetooth();
        }
    }

    @Override
    public void onDexDataResult(String address, DexStatus status, String message, byte[] data) {
    }

    /**
     * Discovery callbacks handed to the library; found devices and errors are only logged here.
     */
    public class SdmCallbacks implements iSdmCallbackDiscoverBluetooth {
        Context mContext;

        SdmCallbacks(Context context)
        {
            mContext = context;
        }

        @Override
        public void onFoundBluetoothDevice(BluetoothDevice bluetoothDevice, int rssi)
        {
            gLogger.putt("SDM_Service.SdmCallbacks:onFoundBluetoothDevice\n");
        }

        @Override
        public void onScanBluetoothFinished()
        {
            gLogger.putt("SDM_Service.SdmCallbacks:onScanBluetoothFinished\n");
            // This is the restart loop: it runs after each completed scan, so discovery keeps
            // cycling until doScanBluetooth(false) clears the flag.
            if (bCmdScanDevices) {   //if need scan without stop
                gLogger.putt("SDM_Service.SdmCallbacks:restartDiscoverBluetooth\n");
                if (sdmHandlerDiscoverBT.isScanningBluetooth())
                    sdmHandlerDiscoverBT.stopDiscoverBluetooth();
                sdmHandlerDiscoverBT.startDiscoverBluetooth(mService, sdmCallbacks);
            }
        }

        @Override
        public void onErrorBluetoothDiscover(String message)
        {
            gLogger.putt("SDM_Service.SdmCallbacks:onErrorBluetoothDiscover: %s\n", message);
        }
    }

    /**
     * Turns the library's action broadcasts into state updates, logs, toasts and Handler messages.
     * It then rebroadcasts each one as "sdm_callbacks" with the address and the original action.
     */
    class SdmBcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String action = intent.getAction();
            // Actions that are not tied to a device may not carry this extra, which leaves the
            // address null.
            String address = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS");
            String sMessage = "";
            // Built before the branch chain so the progress and show-dialog branches can add their
            // extras before it is sent at the end.
            Intent mIntent = new Intent("sdm_callbacks");
            if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_INIT_IS_FINISHED")) {
                gLogger.putt(String.format("SDM.INIT_IS_FINISHED.\n"));
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_READER_INITIALISED")) {
                gLogger.putt(String.format("SDM_Service.BUILTIN_READER_INITIALISED\n"));
                // Only the first built-in scanner entry is used, and its type is looked up again
                // to get the full settings. The action bar is refreshed even when those settings
                // are null, but not when the list is empty.
                SearchableList<BuiltInScannerSettings> aPairs = sdmHandler.getBuiltInScannersSettingsList();
                if (aPairs.size() > 0) {
                    BuiltInScannerSettings settings = sdmHandler.getBuiltInSettings(aPairs.get(0).builtin_type);
                    if (settings != null) {
                        int builtInReader = settings.builtin_type;
                        gLogger.putt(String.format("SDM_Service.onBuiltInReaderInitialized: %d\n", builtInReader));
                        mService.mBuildInReader = builtInReader;
                        // This line has a null check on m_MainMGA, like the call just below it.
                        if (m_MainMGA != null)
                            m_MainMGA.mBuildInReader = builtInReader;
                    }
                   if(m_MainMGA !=null){
                        m_MainMGA.updateActionBarStatus();
                   }
                }

            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_BLUETOOTH_STATE")) {
                int bluetoothState = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                gLogger.putt(String.format("SDM_Service.BLUETOOTH_STATE: %d\n", bluetoothState));
                if (m_MainMGA != null)
                    m_MainMGA.CheckShowButonnReconnect();
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_ERROR")) {
                int errorCode = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_ID", 0);
                sMessage = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                // A missing or empty message becomes "", so the log line and toast show nothing
                // after the error code instead of "null".
                if (sMessage == null || sMessage.length() <= 0) {
                    sMessage = "";
                }
                String str = String.format("SDM_Service.onError: addr:%s error:[%d] %s\n", address,
                        errorCode, sMessage);
                gLogger.putt(str);
                // Code 28 is routed to onBadDataFormat, which reaches the Handler; any other code
                // becomes a long toast naming the device address.
                if (errorCode == 28)
                    onBadDataFormat(address);
                else
                    Toast.makeText(mService, String.format("Device: %s\nError[%d]: %s", address,
                            errorCode, sMessage), Toast.LENGTH_LONG).show();
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_PROGRESS")) {
                int id = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_ID", 0);
                int type = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 0);
                String sTitle = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE");
                sMessage = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");

                // Progress details are not acted on here; they are copied onto the "sdm_callbacks"
                // intent for listeners to display.
                mIntent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", id);
                mIntent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", type);
                mIntent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE", sTitle);
                mIntent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", sMessage);
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_TEXT_INFO")) {
                int duration = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 0);
                sMessage = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                // A missing duration defaults to 0, which takes the long-toast path in
                // onScannerToast.
                onScannerToast(address, sMessage, duration);
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_DATA_FILTERED")) {
                String ss = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_DATA");
                gLogger.putt(String.format("SDM_Service.DATA_FILTERED[%s]:%s\n", address, ss));
            }
            else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_SEND_LOG")) {
                MobileGrid.gLogger.putt(String.format("SDM_Service.SDM_MESSAGE_SEND_LOG\n"));
                if (m_MainMGA != null)
                    m_MainMGA.sendLogMSG();
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_SHOW_DIALOG")) {
                sMessage = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                int iValue = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 0);
                gLogger.putt(String.format("SDM_Service.SDM_MESSAGE_SHOW_DIALOG[DurationInMS: %d]: %s\n",
                        iValue, sMessage));
                mIntent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", sMessage);
                mIntent.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", iValue);
            }
             else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_BATTERY_LEVEL")) {
                int level = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 0);
                gLogger.putt(String.format("SDM_Service.BATTERY_LEVEL: addr:%s level:%d\n", address, level));
                onBattLevel(address, level);
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_LIST_UPDATED")) {
                gLogger.putt(String.format("SDM_Service.DEVICE_LIST_UPDATED\n"));
                // Unlike onConnectionStatus, this branch leaves the connected list alone and
                // refreshes the service's reconnect list without any state condition.
                mService.mKnownDevices = sdmHandler.getKnownDeviceList();
                mService.mActiveDevices = sdmHandler.getActiveDeviceList();
                mService.reconnectList = sdmHandler.getListLastConnected();
                mService.mLastConnectedAdressesOnCurSession = sdmHandler.getLastConnectedDeviceInCurSession();
                if (m_MainMGA != null) {
                    m_MainMGA.mActiveDevices = sdmHandler.getActiveDeviceList();
                    m_MainMGA.reconnectList = sdmHandler.getListLastConnected();
                }
            }
            else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETTINGS_UPDATED")) {
                gLogger.putt(String.format("SDM_Service.SCANNER_SETTINGS_UPDATED: addr:%s\n", address));
                if (m_MainMGA != null)
                    m_MainMGA.showConstantModeIcon();
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_COMMON_SETTINGS_UPDATED")) {
                gLogger.putt(String.format("SDM_Service.COMMON_SETTINGS_UPDATED\n"));
                // The library is queried separately for the service and for MobileGrid, so each
                // holds the result of its own call.
                mService.mCommonScanParams = sdmHandler.getScannerCommonSettings();
                if (m_MainMGA != null)
                    m_MainMGA.mCommonScanParams = sdmHandler.getScannerCommonSettings();
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_START")) {
                String sName = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_NAME");
                gLogger.putt(String.format("SDM_Service.SCANNER_SETUP_START[%s]: %s\n", address, sName));
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_DONE")) {
                String sName = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_NAME");
                // The default of -1 means a missing result is logged as a failure; only 0 counts
                // as done.
                int iResult = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_RESULT", -1);
                if (iResult == 0)
                    gLogger.putt("SDM_Service.SCANNER_SETUP_DONE[%s]: %s\n", address, sName);
                else
                    gLogger.putt("SDM_Service.SCANNER_SETUP_FAILED[%s]: %s\n", address, sName);

            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_SN")) {
                String sName = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                gLogger.putt(String.format("SDM_Service.DEVICE_SN[%s]: %s\n", address, sName));
                ResponseSN(address, sName);
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_FW")) {
                String sName = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                gLogger.putt(String.format("SDM_Service.DEVICE_FW: addr:%s FW: %s\n", address, sName));
                ResponseFW(address, sName);
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_SELECTED_DEVICE")) {
                String sName = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_NAME");
                int iReason = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_REASON", 0);
                gLogger.putt(String.format("SDM_Service.SELECTED_DEVICE[Reason:%d]:\n[%s] %s\n", iReason, address, sName));
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_STREAM_MONITOR_STATE")) {
                int iState = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                gLogger.putt(String.format("SDM_Service.STREAM_MONITOR_STATE[%s]: %d\n", address, iState));
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_SETTINGS")) {
                int iType = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 0);
                // The type is stored even when the library has no settings for it; the
                // constant-mode icon is updated only when settings are found.
                mService.mBuildInReader = iType;
                if (m_MainMGA != null)
                    m_MainMGA.mBuildInReader = iType;
                BuiltInScannerSettings settings;
                settings = sdmHandler.getBuiltInSettings(iType);
                if (settings != null) {
                    gLogger.putt(String.format("SDM_Service.BUILTIN_SETTINGS[type:%d]: %s constant_read_mode=%B\n",
                            settings.builtin_type, settings.toString(), settings.constant_read_mode));
                    if (m_MainMGA != null)
                        m_MainMGA.showConstantModeIconBuiltIn(settings.constant_read_mode);
                }
            } else if (action.equals("com.garrobex.serialdevicemanager.MESSAGE_BOUND_STATE_CHANGED")) {
                int iState = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                String s = "UNDEFINED";
                // 10, 11 and 12 are the values of Android's BluetoothDevice bond state constants;
                // any other value is logged as UNDEFINED.
                switch (iState) {
                    case 10: {
                        s = "BOND_NONE";
                        break;
                    }
                    case 11: {
                        s = "BOND_BONDING";
                        break;
                    }
                    case 12: {
                        s = "BOND_BONDED";
                        break;
                    }
                }
                gLogger.putt(String.format("SDM_Service.SDM_ServiceBOUND_STATE_CHANGED[%s]: State: %s\n", address, s));
            } else if (action.equals("com.garrobex.serialdevicemanager.WRITEEPC_RESPONSE")) {
                int iState = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                gLogger.putt(String.format("SDM_Service.SDM_MESSAGE_WRITEEPC_RESPONSE[%s]: State: %d\n", address, iState));
            } else if (action.equals("com.garrobex.serialdevicemanager.action.WRITETAG_RESPONSE")) {
                int iState = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                gLogger.putt(String.format("SDM_Service.SDM_MESSAGE_WRITETAG_RESPONSE[%s]: State: %d\n", address, iState));
            } else if (action.equals("com.garrobex.serialdevicemanager.action.READTAG_RESPONSE")) {
                int iResult = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_RESULT", 0);
                sMessage = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                gLogger.putt(String.format("SDM_Service.SDM_MESSAGE_READTAG_RESPONSE[%s]: iResult:%d Message:%s", address, iResult, sMessage));
            }


            // Runs after every branch, including actions that matched none, so "sdm_callbacks"
            // listeners see every received action; for most actions address and action are its
            // only extras.
            mIntent.putExtra("address", address);
            mIntent.putExtra("action", action);
            LocalBroadcastManager.getInstance(mService).sendBroadcast(mIntent);

            Log.d("SDM", "SdmBcastReceiver: " + action);
        }
    }
}
