// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** QT data profile of a tag. */
public enum QtDataProfile {
}
