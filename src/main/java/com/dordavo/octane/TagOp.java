package com.dordavo.octane;

/** Base of the tag operations of a sequence. */
public abstract class TagOp {
}
