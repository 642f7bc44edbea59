/*
 * Lists UPC/EAN security levels with byte codes 0 to 3, each equal to its ordinal().
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum UpcEanSecurityLevel {
    Level0(0, "UPC/EAN Security Level 1"),
    Level1(1, "UPC/EAN Security Level 2"),
    Level2(2, "UPC/EAN Security Level 3"),
    Level3(3, "UPC/EAN Security Level 4");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private UpcEanSecurityLevel(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    /**
     * Returns the label text rather than the constant name, so callers see the label string, not
     * Level0.
     */
    @Override
    public String toString() {
        return label;
    }
}
