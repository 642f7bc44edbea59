package com.dordavo.octane;

/** QT data profile of a tag. */
public enum QtDataProfile {
}
