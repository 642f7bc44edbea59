// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** QT access range of a tag. */
public enum QtAccessRange {
}
