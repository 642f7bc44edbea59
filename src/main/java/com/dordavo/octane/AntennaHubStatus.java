package com.dordavo.octane;

/** Status of one antenna hub. */
public class AntennaHubStatus {
}
