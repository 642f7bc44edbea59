package com.dordavo.octane;

/** Kind of a direction report. */
public enum DirectionReportType {
}
