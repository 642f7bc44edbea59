package com.dordavo.octane;

/** Selects the tags a tag operation sequence acts on. */
public class TargetTag {
}
