package com.dordavo.octane;

/** Result of a margin read. */
public enum MarginReadResult {
}
