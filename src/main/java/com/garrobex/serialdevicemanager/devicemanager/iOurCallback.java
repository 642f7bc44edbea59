// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.devicemanager;

public interface iOurCallback {
    void MgapPushVariable(String variableValue, String type, String subType);
}
