/*
 * Lists the beep choices, each with a byte code and a display label that toString returns.
 * NoChange is declared first with code 255, and the rest run 0 to 25 in order, so for them the
 * code is ordinal() minus one; ShortHigh1, for example, has ordinal 1 and code 0.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIBeepCodeType {
    NoChange(255, "No Change"),
    ShortHigh1(0, "Short High 1"),
    ShortHigh2(1, "Short High 2"),
    ShortHigh3(2, "Short High 3"),
    ShortHigh4(3, "Short High 4"),
    ShortHigh5(4, "Short High 5"),
    ShortLow1(5, "Short Low 1"),
    ShortLow2(6, "Short Low 2"),
    ShortLow3(7, "Short Low 3"),
    ShortLow4(8, "Short Low 4"),
    ShortLow5(9, "Short Low 5"),
    LongHigh1(10, "Long High 1"),
    LongHigh2(11, "Long High 2"),
    LongHigh3(12, "Long High 3"),
    LongHigh4(13, "Long High 4"),
    LongHigh5(14, "Long High 5"),
    LongLow1(15, "Long Low 1"),
    LongLow2(16, "Long Low 2"),
    LongLow3(17, "Long Low 3"),
    LongLow4(18, "Long Low 4"),
    LongLow5(19, "Long Low 5"),
    FastWarble(20, "Fast Warble"),
    ShowWarble(21, "Slow Warble"),
    Mix1(22, "Mix1"),
    Mix2(23, "Mix2"),
    Mix3(24, "Mix3"),
    Mix4(25, "Mix4");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private SSIBeepCodeType(int code, String label) {
        // The narrowing cast wraps any value above 127, so NoChange's 255 is stored as byte -1,
        // and it reads back as 255 only when masked with 0xFF.
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
