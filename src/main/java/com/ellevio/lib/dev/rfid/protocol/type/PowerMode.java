/*
 * Power modes with integer values 0 and 1, matching their ordinals.
 */
package com.ellevio.lib.dev.rfid.protocol.type;

public enum PowerMode {
    Normal(0),
    StanBy(1);

    private final int value;

    PowerMode(int value) {
        this.value = value;
    }
}
