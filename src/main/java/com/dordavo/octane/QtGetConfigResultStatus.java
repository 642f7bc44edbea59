package com.dordavo.octane;

/** Result of a QT get. */
public enum QtGetConfigResultStatus {
}
