// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Base of the tag operations of a sequence. */
public abstract class TagOp {
}
