// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.devicemanager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.garrobex.loggerlib.Logger;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.builtinreaders.BuiltInReaderManager;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.util.ArrayList;

public class SdmHandler implements iSdmHandler, iSdmHandlerDiscoverBluetooth {
    public static Logger gLogger;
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
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void deinit() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void setLogging(Context context, boolean enabled, String logPath) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void setLogger(Logger logger) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void setShowSdmUI(boolean show) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void stopProcessConnection() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public SearchableList<SioDevice> getActiveDeviceList() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public SearchableList<SioDevice> getConnectedDeviceList() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public SearchableList<SioDevice> getListLastConnected() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public SearchableList<SioDevice> getKnownDeviceList() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public ArrayList<String> getLastConnectedDeviceInCurSession() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public String getSN(String address) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public String getSDMVersionInfo() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public SearchableList<BuiltInScannerSettings> getBuiltInScannersSettingsList() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public BuiltInScannerSettings getBuiltInSettings(int builtInType) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public ScannerCommonParams getScannerCommonSettings() {
        throw new UnsupportedOperationException("scaffold");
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
        throw new UnsupportedOperationException("scaffold");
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
        throw new UnsupportedOperationException("scaffold");
    }
}
