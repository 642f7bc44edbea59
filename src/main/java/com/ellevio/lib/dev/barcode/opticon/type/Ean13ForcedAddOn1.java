/*
 * Forced add-on on or off for EAN-13 codes starting 378, 379 or 529, as command bytes with a
 * toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Ean13ForcedAddOn1 {
    /**
     * valueOf needs these long constant names; description text is not accepted.
     */
    EnableEANForcedAddOnWhenEan13StartsWith378_379_529("-G".getBytes(), "Enable EAN forced add-on when EAN13 starts with 378/ 379 / 529"),
    DisableEANForcedAddOnWhenEan13StartsWith379_379_529("-H".getBytes(), "Disable EAN forced add-on when EAN13 starts with 378/ 379 / 529");

    private byte[] commandBytes;
    private String description;

    private Ean13ForcedAddOn1(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
