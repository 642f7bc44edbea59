/*
 * Forced add-on toggle for EAN-13 codes starting with 434, 439, 414, 419, 977 or 978; each
 * constant holds command bytes and a toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Ean13ForcedAddOn2 {
    /**
     * Codes -C and -D pair with -G and -H in Ean13ForcedAddOn1.
     */
    EnableEANForcedAddOnWhenEan13StartsWith434_439_414_419_977_978("-C".getBytes(), "Enable EAN forced add-on when EAN13 starts with 434 / 439 / 414 / 419 / 977 / 978"),
    DisableEANForcedAddOnWhenEan13StartsWith434_439_414_419_977_978("-D".getBytes(), "Disable EAN forced add-on when EAN13 starts with 434 / 439 / 414 / 419 / 977 / 978");

    private byte[] commandBytes;
    private String description;

    private Ean13ForcedAddOn2(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
