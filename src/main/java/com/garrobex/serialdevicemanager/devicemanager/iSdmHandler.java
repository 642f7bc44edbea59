package com.garrobex.serialdevicemanager.devicemanager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.garrobex.loggerlib.Logger;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.util.ArrayList;

public interface iSdmHandler {
    int init(Context context, iSdmCallbacks callbacks, String folder);

    void deinit();

    void setLogging(Context context, boolean enabled, String logPath);

    void setLogger(Logger logger);

    void setShowSdmUI(boolean show);

    void stopProcessConnection();

    SearchableList<SioDevice> getActiveDeviceList();

    SearchableList<SioDevice> getConnectedDeviceList();

    SearchableList<SioDevice> getListLastConnected();

    SearchableList<SioDevice> getKnownDeviceList();

    ArrayList<String> getLastConnectedDeviceInCurSession();

    String getSN(String address);

    String getSDMVersionInfo();

    SearchableList<BuiltInScannerSettings> getBuiltInScannersSettingsList();

    BuiltInScannerSettings getBuiltInSettings(int builtInType);

    ScannerCommonParams getScannerCommonSettings();

    int connect(String address, String name, int type);

    int disconnect(String address);

    int reconfigScanner(String address);

    void showDeviceManager();

    int writeUserData(String address, int slot, byte[] password, String data);

    int sendCommand(String address, byte[] command);

    int sendScanCommand(String address);

    int sendConstReadMode(String address, boolean enabled);

    int sendScanCommandBuiltIn(int builtInType);

    int sendConstReadModeBuiltIn(int builtInType, boolean enabled);

    void setConstantRead(String address, boolean enabled);

    int sendSetTime(String address);

    BluetoothAdapter getBluetoothAdapter(Context context);

    boolean isCurrentDeviceHasBuiltInScanner();

    boolean isScanFiltered(String scan);

    boolean isScanFilteredByFilterTable(String scan);

    boolean isDataFilterEngineSetToNeverPostDuplicates();

    void removeScanFromDataFilterEngine(String scan);

    void clearDataInDataFilterEngine();

    void reconnectLastConnected(boolean showUI, Context context);

    void setSDMSettingsPassword(boolean enabled, String password);

    int checkRegistrationCode(String code);
}
