package com.dordavo.octane;

/** Kind of a location report. */
public enum LocationReportType {
}
