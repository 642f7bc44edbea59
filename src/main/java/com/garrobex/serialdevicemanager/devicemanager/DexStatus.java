/*
 * Status values of a DEX audit download, from start through data exchange to its end.
 */
package com.garrobex.serialdevicemanager.devicemanager;

public enum DexStatus {
    DOWNLOAD_STARTED,
    DOWNLOADING,
    SENT_DATA_CMD,
    RECEIVED_DATA_RESPONSE,
    DOWNLOADED,
    ERROR,
    STOPPED
}
