package com.dordavo.octane;

/** Status of one antenna. */
public class AntennaStatus {
}
