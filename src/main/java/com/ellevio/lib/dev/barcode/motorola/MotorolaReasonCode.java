/*
 * Names reason codes, each kept as a single byte narrowed from the int given in its constant.
 */
package com.ellevio.lib.dev.barcode.motorola;

public enum MotorolaReasonCode {

    RESEND(1),
    BAD_CONTEXT(2),
    DENIED(6),
    CANCEL(10);

    //== Fields
    private byte code;

    //== Ctors
    private MotorolaReasonCode(int code) {
        this.code = (byte) code;
    }
}
