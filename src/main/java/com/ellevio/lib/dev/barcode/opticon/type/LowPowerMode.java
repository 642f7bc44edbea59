/*
 * Low power off, sleep or power-off setting, each with command bytes and a toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum LowPowerMode {
    /**
     * XSC has a different prefix from the EB-prefixed codes of the other two.
     */
    DisableLowPowerMode("XSC".getBytes(), "Disable low power mode"),
    EnableSleepMode("EB8".getBytes(), "Enable sleep mode"),
    EnablePowerOffMode("EB9".getBytes(), "Enable power off mode");

    private byte[] commandBytes;
    private String description;

    private LowPowerMode(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
