// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Status of one antenna. */
public class AntennaStatus {
}
