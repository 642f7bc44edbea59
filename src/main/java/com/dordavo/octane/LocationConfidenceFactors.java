package com.dordavo.octane;

/** Confidence metrics of a location report. */
public class LocationConfidenceFactors {
}
