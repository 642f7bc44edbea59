// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Selects the tags a tag operation sequence acts on. */
public class TargetTag {
}
