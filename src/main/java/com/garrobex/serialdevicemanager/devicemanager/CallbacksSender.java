/*
 * Fans device events from the serial, Bluetooth, built-in and LLRP reader layers out to the rest
 * of the app through one lazily created, process-wide instance. Data, connection-status and DEX
 * results are posted to the main looper and handed first to the primary callback set by init and
 * then to each listener added later. UI-facing events become Intents that sendLocalBroadcast posts
 * to the main looper for LocalBroadcastManager. Reader data and reader states are packed into
 * Message objects and passed straight to the device-handler interface set by
 * SetDeviceHandlerInterface. init should run first: without it, main-thread callbacks are skipped,
 * broadcasts are logged and dropped, and the methods that read preferences or notify use a null
 * context.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.DeviceManagerActivity;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.SioLLRP;
import com.garrobex.serialdevicemanager.bluetoothspp.BtServiceCmdHandlerInterface;
import com.garrobex.serialdevicemanager.utilssio.NotificationCustom;
import com.garrobex.serialdevicemanager.utilssio.ToastSdm;

import java.util.ArrayList;
import java.util.List;

public class CallbacksSender implements iSdmCallbacks, iOurCallback {
    /**
     * Receives the built-in and LLRP reader Messages; while it is null, those Messages are built
     * and then discarded.
     */
    BtServiceCmdHandlerInterface mDHInterface;
    private static CallbacksSender ourInstance = null;
    private CallbacksSender() {
        SdmHandler.gLogger.putt("SDM.CallbacksSender.create\n");
    }

    /**
     * Extra listeners, called after the primary callback in the order they were added; the loops
     * over them run inside runnables on the main looper.
     */
    List<iSdmCallbacks> sdmCallbacks = new ArrayList<>();
    /**
     * The first call creates the instance and every later call returns that same object, so all
     * state below is shared by every caller in the process.
     */
    public static CallbacksSender getInstance() {
        if (ourInstance == null)
            ourInstance = new CallbacksSender();
        return ourInstance;
    }

    /**
     * Only the extra listeners are dropped; the primary callback and context set by init stay in
     * place.
     */
    public void clearCallbacks() {
        SdmHandler.gLogger.putt("CallbacksSender.clearCallbacks\n");
        sdmCallbacks.clear();
    }

    public void addCallback(iSdmCallbacks cb) {
        SdmHandler.gLogger.putt("CallbacksSender.addCallback\n");
        // No duplicate check, so a listener added twice is called twice for every event.
        sdmCallbacks.add(cb);
    }

    public void removeCallback(iSdmCallbacks cb) {
        SdmHandler.gLogger.putt("CallbacksSender.removeCallback\n");
        // List.remove(Object) takes out only the first matching entry, so a listener added twice
        // needs two removals.
        sdmCallbacks.remove(cb);
    }

    /**
     * Primary callback. Every main-thread fan-out below first checks that it is non-null, so extra
     * listeners receive nothing until init has supplied a non-null one.
     */
    iSdmCallbacks callbacks = null;
    /**
     * Used only by MgapPushVariable; it is the same object as the primary callback when that
     * object also implements iOurCallback.
     */
    iOurCallback callbacksMgap = null;
    Context context = null;

    public void init(iSdmCallbacks cb, Context c) {
        SdmHandler.gLogger.putt("CallbacksSender.init\n");
        callbacks = cb;
        context = c;
        try {
            // A null cb casts without error and clears the field. A cb that does not implement the
            // interface throws ClassCastException, which is caught, so the field keeps the value
            // from any earlier init.
            callbacksMgap = (iOurCallback) cb;
        } catch (Exception e) {
            SdmHandler.gLogger.putt("CallbacksSender.init. iOurCallback not supported\n");
        }

    }

    public void onScannerToast(final String address, final String message) {
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_TEXT_INFO");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        // Both toast methods share one action and differ only in this value: 0 here, 1 in
        // onScannerShortTimeToast.
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 0);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", message);
        sendLocalBroadcast(data);
    }

    public void onScannerShortTimeToast(final String address, final String message) {
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_TEXT_INFO");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 1);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", message);
        sendLocalBroadcast(data);
    }


    @Override
    public void onReceiveData(final String address, final int dataFormat, final int dataType, final int byteCount, final int strDataLength, final Object data) {
        // first may be data is filtered
        boolean bCollectScan = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext())
                .getBoolean("collect_scan_data_sdm", false);

        SdmHandler.gLogger.putt("CallbacksSender.onReceiveData. bCollectScan = %B\n", bCollectScan);
        // The preference is read again on every call. When collection is on and CollectScans
        // returns true, the data counts as consumed and no listener sees it; a false return still
        // forwards it.
        if (bCollectScan && SdmSingleton.getInstance().getCollectScanData().CollectScans(address, dataFormat, dataType,byteCount,strDataLength,data ))
            return;
        onReceiveDataDirect(address, dataFormat, dataType,byteCount,strDataLength,data);
    }


    /**
     * Skips the collection filter. A caller that must bypass scan collection, or that handles it
     * itself, calls this instead of onReceiveData.
     */
    public void onReceiveDataDirect(final String address, final int dataFormat, final int dataType, final int byteCount, final int strDataLength, final Object data) {
        if (callbacks != null) {
            // Posting moves every listener call onto the UI thread. The arguments are captured as
            // they are, so a mutable data object can change before the runnable runs.
            new Handler(Looper.getMainLooper()).post(() -> {
                callbacks.onReceiveData(address, dataFormat, dataType,byteCount,strDataLength,data);
                for (iSdmCallbacks cb: sdmCallbacks)
                    cb.onReceiveData(address, dataFormat, dataType,byteCount,strDataLength,data);
            });
        }
    }

    public void onBuiltInReaderData(int doBuiltInReaderType, String strData) {
        sendDataToDeviceHandler(doBuiltInReaderType, strData);
    }

    /**
     * The message goes to the device handler on the calling thread, not on the main looper.
     */
    public void sendDataToDeviceHandler(int BuiltInReaderType, String strData) {
        SdmHandler.gLogger.putt("CallbacksSender.sendDataToDeviceHandler [BuiltInReaderType:%d] strData:%s \n", BuiltInReaderType, strData);

        Bundle bundle = new Bundle();
        // Built-in reader data always uses the fixed address "BuiltIn" rather than a device
        // address.
        bundle.putString("address", "BuiltIn");
        // With null strData the bundle carries only the address, and the handler receives an empty
        // payload.
        if (strData != null) {
            bundle.putString("string", strData);
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
            bundle.putByteArray("data", strData.getBytes());
        }
        // arg1 carries the built-in reader type and arg2 is fixed at -1.
        Message readerMessage = Message.obtain(null, 312, BuiltInReaderType, -1);
        readerMessage.setData(bundle);
        if (mDHInterface != null)
            mDHInterface.BtCmdProcData(readerMessage);
    }

    public void onLlrpReaderData(String address, String strData, int reader_id, int rssi, String epc) {
        SdmHandler.gLogger.putt("CallbacksSender.sendLlrpDataToDeviceHandler [addr:%s] strData:%s \n", address, strData);
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        // epc and rssi are added only together with strData, so a null strData also drops them.
        if (strData != null) {
            bundle.putString("string", strData);
            bundle.putString("epc",epc);
            bundle.putByteArray("data", strData.getBytes());
            bundle.putInt("rssi",rssi);
        }
        // Unlike built-in data, arg1 is fixed at 0 and arg2 carries the reader id.
        Message readerMessage = Message.obtain(null, 412, 0, reader_id);
        readerMessage.setData(bundle);
        if (mDHInterface != null)
            mDHInterface.BtCmdProcData(readerMessage);
    }

    public void SetDeviceHandlerInterface(BtServiceCmdHandlerInterface cb) {
        SdmHandler.gLogger.putt("CallbacksSender.SetDeviceHandlerInterface\n");
        mDHInterface = cb;
    }

    // Resend to callbacks
    public void onReceiveBytes(final String address, final byte[] bytes, final int byteCount, final int status, final String asciiData) {
        // A non-empty asciiData wins and goes out as format 1 with the string. Otherwise the raw
        // bytes go out as format 2. For example, asciiData "" with 4 bytes sends format 2,
        // byteCount 4 and the byte array; status travels in the strDataLength position.
        if (callbacks != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (asciiData != null && asciiData.length() > 0) {
                    callbacks.onReceiveData(address, 1, 0, byteCount, status, asciiData);
                    for (iSdmCallbacks cb: sdmCallbacks)
                        cb.onReceiveData(address, 1, 0, byteCount, status, asciiData);
                }
                else {
                    callbacks.onReceiveData(address, 2, 0, byteCount, status, bytes);
                    for (iSdmCallbacks cb: sdmCallbacks)
                        cb.onReceiveData(address, 2, 0, byteCount, status, bytes);
                }
            });
        }
    }

    public void onReceiveString(String address, String str, final int byteCount, final int status, final String asciiData) {
        // The ASCII text is preferred when non-empty; otherwise str is used, even if it is null.
        String data = asciiData != null && asciiData.length() > 0 ?
                asciiData :
                str;
        // Goes through onReceiveData, so scan collection can consume it. onReceiveBytes and
        // onReceiveRawData post directly and skip that filter.
        onReceiveData(address, 1, 0, byteCount, status, data);
    }

    /**
     * Same choice as onReceiveBytes, but the byte path reports format 3 instead of 2, so listeners
     * can tell the two byte sources apart.
     */
    public void onReceiveRawData(final String address, final byte[] bytes, final int byteCount, final int status, final String asciiData) {
        if (callbacks != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (asciiData != null && asciiData.length() > 0) {
                    callbacks.onReceiveData(address, 1, 0, byteCount, status, asciiData);
                    for (iSdmCallbacks cb: sdmCallbacks)
                        cb.onReceiveData(address, 1, 0, byteCount, status, asciiData);
                }
                else {
                    callbacks.onReceiveData(address, 3, 0, byteCount, status, bytes);
                    for (iSdmCallbacks cb: sdmCallbacks)
                        cb.onReceiveData(address, 3, 0, byteCount, status, bytes);
                }
            });
        }
    }

    /** With "Low battery notification" on, a level of 20% or less is also notified (SDM_Channel_low_battery). */
    public void onBattLevel(final String address, final int level) {
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_BATTERY_LEVEL");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", level);
        // The level broadcast is always sent, before and independent of the low-battery check.
        sendLocalBroadcast(data);
        // The bound is inclusive: level 20 notifies and 21 does not. With level 15 the text is the
        // trimmed address followed by " 15%". A null address would fail at trim().
        if (level <= 20 && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_enable_batt", false))
            notifyOnChannel("SDM_Channel_low_battery", address, "Device battery low", address.trim() + " " + level + "%");
    }

    /** A notification on one of the channels SdmHandler.init makes; a device's next one on that channel replaces it. */
    public void notifyOnChannel(String channel, String address, String title, String text) {
        // The icon is decoded again on every notification; the notification itself is built by
        // NotificationCustom with the channel id passed through.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_device_manager);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(channel + address, 0, new NotificationCustom().createNotification(title, text, channel, icon, context));
    }

    public void onUpdatedScannerSettings(String address, ScannerParams sp) {
        // Only the address is broadcast; receivers must fetch the new settings themselves.
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETTINGS_UPDATED");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        sendLocalBroadcast(data);
    }

    public void onUpdatedScannerCommonSettings() {
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_COMMON_SETTINGS_UPDATED");
        sendLocalBroadcast(data);
    }

    public void onDiscoverListActivity(final String address, final String deviceName, final int action) {
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SELECTED_DEVICE");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_NAME", deviceName);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_REASON", action);
        sendLocalBroadcast(data);
    }

    public void onUpdatedDeviceList() {
        // The external device database refresh and the reconnect manager update run only when the
        // encrypted device store exists. The broadcast below is sent in either case.
        if(SdmSingleton.getInstance().mDevDbEncrypt != null) {
            SdmSingleton.getInstance().mDevDbEncrypt.updateExternalDbDevZip();
            SdmSingleton.getInstance().mAutoReconnectLastDevices.onDeviceListUpdated();
        }
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_LIST_UPDATED");
        sendLocalBroadcast(data);
    }

    public void onBondStateChanged(final String address, final int bond_state) {
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_BOUND_STATE_CHANGED");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", bond_state);
        sendLocalBroadcast(data);
    }

    public void onConnectionState(final String address, final int connection_state) {
        Intent data = new Intent("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_CONNECTION_STATE");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", connection_state);
        sendLocalBroadcast(data);
    }

    @Override
    public void onConnectionStatus(final String deviceId, final int status) {
        if (callbacks != null) {
            // Listeners and the reconnect manager are notified only when a primary callback is
            // set.
            new Handler(Looper.getMainLooper()).post(() -> {
                callbacks.onConnectionStatus(deviceId,status);
                for (iSdmCallbacks cb: sdmCallbacks)
                    cb.onConnectionStatus(deviceId,status);
                // Reconnect state is refreshed after every status change, not only after
                // device-list edits.
                AutoReconnectLastDevices mConnDev = SdmSingleton.getInstance().mAutoReconnectLastDevices;
                if(mConnDev !=null)
                    mConnDev.onDeviceListUpdated();
            });
        }
        // Runs even without a primary callback. Its broadcast runnable is posted after the one
        // above, so on the main looper it runs after the listeners.
        onConnectionState(deviceId,status);
    }

    @Override
    public void onDexDataResult(String deviceId, DexStatus status, String message, byte[] dexData) {
        // Logged on the caller's thread before posting; status must be non-null because toString()
        // is called on it here.
        SdmHandler.gLogger.putt("CallbacksSender.onDexDataResult. Address:%s Status:[%s]: %s\n", deviceId, status.toString(), message);
        if (callbacks != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                callbacks.onDexDataResult(deviceId, status, message, dexData);
                for (iSdmCallbacks cb: sdmCallbacks)
                    cb.onDexDataResult(deviceId, status, message, dexData);
            });
        }
    }

    public void onError(final String address, final int id, final String message) {
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_ERROR");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", id);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", message);
        // The id is passed through unchanged, so receivers must know the caller's error codes.
        sendLocalBroadcast(data);
    }

    public void onScannerSetupStart(final String name, final String address) {
        SdmHandler.gLogger.putt("CallbacksSender.onScannerSetupStart [%s] %s \n", name, address);
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_START");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", name);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_NAME", address);
        sendLocalBroadcast(data);
    }

    public void onScannerSetupDone(final String name, final String address) {
        SdmHandler.gLogger.putt("CallbacksSender.onScannerSetupDone [%s] %s \n", name, address);
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_DONE");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", name);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_NAME", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_RESULT", 0);
        sendLocalBroadcast(data);
    }

    public void onScannerSetupFailed(final String name, final String address) {
        SdmHandler.gLogger.putt("CallbacksSender.onScannerSetupFailed [%s] %s \n", name, address);
        // Done and failed share the MESSAGE_SCANNER_SETUP_DONE action and are told apart only by
        // EXTRA_RESULT: 0 from onScannerSetupDone, 1 here.
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SCANNER_SETUP_DONE");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", name);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_NAME", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_RESULT", 1);
        sendLocalBroadcast(data);
    }


    public void onScanFiltered(final String address, final String data) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_DATA_FILTERED");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        // Reports scan data that was withheld from normal delivery, with the data string attached.
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_DATA", data);
        sendLocalBroadcast(intent);
    }


    public void onBluetoothState(final int state)
    {
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_BLUETOOTH_STATE");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", state);
        sendLocalBroadcast(data);
    }

    public void onShowActivity(int action, int data)
    {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SHOW_ACTIVITY");
        // The action code travels in EXTRA_ID and its argument in EXTRA_STATE.
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", action);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", data);
        sendLocalBroadcast(intent);
    }

    public void onShowDialog(String message, int autoDismissTime)
    {
        // first try to send to local instance
        if (DeviceManagerActivity.instance != null && DeviceManagerActivity.isActive())
        {
            SdmHandler.gLogger.putt("CallbacksSender.onShowDialog.LOCAL\n");
            DeviceManagerActivity.instance.showAutoDismissDialog(message, autoDismissTime);
        }
        else
        {
            SdmHandler.gLogger.putt("CallbacksSender.onShowDialog.GLOBAL \n");
            Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SHOW_DIALOG");
            intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", message);
            intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", autoDismissTime);
            sendLocalBroadcast(intent);
        }
    }


    public void onSendLogMessage() {
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_SEND_LOG");
        sendLocalBroadcast(data);
    }

    public void onInitIsFinished() {
        SdmHandler.gLogger.putt("CallbacksSender.onInitIsFinished\n");
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_INIT_IS_FINISHED");
        sendLocalBroadcast(data);
    }

    public void onReadUserDataResponce(String address, int state, String data)
    {
        // The read state goes in EXTRA_REASON, while the write responses below put theirs in
        // EXTRA_STATE.
        Intent data_mesg = new Intent("com.garrobex.serialdevicemanager.action.READTAG_RESPONSE");
        data_mesg.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data_mesg.putExtra("com.garrobex.serialdevicemanager.EXTRA_REASON", state);
        data_mesg.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", data);
        sendLocalBroadcast(data_mesg);
    }

    public void onWriteUserDataResponce(String address, int state)
    {
        Intent data = new Intent("com.garrobex.serialdevicemanager.action.WRITETAG_RESPONSE");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", state);
        sendLocalBroadcast(data);
    }


    public void onWriteUserDataWithReadCheckResponse(String address, int state) {
        // A separate action from the plain write response, so receivers can tell a write with a
        // verifying read from one without.
        Intent data = new Intent("com.garrobex.serialdevicemanager.action.WRITETAG_WITH_READ_CHECK_RESPONSE");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", state);
        sendLocalBroadcast(data);
    }

    public void onWriteEpcResponce(String address, int state)
    {
        // EPC and AFI write results use actions without the ".action." segment that the tag read
        // and write responses carry.
        Intent data = new Intent("com.garrobex.serialdevicemanager.WRITEEPC_RESPONSE");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", state);
        sendLocalBroadcast(data);
    }

    public void onWriteAfiResponce(String address, int state)
    {
        Intent data = new Intent("com.garrobex.serialdevicemanager.WRITEAFI_RESPONSE");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", state);
        sendLocalBroadcast(data);
    }

    public void purchaseRequest(String msg) {
        // localIntent
        Intent data = new Intent("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_PURCHASE_REQUEST");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", msg);
        sendLocalBroadcast(data);

        // The log entry and the toast both use the prefixed text; only the broadcast carries the
        // raw message.
        String msg2 = String.format("purchaseRequest:\n%s", msg);
        SdmHandler.gLogger.putt("%s\n", msg2);

        // Posted to the main looper so the toast is shown from the UI thread whatever thread
        // called this.
        new Handler(Looper.getMainLooper()).post(() ->
                ToastSdm.toastInfo(context, msg2, 1));
    }

    public void onBuilInSettings(int status)  {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_SETTINGS");
        // The status is carried in EXTRA_TYPE, not EXTRA_STATE.
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", status);
        sendLocalBroadcast(intent);
    }

    public void onDataStreamMonitorState(String strAddr , int state) {
        // The monitor state is passed through as given.
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_STREAM_MONITOR_STATE");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", strAddr);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", state);
        sendLocalBroadcast(intent);
    }

    public void showWarning(final String message, final int duration) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.action.MSG_SHOW_WARNING");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", message);
        // The duration is passed through unchanged for the receiver to interpret.
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", duration);
        sendLocalBroadcast(intent);
    }


    public void HideProgress(String strAddr , int id) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_PROGRESS");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", strAddr);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", id);
        // The three progress methods share one action and differ by EXTRA_TYPE: ShowProgress sends
        // 0, UpdateProgress 1 and this one 2, with empty title and message.
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 2);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE", "");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", "");
        sendLocalBroadcast(intent);
    }

    public void ShowProgress(String strAddr, int id, String title, String text)
    {
        // The id ties a show to its later update and hide for the same address.
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_PROGRESS");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", strAddr);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", id);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 0);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE", title);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", text);
        sendLocalBroadcast(intent);
    }

    public void UpdateProgress(String strAddr, int id,  String text)
    {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.MESSAGE_PROGRESS");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", strAddr);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", id);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 1);
        // Only the message changes on update; the title goes out empty.
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE", "");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", text);
        sendLocalBroadcast(intent);
    }

    public void ProgressMessage(String strAddr, int id, int type, String title, String message)
    {
        // Unlike the three methods above, this one uses the ".action.MSG_PROGRESS" action and lets
        // the caller choose the type.
        Intent intent = new Intent("com.garrobex.serialdevicemanager.action.MSG_PROGRESS");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", strAddr);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ID", id);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", type);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE", title);
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", message);
        sendLocalBroadcast(intent);
    }


    public void onInitBuiltInFinished() {
        // Carries no extras; the action alone signals that the built-in reader is initialised.
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_BUILTIN_READER_INITIALISED");
        sendLocalBroadcast(data);
    }


    public void sendUpdateDeviceList(String mac) {
        Intent data = new Intent("com.garrobex.serialdevicemanager.action.MSG_UPDATE_DEVICE_LIST");
        // Asks receivers to refresh the entry for one address, while onUpdatedDeviceList signals
        // the whole list.
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", mac);
        sendLocalBroadcast(data);
    }

    public void sendUpdateBuiltInBattery(String mac, int level) {
        Intent data = new Intent("com.garrobex.serialdevicemanager.action.MSG_UPDATE_BUILTIN_LEVEL");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", mac);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", level);
        // The level is passed through unchanged, and onBattLevel's low-battery check is not
        // applied.
        sendLocalBroadcast(data);
    }

    public void sendUpdateBleName(String mac, String name) {
        Intent intent = new Intent("com.garrobex.serialdevicemanager.action.MSG_UPDATE_BLE_NAME");
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", mac);
        // The new name travels with the address so receivers can update one entry.
        intent.putExtra("com.garrobex.serialdevicemanager.EXTRA_NAME", name);
        sendLocalBroadcast(intent);
    }

    public void sendLocalBroadcastMessage(String message) {
        // The caller's string becomes the action with no extras, so any receiver registered for
        // that action gets it.
        Intent intent = new Intent(message);
        sendLocalBroadcast(intent);
    }

    @Override
    public void MgapPushVariable(String variableValue, String type, String subType) {
        // This path depends only on callbacksMgap, not on the primary callback, and is never
        // forwarded to the extra listeners.
        if (callbacksMgap != null) {
            new Handler(Looper.getMainLooper()).post(() -> callbacksMgap.MgapPushVariable(variableValue, type, subType));
        }
    }

    /**
     * Every Intent from this class ends here. Posting delays sendBroadcast to the main looper, so
     * each caller builds a fresh Intent and does not reuse it after this call.
     */
    private void sendLocalBroadcast(final Intent intent) {
        if (context != null) {
            new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(intent)
            );
        }
        else {
            // Without a context the Intent is dropped; only this log line records it.
            SdmHandler.gLogger.putt("CallbacksSender. context is null\n");
        }
    }

    /**
     * Public action strings under the same prefix as the other actions in this class.
     */
    public final static String MSG_FLOATING_WINDOW_DONE = "com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_DONE";
    public final static String MSG_FLOATING_WINDOW_ANOTHER = "com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_ANOTHER";

    public void ResponseFW(String address, String message)
    {
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_FW");
        // Firmware and serial-number answers use separate actions with the same address and
        // message extras.
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", message);
        sendLocalBroadcast(data);
    }

    public void ResponseSN(String address, String message)
    {
        Intent data = new Intent("com.garrobex.serialdevicemanager.MESSAGE_DEVICE_SN");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", address);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE", message);
        sendLocalBroadcast(data);
    }

    public void sendTruconnectMode(String mac, int id) {
        // The mode id goes in EXTRA_STATE.
        Intent data = new Intent("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_TRUCONNECT_MODE");
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS", mac);
        data.putExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", id);
        sendLocalBroadcast(data);
    }

    public void onLlrpReaderState(String strAddr, int readerState, String reason)
    {
        // Defaults used by every state the switch does not return from: what 113 and arg1 equal to
        // readerState.
        int what = 113;
        // state passed to the device handler as arg1
        int messageState = readerState;
        switch(readerState)
        {
            // State 5 logs whether SioLLRP is still searching and sends what 11113 with the
            // address and reason, then returns before the common path.
            case 5 : {
                what = 11113;
                SdmHandler.gLogger.putt("CallbacksSender.onLlrpReaderState [addr:%s] State:%d  isSearching: %B\n", strAddr, readerState, SioLLRP.getInstance().isSearchingReader());
                Bundle bundle = new Bundle();
                bundle.putString("address", strAddr);
                bundle.putString("message", reason);
                Message readerMessage = Message.obtain(null, what, readerState, 0);
                readerMessage.setData(bundle);
                if (mDHInterface != null)
                    mDHInterface.BtCmdProcData(readerMessage);
            }return;
            // State 3 also sends what 11113 but with only the address in the bundle; reason is not
            // sent.
            case 3:{
                what = 11113;
                Bundle bundle = new Bundle();
                bundle.putString("address", strAddr);
                Message readerMessage = Message.obtain(null, what, readerState, 0);
                readerMessage.setData(bundle);
                if (mDHInterface != null)
                    mDHInterface.BtCmdProcData(readerMessage);
            }return;
            // State 6 keeps arg1 at 6 but switches what to 156.
            case 6:
                what = 156;
                break;
            // State 7 keeps what 113 but reports arg1 as 5. Reader state 7 therefore becomes
            // Message(what=113, arg1=5, arg2=0).
            case 7:
                messageState = 5;
                break;
        }
        SdmHandler.gLogger.putt("CallbacksSender.onLlrpReaderState [addr:%s] State:%d what:%d\n", strAddr, readerState, what);
        Bundle bundle = new Bundle();
        bundle.putString("address", strAddr);
        bundle.putString("message", reason);
        // arg2 is always 0 here; any state not listed, such as 2, goes out as what 113 with arg1
        // 2.
        Message readerMessage = Message.obtain(null, what, messageState, 0);
        readerMessage.setData(bundle);
        if (mDHInterface != null)
            mDHInterface.BtCmdProcData(readerMessage);
    }
}
