/*
 * Eight mask actions whose three-bit values 0b000 to 0b111 run in declaration order, so each value
 * equals its ordinal.
 */
package com.ellevio.lib.dev.rfid.type;

public enum MaskActionType {
    Assert_Deassert(0b000),
    Assert_DoNothing(0b001),
    DoNothing_Deassert(0b010),
    Negate_DoNothing(0b011),
    Deassert_Assert(0b100),
    Deassert_DoNothing(0b101),
    DoNothing_Assert(0b110),
    DoNothing_Negate(0b111);

    private final int value;

    private MaskActionType(int value) {
        this.value = value;
    }
}
