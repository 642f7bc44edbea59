/*
 * UK space insertion toggle; each constant stores command bytes and the description toString
 * yields.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum UKSpaceInsertion {
    /**
     * Disable uses DO and enable DN, so ordinal order is the reverse of code order.
     */
    DisableSpaceInsertion("DO".getBytes(), "Disable space insertion"),
    EnableSpaceInsertion("DN".getBytes(), "Enable space insertion");

    private byte[] commandBytes;
    private String description;

    private UKSpaceInsertion(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
