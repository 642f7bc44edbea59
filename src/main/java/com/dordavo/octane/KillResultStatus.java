package com.dordavo.octane;

/** Result of a kill. */
public enum KillResultStatus {
}
