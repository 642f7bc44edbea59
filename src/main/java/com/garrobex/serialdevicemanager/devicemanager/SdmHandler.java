// The device manager: scanners known, active and connected, their commands and scans, the data
// filter, the built-in readers, the scan collector.
package com.garrobex.serialdevicemanager.devicemanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.DeviceManagerActivity;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.builtinreaders.BuiltInReaderManager;
import com.garrobex.serialdevicemanager.settings.CommonSettingsFragmentSDM;
import com.garrobex.serialdevicemanager.utilssio.CheckPermissionsBluetooth;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import com.garrobex.sionfclib.TagICLASSH10301;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The device manager core. It keeps four address-keyed lists: known (each device connect
 * accepted), active (accepted and not yet dropped), connected (link state 3) and last connected.
 * Commands go out only to connected devices through DeviceHandler. Link states, scans and device
 * answers come back through onDeviceState, onScan, onDeviceInfo and onDeviceBytes, and results
 * leave through CallbacksSender. init must run first, because it sets the context and creates the
 * DeviceHandler that connect, disconnect and sendCommand use.
 */
public class SdmHandler implements iSdmHandler, iSdmHandlerDiscoverBluetooth {
    /**
     * Shared by every instance and by other classes such as DevDbEncrypt. It stays null until init
     * or setLogging fetches the library instance, so logging outside those paths checks it for
     * null first.
     */
    public static Logger gLogger;
    public static final String SDM_VERSION = "1.0";
    private Context mContext;
    private iSdmCallbacks mCallbacks;
    private String mFolder;
    /**
     * Gates only init's log line; connect and onScan log whenever gLogger exists.
     */
    private boolean mLogging;
    private boolean mShowSdmUI;
    /**
     * A device that connect accepts goes into both the known and the active list, and
     * onDeviceState moves it in and out of the others.
     */
    private final SearchableList<SioDevice> mKnownDevices = new SearchableList<SioDevice>();
    private final SearchableList<SioDevice> mActiveDevices = new SearchableList<SioDevice>();
    private final SearchableList<SioDevice> mConnectedDevices = new SearchableList<SioDevice>();
    private final SearchableList<SioDevice> mLastConnected = new SearchableList<SioDevice>();
    /**
     * Addresses that reached state 3, in first-connect order, each address only once.
     */
    private final ArrayList<String> mLastConnectedInCurSession = new ArrayList<String>();
    /**
     * Keyed by the reader's index as a string ("0", "1", ...), the same index that the
     * BuiltInReaderManager calls take.
     */
    private final SearchableList<BuiltInScannerSettings> mBuiltInScanners = new SearchableList<BuiltInScannerSettings>();
    private final ScannerCommonParams mCommonParams = new ScannerCommonParams();
    /**
     * Filled from "SN" answers by onDeviceInfo and read by getSN.
     */
    private final HashMap<String, String> mSerialNumbers = new HashMap<String, String>();
    /**
     * onDeviceState and the sound on scan post their work here, so list updates from link states
     * happen on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private DeviceHandler mDeviceHandler;
    private BuiltInReaderManager mBuiltInReaderManager;
    /**
     * Non-null only while a discovery receiver is registered; isScanningBluetooth and
     * stopDiscoverBluetooth both test it.
     */
    private BroadcastReceiver mDiscoverReceiver;
    /**
     * The application context the receiver was registered with; unregistering must use this same
     * context.
     */
    private Context mDiscoverContext;
    /**
     * The running DEX audit and its device. onDeviceBytes hands that device's bytes to the audit,
     * and any state other than 3 for that address stops it.
     */
    private DEXDB9AuditDownloadHandler mDex;
    private String mDexAddress;
    public DevDbEncrypt mDevDbEncrypt;
    public AutoReconnectLastDevices mAutoReconnectLastDevices;
    private CollectScanData mCollectScanData;

    public DeviceHandler getDeviceHandler() {
        return mDeviceHandler;
    }

    public Context getContext() {
        return mContext;
    }

    public CollectScanData getCollectScanData() {
        // Created on first use and then kept, so each device's collect window and its pending
        // scans stay in one object across calls.
        if (mCollectScanData == null) mCollectScanData = new CollectScanData();
        return mCollectScanData;
    }

    public BuiltInReaderManager getBuildInReaderManager() {
        return mBuiltInReaderManager;
    }

