package com.garrobex.serialdevicemanager.devicemanager;

public interface iSdmCallbacks {
    void onReceiveData(String address, int dataFormat, int dataType, int byteCount, int strDataLength, Object data);

    void onConnectionStatus(String deviceId, int status);

    void onDexDataResult(String deviceId, DexStatus status, String message, byte[] dexData);
}
