package com.dordavo.octane;

/** Tag population state in a direction report. */
public enum DirectionTagPopulationStatus {
}