    /**
     * Returns null for an address that connect never accepted.
     */
    public ScannerParams getScannerSettings(String address) {
        SioDevice device = mKnownDevices.get(address);
        return device == null ? null : device.getScannerParams();
    }

    /**
     * Only the posting format and the constant-read flag are taken from params, and the device's
     * other settings stay as they are. An unknown address is ignored, and no callback is sent for
     * it.
     */
    public void setScannerSettings(String address, ScannerParams params) {
        SioDevice device = mKnownDevices.get(address);
        if (device == null) return;
        device.getScannerParams().userdata_posting_format = params.userdata_posting_format;
        device.getScannerParams().rfid_constant_read = params.rfid_constant_read;
        CallbacksSender.getInstance().onUpdatedScannerSettings(address, device.getScannerParams());
    }

    /**
     * Returns false before init (no context). It is also false for a discovery that some other
     * code started, because this handler's receiver must be registered too.
     */
    @Override
    public boolean isScanningBluetooth() {
        BluetoothAdapter adapter = mContext == null ? null : getBluetoothAdapter(mContext);
        return mDiscoverReceiver != null && adapter != null && adapter.isDiscovering();
    }

    /**
     * With no receiver registered there is nothing to cancel. Once unregistered, the receiver no
     * longer gets the FINISHED broadcast, so a stopped discovery never calls
     * onScanBluetoothFinished.
     */
    @Override
    public void stopDiscoverBluetooth() {
        if (mDiscoverReceiver == null) return;
        BluetoothAdapter adapter = getBluetoothAdapter(mDiscoverContext);
        if (adapter != null) adapter.cancelDiscovery();
        mDiscoverContext.unregisterReceiver(mDiscoverReceiver);
        mDiscoverReceiver = null;
    }

    /**
     * Returns 2 without an adapter and 3 when Bluetooth is off, in both cases before anything is
     * registered. Found devices reach onFoundBluetoothDevice with their RSSI, or with
     * Short.MIN_VALUE when the broadcast carries none. The end of discovery calls
     * onScanBluetoothFinished once. If the start is refused or denied, the callback gets the text
     * for code 9 and 9 is returned.
     */
    @Override
    public int startDiscoverBluetooth(Context context, iSdmCallbackDiscoverBluetooth callback) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        if (adapter == null) return SdmError.SDM_ERROR_NO_BLUETOOTH;
        if (!adapter.isEnabled()) return SdmError.SDM_ERROR_BLUETOOTH_DISABLED;
        // Drops any earlier receiver before the field is overwritten. Without this, the old
        // receiver would stay registered with no reference left to unregister it.
        stopDiscoverBluetooth();
        mDiscoverContext = context.getApplicationContext();
        mDiscoverReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The filter admits only FOUND and DISCOVERY_FINISHED, so any other action
                // reaching this branch is the end of discovery.
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    callback.onFoundBluetoothDevice(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
                } else {
                    // The field is cleared before the callback runs. A callback that starts a new
                    // discovery, as AutoReconnectLastDevices.searchLastDevices does, then won't
                    // try to unregister this receiver a second time.
                    mDiscoverContext.unregisterReceiver(this);
                    mDiscoverReceiver = null;
                    callback.onScanBluetoothFinished();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before startDiscovery, so no FOUND broadcast can arrive unheard.
        mDiscoverContext.registerReceiver(mDiscoverReceiver, filter);
        boolean started;
        try {
            // Without the scan permission, startDiscovery can throw SecurityException; that is
            // handled the same as a refused start.
            started = adapter.startDiscovery();
        } catch (SecurityException e) {
            started = false;
        }
        if (!started) {
            mDiscoverContext.unregisterReceiver(mDiscoverReceiver);
            mDiscoverReceiver = null;
            callback.onErrorBluetoothDiscover(SdmError.getErrorString(SdmError.SDM_ERROR_DISCOVERY_FAILED));
            return SdmError.SDM_ERROR_DISCOVERY_FAILED;
        }
        return SdmError.SDM_OK;
    }

