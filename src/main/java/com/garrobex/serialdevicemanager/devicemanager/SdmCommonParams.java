/*
 * Device-manager-wide options; init sets the trigger keys flag to true.
 */
package com.garrobex.serialdevicemanager.devicemanager;

public class SdmCommonParams {
    public boolean bEnableTriggersOption;
}
