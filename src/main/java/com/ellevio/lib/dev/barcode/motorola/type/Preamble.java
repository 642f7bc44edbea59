/*
 * Lists the preamble choices, with byte codes 0 to 2 in the order declared, each with a display
 * label that toString returns in place of the constant name.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum Preamble {
    NoPreamble(0, "No Preamble"),
    SystemCharacter(1, "System Character"),
    SystemCharacterCountryCode(2, "System Character & Country Code");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private Preamble(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
