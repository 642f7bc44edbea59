// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** GPS position reported with a tag. */
public class GpsCoordinates {
}
