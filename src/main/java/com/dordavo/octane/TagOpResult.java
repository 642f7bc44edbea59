// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Base of the results of tag operations. */
public abstract class TagOpResult {
}