    /**
     * Can be called again: the DeviceHandler and the reconnect helper are created only the first
     * time, while the context, callbacks and built-in readers are replaced. It always returns 0,
     * and the broadcast sent last tells listeners that setup has finished.
     */
    @Override
    public int init(Context context, iSdmCallbacks callbacks, String folder) {
        mContext = context;
        mCallbacks = callbacks;
        mFolder = folder;
        if (gLogger == null) gLogger = LoggerSinglton.getInstance();
        if (mLogging) gLogger.putt("SdmHandler.init: %s\n", folder);
        // Must come before startBuiltInReaders, which reports onInitBuiltInFinished through
        // CallbacksSender.
        CallbacksSender.getInstance().init(callbacks, context);
        if (mDeviceHandler == null) mDeviceHandler = new DeviceHandler(this);
        if (mAutoReconnectLastDevices == null) mAutoReconnectLastDevices = new AutoReconnectLastDevices();
        if (Build.VERSION.SDK_INT >= 26) {   // the channels whose sound and vibration the common settings show
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (String[] c : new String[][]{{"SDM_Channel_out_of_range", "Device out of range"}, {"SDM_Channel_low_battery", "Device battery low"}}) {
                NotificationChannel channel = new NotificationChannel(c[0], c[1], NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(null, null);   // until the user picks one in the channel's settings
                nm.createNotificationChannel(channel);
            }
        }
        startBuiltInReaders(context);
        // the app that starts the device manager has the trigger keys screen (TriggerSettingsActivitySDM)
        DeviceListSingleton.getInstance().getCommonParams().bEnableTriggersOption = true;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.garrobex.serialdevicemanager.MESSAGE_INIT_IS_FINISHED"));
        return 0;
    }

    /**
     * Stops discovery, disconnects every active device and releases the readers. The loop runs
     * over a copy, so changes to the active list can't disturb it. The context and DeviceHandler
     * are kept.
     */
    @Override
    public void deinit() {
        stopDiscoverBluetooth();
        for (SioDevice device : new ArrayList<SioDevice>(toList(mActiveDevices)))
            disconnect(device.getDeviceAddr());
        mCallbacks = null;
        if (mBuiltInReaderManager != null) mBuiltInReaderManager.release();
        mBuiltInReaderManager = null;
    }

    /** The readers of this device model, started; the built-in scanner list follows them by index. */
    private void startBuiltInReaders(Context context) {
        // Releases the previous manager, so a repeated init doesn't leave two of them running.
        if (mBuiltInReaderManager != null) mBuiltInReaderManager.release();
        mBuiltInReaderManager = new BuiltInReaderManager(context);
        // Removes the index keys "size-1" down to "0" that the loop below puts, emptying the list
        // before it is refilled.
        for (int i = mBuiltInScanners.size() - 1; i >= 0; i--) mBuiltInScanners.remove(String.valueOf(i));
        int[] types = mBuiltInReaderManager.getTypes();
        // Example: types {7, 3} give key "0" with type 7 and key "1" with type 3, and
        // builtInIndex(3) then returns 1.
        for (int i = 0; i < types.length; i++) {
            BuiltInScannerSettings settings = new BuiltInScannerSettings();
            settings.builtin_type = types[i];
            mBuiltInScanners.put(String.valueOf(i), settings);
        }
        CallbacksSender.getInstance().onInitBuiltInFinished();
    }

    /** The reader index of a built-in type, or -1. */
    private int builtInIndex(int builtInType) {
        for (int i = 0; i < mBuiltInScanners.size(); i++)
            if (mBuiltInScanners.get(i).builtin_type == builtInType) return i;
        return -1;
    }

    /**
     * Disabling only clears the flag, so an open log stays open. Enabling opens logPath only when
     * no log is open yet.
     */
    @Override
    public void setLogging(Context context, boolean enabled, String logPath) {
        mLogging = enabled;
        if (gLogger == null) gLogger = LoggerSinglton.getInstance();
        if (enabled && !gLogger.isOpened()) gLogger.open(logPath, true);
    }

    @Override
    public void setLogger(Logger logger) {
        gLogger = logger;
    }

    @Override
    public void setShowSdmUI(boolean show) {
        mShowSdmUI = show;
    }

    /**
     * Does nothing before init, when no DeviceHandler exists.
     */
    @Override
    public void stopProcessConnection() {
        if (mDeviceHandler != null) mDeviceHandler.stopConnecting();
    }

    @Override
    public SearchableList<SioDevice> getActiveDeviceList() {
        return mActiveDevices;
    }

    @Override
    public SearchableList<SioDevice> getConnectedDeviceList() {
        return mConnectedDevices;
    }

    @Override
    public SearchableList<SioDevice> getListLastConnected() {
        return mLastConnected;
    }

    @Override
    public SearchableList<SioDevice> getKnownDeviceList() {
        return mKnownDevices;
    }

    @Override
    public ArrayList<String> getLastConnectedDeviceInCurSession() {
        return mLastConnectedInCurSession;
    }

    @Override
    public String getSN(String address) {
        // An unknown one is "" and asked of a connected device (command "SN"; its answer: onDeviceInfo).
        String sn = mSerialNumbers.get(address);
        // The send result is ignored. For a device that isn't connected nothing goes out, and ""
        // keeps being returned until an "SN" answer arrives.
        if (sn == null) sendCommand(address, "SN\r\n".getBytes());
        return sn == null ? "" : sn;
    }

    @Override
    public String getSDMVersionInfo() {
        return SDM_VERSION;
    }

    @Override
    public SearchableList<BuiltInScannerSettings> getBuiltInScannersSettingsList() {
        return mBuiltInScanners;
    }

    @Override
    public BuiltInScannerSettings getBuiltInSettings(int builtInType) {
        for (BuiltInScannerSettings settings : mBuiltInScanners)
            if (settings.builtin_type == builtInType) return settings;
        return null;
    }

    @Override
    public ScannerCommonParams getScannerCommonSettings() {
        // one object for the app's activity and service; its setting as the common settings screen stored it
        mCommonParams.bVibrateOnScan = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(CommonSettingsFragmentSDM.vibrateOnScanKey, false);
        return mCommonParams;
    }

    /**
     * The checks run in this order and the first failure is returned: with Bluetooth off and a bad
     * address the result is 3, not 5. An address that is already active gives 6 and leaves every
     * list as it was.
     */
    @Override
    public int connect(String address, String name, int type) {
        if (mContext == null) return SdmError.SDM_ERROR_NOT_INITIALIZED;
        BluetoothAdapter adapter = getBluetoothAdapter(mContext);
        if (adapter == null) return SdmError.SDM_ERROR_NO_BLUETOOTH;
        if (!adapter.isEnabled()) return SdmError.SDM_ERROR_BLUETOOTH_DISABLED;
        if (!CheckPermissionsBluetooth.hasBluetoothConnectPermissions(mContext)) return SdmError.SDM_ERROR_NO_PERMISSION;
        // checkBluetoothAddress accepts only the colon-separated form with upper-case hex letters,
        // so a lower-case address gives 5.
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) return SdmError.SDM_ERROR_BAD_ADDRESS;
        if (mActiveDevices.get(address) != null) return SdmError.SDM_ERROR_ALREADY_CONNECTED;
        // A fresh SioDevice replaces any known entry for that address. The connected list follows
        // later, when onDeviceState reports state 3, so SDM_OK means the attempt started, not that
        // the link is up.
        SioDevice device = new SioDevice(address, name, type);
        mKnownDevices.put(address, device);
        mActiveDevices.put(address, device);
        if (gLogger != null) gLogger.putt("SdmHandler.connect [%s] %s type=%d\n", address, name, type);
        mDeviceHandler.connect(adapter.getRemoteDevice(address), name, type);
        return SdmError.SDM_OK;
    }

