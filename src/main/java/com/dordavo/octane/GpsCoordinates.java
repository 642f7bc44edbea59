package com.dordavo.octane;

/** GPS position reported with a tag. */
public class GpsCoordinates {
}
