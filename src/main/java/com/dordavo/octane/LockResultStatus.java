package com.dordavo.octane;

/** Result of a lock. */
public enum LockResultStatus {
}
