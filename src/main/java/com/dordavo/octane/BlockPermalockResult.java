package com.dordavo.octane;

/** Result of a block permalock. */
public enum BlockPermalockResult {
}
