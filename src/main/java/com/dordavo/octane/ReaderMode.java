package com.dordavo.octane;

/** RF mode of a reader. */
public enum ReaderMode {
}
