// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Confidence metrics of a location report. */
public class LocationConfidenceFactors {
}
