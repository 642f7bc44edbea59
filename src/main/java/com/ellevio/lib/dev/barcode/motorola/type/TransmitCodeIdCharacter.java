/*
 * Lists the code ID character transmission choices, with byte codes 0 to 2, each with a display
 * label that toString returns in place of the constant name.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum TransmitCodeIdCharacter {
    None (0, "None"),
    AimCodeIdCharacter(1, "Aim Code ID Character"),
    SymbolCodeIdCharacter(2, "Symbol Code ID Character");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private TransmitCodeIdCharacter(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
