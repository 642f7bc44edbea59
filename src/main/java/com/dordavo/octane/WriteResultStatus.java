package com.dordavo.octane;

/** Result of a write. */
public enum WriteResultStatus {
}
