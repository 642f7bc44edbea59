package com.garrobex.serialdevicemanager.devicemanager;

public interface iOurCallback {
    void MgapPushVariable(String variableValue, String type, String subType);
}
