/*
 * Telepen output as numeric or ASCII mode, each pairing command bytes with the label toString
 * returns.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum TelepenConversionOutputMode {
    /**
     * D2 and D3 follow declaration order.
     */
    NumericMode("D2".getBytes(), "Numeric mode"),
    ASCIIMode("D3".getBytes(), "ASCII mode");

    private byte[] commandBytes;
    private String description;

    private TelepenConversionOutputMode(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
