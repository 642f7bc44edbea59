/*
 * Mask targets S0 to SL with values 0 to 4, equal to ordinals.
 */
package com.ellevio.lib.dev.rfid.type;

public enum MaskTargetType {

    S0(0),
    S1(1),
    S2(2),
    S3(3),
    SL(4);

    private final int value;

    private MaskTargetType(int value) {
        this.value = value;
    }
}
