package com.dordavo.octane;

/** Result of a read. */
public enum ReadResultStatus {
}
