// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Reading of the tilt sensor. */
public class TiltSensorValue {
}
