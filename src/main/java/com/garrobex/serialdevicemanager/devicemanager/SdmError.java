/*
 * Result codes of the device manager's calls, and getErrorString, which turns any code into a
 * message such as the one startDiscoverBluetooth passes to onErrorBluetoothDiscover.
 */
package com.garrobex.serialdevicemanager.devicemanager;

/** The device manager's result codes: 0 is success, every other value an error. */
public class SdmError {
    public static final int SDM_OK = 0;
    public static final int SDM_ERROR_NOT_INITIALIZED = 1;
    public static final int SDM_ERROR_NO_BLUETOOTH = 2;
    public static final int SDM_ERROR_BLUETOOTH_DISABLED = 3;
    public static final int SDM_ERROR_NO_PERMISSION = 4;
    public static final int SDM_ERROR_BAD_ADDRESS = 5;
    public static final int SDM_ERROR_ALREADY_CONNECTED = 6;
    public static final int SDM_ERROR_NOT_CONNECTED = 7;
    public static final int SDM_ERROR_WRITE_FAILED = 8;
    public static final int SDM_ERROR_DISCOVERY_FAILED = 9;
    public static final int SDM_ERROR_NOT_SUPPORTED = 10;

    /**
     * Indexed by code, so each text sits at its constant's value; a new code needs its text at the
     * matching index.
     */
    private static final String[] TEXT = {
            "OK",
            "Device manager not initialised",
            "Bluetooth not supported",
            "Bluetooth disabled",
            "Bluetooth permission not granted",
            "Bad device address",
            "Device already connected",
            "Device not connected",
            "Write to device failed",
            "Bluetooth discovery failed",
            "Not supported",
    };

    /**
     * getErrorString(7) gives "Device not connected", while 11 gives "Unknown error 11" and -1
     * gives "Unknown error -1".
     */
    public static String getErrorString(int error) {
        return error >= 0 && error < TEXT.length ? TEXT[error] : "Unknown error " + error;
    }
}
