/*
 * Industrial 2of5 space check toggle, each constant with command bytes and a toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum SCode2of5SpaceCheck {
    /**
     * GK and GJ continue the G-prefixed codes used by SCode2of5Conversion.
     */
    DisableSpaceCheckForIndustrial2of5("GK".getBytes(), "Disable space check for Industrial 2of5"),
    EnableSpaceCheckForIndustrial2of5("GJ".getBytes(), "Enable space check for Industrial 2of5");

    private byte[] commandBytes;
    private String description;

    private SCode2of5SpaceCheck(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
