// The device manager: scanners known, active and connected, their commands and scans, the data
// filter. Parts not written yet throw UnsupportedOperationException("scaffold").
package com.garrobex.serialdevicemanager.devicemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.builtinreaders.BuiltInReaderManager;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.util.ArrayList;

public class SdmHandler implements iSdmHandler, iSdmHandlerDiscoverBluetooth {
    public static Logger gLogger;
    public static final String SDM_VERSION = "1.0";
    private Context mContext;
    private iSdmCallbacks mCallbacks;
    private String mFolder;
    private boolean mLogging;
    private boolean mShowSdmUI;
    private final SearchableList<SioDevice> mKnownDevices = new SearchableList<SioDevice>();
    private final SearchableList<SioDevice> mActiveDevices = new SearchableList<SioDevice>();
    private final SearchableList<SioDevice> mConnectedDevices = new SearchableList<SioDevice>();
    private final SearchableList<SioDevice> mLastConnected = new SearchableList<SioDevice>();
    private final ArrayList<String> mLastConnectedInCurSession = new ArrayList<String>();
    private final SearchableList<BuiltInScannerSettings> mBuiltInScanners = new SearchableList<BuiltInScannerSettings>();
    private final ScannerCommonParams mCommonParams = new ScannerCommonParams();
    public DevDbEncrypt mDevDbEncrypt;
    public AutoReconnectLastDevices mAutoReconnectLastDevices;

    public DeviceHandler getDeviceHandler() {
        throw new UnsupportedOperationException("scaffold");
    }

    public CollectScanData getCollectScanData() {
        throw new UnsupportedOperationException("scaffold");
    }

    public BuiltInReaderManager getBuildInReaderManager() {
        throw new UnsupportedOperationException("scaffold");
    }

    public ScannerParams getScannerSettings(String address) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setScannerSettings(String address, ScannerParams params) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public boolean isScanningBluetooth() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void stopDiscoverBluetooth() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int startDiscoverBluetooth(Context context, iSdmCallbackDiscoverBluetooth callback) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int init(Context context, iSdmCallbacks callbacks, String folder) {
        mContext = context;
        mCallbacks = callbacks;
        mFolder = folder;
        if (gLogger == null) gLogger = LoggerSinglton.getInstance();
        if (mLogging) gLogger.putt("SdmHandler.init: %s\n", folder);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.garrobex.serialdevicemanager.MESSAGE_INIT_IS_FINISHED"));
        return 0;
    }

    @Override
    public void deinit() {
        mCallbacks = null;
    }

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

    @Override
    public void stopProcessConnection() {
        throw new UnsupportedOperationException("scaffold");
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
        throw new UnsupportedOperationException("scaffold");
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
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public ScannerCommonParams getScannerCommonSettings() {
        return mCommonParams;
    }

    @Override
    public int connect(String address, String name, int type) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int disconnect(String address) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int reconfigScanner(String address) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void showDeviceManager() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int writeUserData(String address, int slot, byte[] password, String data) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int sendCommand(String address, byte[] command) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int sendScanCommand(String address) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int sendConstReadMode(String address, boolean enabled) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int sendScanCommandBuiltIn(int builtInType) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int sendConstReadModeBuiltIn(int builtInType, boolean enabled) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void setConstantRead(String address, boolean enabled) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int sendSetTime(String address) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    @Override
    public boolean isCurrentDeviceHasBuiltInScanner() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public boolean isScanFiltered(String scan) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public boolean isScanFilteredByFilterTable(String scan) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public boolean isDataFilterEngineSetToNeverPostDuplicates() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void removeScanFromDataFilterEngine(String scan) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void clearDataInDataFilterEngine() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void reconnectLastConnected(boolean showUI, Context context) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void setSDMSettingsPassword(boolean enabled, String password) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public int checkRegistrationCode(String code) {
        // Licence check: no key is accepted here, so the answer is always "not registered".
        return 0;
    }
}
