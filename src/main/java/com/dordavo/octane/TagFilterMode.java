package com.dordavo.octane;

/**
 * Identifies the various modes for applying Tag filters to incomming EPC
 * inventory rounds.
 */
public enum TagFilterMode {
    /**
     * No tag filtering will be performed. This is equivalent to disabling the
     * tag filters.
     */
    None(0),

    /**
     * Only tag filter 1 will be applied to incoming tags.
     */
    OnlyFilter1(1),

    /**
     * Only tag filter 2 will be applied to incoming tags.
     */
    OnlyFilter2(2),

    /**
     * Both tag filter 1 and tag filter 2 will be applied to incoming tags.  In this
     * case, only tags that pass both filters should be reported.
     */
    Filter1AndFilter2(3),

    /**
     * Either tag filter 1 or tag filter 2 will be applied to incoming tags.  In this
     * case, tags that pass either filters should be reported.
     */
    Filter1OrFilter2(4);

    /**
     * Numeric code for each mode, 0 to 4; None is 0 and the combined modes are 3 and 4.
     */
    private final int value;

    /**
     * Enum constructors are implicitly private; each constant passes its fixed code.
     */
    TagFilterMode(int value) {
        this.value = value;
    }
}
