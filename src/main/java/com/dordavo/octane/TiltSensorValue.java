package com.dordavo.octane;

/** Reading of the tilt sensor. */
public class TiltSensorValue {
}
