// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** RF mode of a reader. */
public enum ReaderMode {
}
