// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.scanners;

import com.garrobex.loggerlib.Logger;

public class ScannerHandler {
    public static Logger gLogger;

    public static boolean isDeviceSNF(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static boolean isDeviceSUH(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static boolean isDeviceRS3(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static boolean isDeviceRS4(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static boolean isDeviceDB9(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static boolean isDeviceEUA(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static boolean isDeviceScanfobUHF(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static boolean isDeviceScanfob2Di(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static boolean isDeviceScanfobHF(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static boolean isDeviceScanfob(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static boolean isDeviceRestock(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static boolean isDeviceU1862(String name) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void attach(ByteArrayBuffer data) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void attach_with_characteristic(ByteArrayBuffer data) {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean parse() {
        throw new UnsupportedOperationException("scaffold");
    }

    public ByteArrayBuffer getDataArray() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getDeviceAddr() {
        throw new UnsupportedOperationException("scaffold");
    }
}
