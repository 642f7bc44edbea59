// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.devicemanager;

public class BuiltInScannerSettings {
    public int builtin_type;
    public boolean constant_read_mode;
}