    /**
     * Also returns 7 before init. The lists change later, when DeviceHandler reports the new state
     * through onDeviceState.
     */
    @Override
    public int disconnect(String address) {
        if (mDeviceHandler == null || !mDeviceHandler.disconnect(address)) return SdmError.SDM_ERROR_NOT_CONNECTED;
        return SdmError.SDM_OK;
    }

    /**
     * Works only on a connected device. It re-sends the device's stored constant-read flag and
     * reports setup start before it, then done or failed after it.
     */
    @Override
    public int reconfigScanner(String address) {
        SioDevice device = mConnectedDevices.get(address);
        if (device == null) return SdmError.SDM_ERROR_NOT_CONNECTED;
        CallbacksSender.getInstance().onScannerSetupStart(device.getDeviceName(), address);
        int result = sendConstReadMode(address, device.getScannerParams().rfid_constant_read);
        if (result == SdmError.SDM_OK) CallbacksSender.getInstance().onScannerSetupDone(device.getDeviceName(), address);
        else CallbacksSender.getInstance().onScannerSetupFailed(device.getDeviceName(), address);
        return result;
    }

    @Override
    public void showDeviceManager() {
        Intent intent = new Intent(mContext, DeviceManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Example: slot 2 with data "ABC" sends "WRITE 2 ABC\r\n", encoded in the platform's default
     * charset.
     */
    @Override
    public int writeUserData(String address, int slot, byte[] password, String data) {
        return sendCommand(address, String.format("WRITE %d %s\r\n", slot, data).getBytes());
    }

    /**
     * Tests the connected list, so a device that is still connecting (active only) gets 7; a
     * failed write gives 8.
     */
    @Override
    public int sendCommand(String address, byte[] command) {
        if (mConnectedDevices.get(address) == null) return SdmError.SDM_ERROR_NOT_CONNECTED;
        return mDeviceHandler.write(address, command) ? SdmError.SDM_OK : SdmError.SDM_ERROR_WRITE_FAILED;
    }

    @Override
    public int sendScanCommand(String address) {
        return sendCommand(address, "SCAN\r\n".getBytes());
    }

    /**
     * The stored flag changes only when the command went out, so a failed send leaves the settings
     * as they were.
     */
    @Override
    public int sendConstReadMode(String address, boolean enabled) {
        int result = sendCommand(address, (enabled ? "CONST ON\r\n" : "CONST OFF\r\n").getBytes());
        if (result == SdmError.SDM_OK) setConstantRead(address, enabled);
        return result;
    }

    /**
     * A non-null settings entry means builtInIndex finds the type, so the index passed to the
     * reader is at least 0.
     */
    @Override
    public int sendScanCommandBuiltIn(int builtInType) {
        if (getBuiltInSettings(builtInType) == null) return SdmError.SDM_ERROR_NOT_SUPPORTED;
        getBuildInReaderManager().startTriggerScan(builtInIndex(builtInType));
        return SdmError.SDM_OK;
    }

    /**
     * The flag is stored before the reader gets the command and is then reported with
     * onBuilInSettings; the result is OK whatever the reader does with the command.
     */
    @Override
    public int sendConstReadModeBuiltIn(int builtInType, boolean enabled) {
        BuiltInScannerSettings settings = getBuiltInSettings(builtInType);
        if (settings == null) return SdmError.SDM_ERROR_NOT_SUPPORTED;
        settings.constant_read_mode = enabled;
        getBuildInReaderManager().CModeCommand(builtInIndex(builtInType), enabled);
        CallbacksSender.getInstance().onBuilInSettings(builtInType);
        return SdmError.SDM_OK;
    }

    /**
     * Changes only the stored setting and reports it; nothing is sent to the device, whereas
     * sendConstReadMode does both.
     */
    @Override
    public void setConstantRead(String address, boolean enabled) {
        SioDevice device = mKnownDevices.get(address);
        if (device == null) return;
        device.getScannerParams().rfid_constant_read = enabled;
        CallbacksSender.getInstance().onUpdatedScannerSettings(address, device.getScannerParams());
    }

    /**
     * Sends the phone's current date and time as 14 digits, year first down to seconds, in the
     * default time zone; Locale.US keeps the digits ASCII.
     */
    @Override
    public int sendSetTime(String address) {
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return sendCommand(address, ("TIME " + now + "\r\n").getBytes());
    }

    /**
     * Returns null when the system has no Bluetooth service; connect and startDiscoverBluetooth
     * turn that into code 2.
     */
    @Override
    public BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * The list is filled by startBuiltInReaders, so this is false before init.
     */
    @Override
    public boolean isCurrentDeviceHasBuiltInScanner() {
        return mBuiltInScanners.size() > 0;
    }

    /**
     * A scan it lets through is also recorded, so asking twice about one scan can make the second
     * call see a duplicate. onScan asks it last, so scans dropped by the other filters are never
     * recorded.
     */
    @Override
    public boolean isScanFiltered(String scan) {
        return DataFilterSingleton.getInstance(mContext).isScanFiltered(scan);
    }

    @Override
    public boolean isScanFilteredByFilterTable(String scan) {
        return DataFilterSingleton.getInstance(mContext).isScanFilteredByFilterTable(scan);
    }

    @Override
    public boolean isDataFilterEngineSetToNeverPostDuplicates() {
        return DataFilterSingleton.getInstance(mContext).isNeverPostDuplicates();
    }

    /**
     * After removal, the same scan passes the duplicate checks as if it were new.
     */
    @Override
    public void removeScanFromDataFilterEngine(String scan) {
        DataFilterSingleton.getInstance(mContext).remove(scan);
    }

    /**
     * Forgets every remembered scan at once.
     */
    @Override
    public void clearDataInDataFilterEngine() {
        DataFilterSingleton.getInstance(mContext).clear();
    }

    /**
     * Connects each last-connected device that isn't active, using its stored name and type.
     * Skipping active devices avoids code 6, and each connect's result is dropped.
     */
    @Override
    public void reconnectLastConnected(boolean showUI, Context context) {
        for (SioDevice device : mLastConnected)
            if (mActiveDevices.get(device.getDeviceAddr()) == null)
                connect(device.getDeviceAddr(), device.getDeviceName(), device.getDeviceType());
    }

    /**
     * apply() writes in the background, but later reads in this process see the new values at
     * once.
     */
    @Override
    public void setSDMSettingsPassword(boolean enabled, String password) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean("sdm_settings_password_enabled", enabled)
                .putString("sdm_settings_password", password).apply();
    }

    private static ArrayList<SioDevice> toList(SearchableList<SioDevice> list) {
        // A snapshot, so the caller can loop over it while the list itself changes.
        ArrayList<SioDevice> out = new ArrayList<SioDevice>();
        for (SioDevice device : list) out.add(device);
        return out;
    }

    /** A link's new state (DeviceHandler): the lists follow it on the main thread, then the callbacks. */
    public void onDeviceState(final String address, final int state) {
        // Only addresses that connect accepted are handled. State 3 adds the device to the
        // connected and last-connected lists; 2 changes no list; 5 removes it from connected only;
        // any other state removes it from both connected and active. Example: state 4 drops the
        // device from both lists, sends onConnectionStatus(4) and, when its setting is on, the
        // out-of-range notice, then starts the search for lost last devices.
        mMainHandler.post(() -> {
            SioDevice device = mKnownDevices.get(address);
            if (device == null) return;
            // Set before anything else, so the callbacks and AutoReconnectLastDevices.missing read
            // the new state.
            device.setDeviceState(state);
            if (state == 3) {
                mConnectedDevices.put(address, device);
                mLastConnected.put(address, device);
                if (!mLastConnectedInCurSession.contains(address)) mLastConnectedInCurSession.add(address);
            } else if (state != 2) {
                mConnectedDevices.remove(address);
                if (state != 5) mActiveDevices.remove(address);
            }
            CallbacksSender.getInstance().onConnectionStatus(address, state);
            if (state == 4 && PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_alarm_out_of_range", false))
                CallbacksSender.getInstance().notifyOnChannel("SDM_Channel_out_of_range", address, "Device out of range", device.getDeviceName());
            // Because the state is already stored, missing() counts this device as lost or failed.
            if (state == 1 || state == 4) mAutoReconnectLastDevices.searchLastDevices();
            // Devices whose name ScannerHandler.isDeviceDB9 accepts start the DEX audit as soon as
            // they connect.
            if (state == 3 && ScannerHandler.isDeviceDB9(device.getDeviceName())) startDexAudit(address);
            // mDex is always set together with mDexAddress in startDexAudit; mDexAddress keeps its
            // value after the stop.
            if (state != 3 && address.equals(mDexAddress)) mDex.stopDEXDownloadTask();
        });
    }

    /** A DB9 adapter's vending machine gives its DEX audit; the results go to onDexDataResult. */
    private void startDexAudit(String address) {
        // Set before the audit starts, so the device's bytes go to the audit from its first
        // answer.
        mDexAddress = address;
        // The audit writes through DeviceHandler directly, without sendCommand's connected-list
        // test.
        mDex = DEXDB9AuditDownloadHandler.getInstance(address, null,
                (addr, status, message, data) -> CallbacksSender.getInstance().onDexDataResult(addr, status, message, data),
                (addr, data) -> mDeviceHandler.write(addr, data));
        mDex.startGetDex();
    }

    /** Bytes from a device: true when the DEX audit took them. */
    public boolean onDeviceBytes(String address, byte[] data) {
        // Returning false leaves the bytes of any other device to the caller.
        if (!address.equals(mDexAddress)) return false;
        mDex.onDataReceived(data);
        return true;
    }

    /**
     * A scan cut out of a device's bytes: clipped (scan modification settings), then the facility
     * filter or the data filter drops it or it goes to the callbacks, with the sound on scan and,
     * when set, the device's name before it.
     */
    public void onScan(String address, String line) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
        String scan = line;
        if (p.getBoolean("pref_clip_scan_data_btn", false)) {
            // Example with start 2 and end 3: "0012345678" gives start 2 and end max(2, 10-3) = 7,
            // so "12345". With start 2 and end 5, "1234" gives end max(2, -1) = 2, so "". Leading
            // zeros then go: "00123" becomes "123", and an all-zero scan becomes "".
            int start = Math.min(p.getInt("filter_clip_at_start_sdm", 0), scan.length());
            scan = scan.substring(start, Math.max(start, scan.length() - p.getInt("filter_clip_at_end_sdm", 0)));
            if (p.getBoolean("do_not_post_leading_0_sdm", false)) scan = scan.replaceFirst("^0+", "");
        }
        // The facility filter reads the unclipped line. Order matters here: isScanFiltered records
        // what it lets through, so it runs last and only for scans the other filters kept.
        if (isFacilityFiltered(p, line) || isScanFilteredByFilterTable(scan) || isScanFiltered(scan)) {
            if (gLogger != null) gLogger.putt("SdmHandler.onScan [%s] filtered: %s\n", address, scan);
            CallbacksSender.getInstance().onScanFiltered(address, scan);
            return;
        }
        if (p.getBoolean("pref_sound_on_scan", false)) {
            Uri sound = Uri.parse(p.getString("pref_sound_file_on_scan_sdm", ""));
            // Playback is posted to the main thread. A player that can't be created is skipped,
            // and each one releases itself when it finishes.
            mMainHandler.post(() -> {
                MediaPlayer player = MediaPlayer.create(mContext, sound);
                if (player == null) return;
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            });
        }
        // Added after filtering, so the filters see the bare scan: a device named "Reader" turns
        // "12345" into "Reader,12345". This assumes the address is known.
        if (p.getBoolean("pref_post_connection_name", false)) scan = mKnownDevices.get(address).getDeviceName() + "," + scan;
        // The reported length is that of the final text, prefix included.
        CallbacksSender.getInstance().onReceiveString(address, scan, scan.length(), 0, null);
    }

    /** A device's answer line "SN <text>" or "FW <text>": true when it was one (the serial is kept for getSN). */
    public boolean onDeviceInfo(String address, String line) {
        // The prefix needs its space: "SN ABC12" stores "ABC12", while a bare "SN" or "SNX" is not
        // an answer and returns false.
        if (line.startsWith("SN ")) {
            mSerialNumbers.put(address, line.substring(3));
            CallbacksSender.getInstance().ResponseSN(address, line.substring(3));
        } else if (line.startsWith("FW ")) {
            CallbacksSender.getInstance().ResponseFW(address, line.substring(3));
        } else return false;
        return true;
    }

    /**
     * Facility filter: a card's PAC line ("26-bit,<hex>") decoded as H10301 is dropped unless its
     * facility code and its card number (the match batch value) are the ones set; an empty value
     * matches any. A scan that decodes as no H10301 card is not filtered here.
     */
    private static boolean isFacilityFiltered(SharedPreferences p, String line) {
        // The whole line must be "26-bit," followed only by hex digits; any other scan skips this
        // filter.
        if (!p.getBoolean("filter_fac_enable_sdm", false) || !line.matches("26-bit,\\p{XDigit}+")) return false;
        TagICLASSH10301 card = new TagICLASSH10301(null);
        // substring(7) drops "26-bit,". Setting bit 26 puts a marker above the 26 card bits, so
        // the array keeps its leading zero bytes: "26-bit,1" gives 0x4000001, bytes 04 00 00 01.
        card.parseTagDataInfoBlocks(new BigInteger(line.substring(7), 16).setBit(26).toByteArray());
        String facility = p.getString("filter_fac_value_sdm", ""), batch = p.getString("filter_match_batch_value_sdm", "");
        // Example with facility "12" and an empty batch value: a card of facility 12 passes and
        // one of facility 13 is dropped. A card whose facility decodes below 0 always passes.
        return card.getFacilityCode() >= 0 && (!facility.isEmpty() && !facility.equals(String.valueOf(card.getFacilityCode()))
                || !batch.isEmpty() && !batch.equals(String.valueOf(card.getCardNumber())));
    }

    @Override
    public int checkRegistrationCode(String code) {
        // Licence check: no key is accepted here, so the answer is always "not registered".
        return 0;
    }
}
