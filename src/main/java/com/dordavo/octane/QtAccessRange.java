package com.dordavo.octane;

/** QT access range of a tag. */
public enum QtAccessRange {
}
