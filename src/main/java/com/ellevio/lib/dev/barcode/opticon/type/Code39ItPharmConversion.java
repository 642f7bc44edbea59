/*
 * Code 39 It.Pharm conversion choices, each pairing command bytes with the label toString returns.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Code39ItPharmConversion {
    /**
     * Shares code D5 with Code39FullASCIIConversion.NormalCode39, so both constants carry
     * identical bytes.
     */
    NormalCode39("D5".getBytes(), "Normal Code 39"),
    ItPharmOnly("D6".getBytes(), "It. Pharm only"),
    ItPharmIfPossible("D7".getBytes(), "It.Pharm if possible");

    private byte[] commandBytes;
    private String description;

    private Code39ItPharmConversion(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
