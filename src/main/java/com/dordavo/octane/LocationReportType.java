// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Kind of a location report. */
public enum LocationReportType {
}
