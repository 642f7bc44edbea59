package com.dordavo.octane;

/** Result of a QT set. */
public enum QtSetConfigResultStatus {
}
