// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Tag population state in a direction report. */
public enum DirectionTagPopulationStatus {
}
