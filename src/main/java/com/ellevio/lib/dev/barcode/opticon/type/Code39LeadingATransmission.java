/*
 * Whether a leading A is transmitted for It.Pharm, kept as command bytes and a toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Code39LeadingATransmission {
    /**
     * DA is ordinal 0 and DB ordinal 1, matching code order.
     */
    NotTransmitLeadingAForItPharm("DA".getBytes(), "Not transmit leading A for It.Pharm"),
    TransmitLeadingAForItPharm("DB".getBytes(), "Transmit leading A for It.Pharm");

    private byte[] commandBytes;
    private String description;

    private Code39LeadingATransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
