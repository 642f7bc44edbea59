// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Result of a kill. */
public enum KillResultStatus {
}
