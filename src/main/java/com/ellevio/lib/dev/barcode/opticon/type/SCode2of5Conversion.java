/*
 * Whether S-Code is transmitted as Interleaved 2of5, held as command bytes with the toString
 * label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum SCode2of5Conversion {
    /**
     * GH is ordinal 0 though GG comes first alphabetically.
     */
    NotTransmitSCodeAsInterleaved2of5("GH".getBytes(), "Not transmit S-Code as Interleaved 2of5"),
    TransmitSCodeAsInterleaved2of5("GG".getBytes(), "Transmit S-Code as Interleaved 2of5");

    private byte[] commandBytes;
    private String description;

    private SCode2of5Conversion(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
