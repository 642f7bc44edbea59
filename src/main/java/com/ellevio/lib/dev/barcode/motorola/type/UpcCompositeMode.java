/*
 * Lists the UPC composite modes, with byte codes 0 to 2 in the order declared, each with a display
 * label that toString returns instead of the constant name.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum UpcCompositeMode {
    UpcNeverLinked(0, "UPC Never Linked"),
    UpcAlwaysLinked(1, "UPC Always Linked"),
    AutodiscriminateUpcComposites(2, "Autodiscriminate UPC Composites");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private UpcCompositeMode(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
