package com.dordavo.octane;

/** Base of the results of tag operations. */
public abstract class TagOpResult {
}
