/*
 * Four case settings, each pairing a fixed command byte string with display text.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum CaseConversion {
    NoCaseConversion("YZ".getBytes(), "No case conversion"),
    ConvertToUpperCase("YW".getBytes(), "Convert to upper case"),
    ConvertToLowerCase("YX".getBytes(), "Convert to lower case"),
    ExchangeCase("YY".getBytes(), "Exchange case");

    private byte[] commandBytes;
    private String description;

    private CaseConversion(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    /**
     * String concatenation yields "Exchange case", not ExchangeCase; valueOf still expects the
     * constant name.
     */
    public String toString() {
        return description;
    }
}
