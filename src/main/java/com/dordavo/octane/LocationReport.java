package com.dordavo.octane;

/// <summary>
/// A location report for a single tag.
/// </summary>
public class LocationReport {


    private TagData tag;

    /**
     * Gets the tag read for this Location reading
     */
    public TagData getTag() {
        return tag;
    }

    protected void setTag(TagData value) {
        tag = value;
    }

    private int primaryIndex;

    /**
     * Gets the primary index of the location
     */
    public int getPrimaryIndex() {
        return primaryIndex;
    }

    protected void setPrimaryIndex(int value) {
        primaryIndex = value;
    }

    private int secondaryIndex;

    /**
     * Gets the secondary index of the location
     */
    public int getSecondaryIndex() {
        return secondaryIndex;
    }

    protected void setSecondaryIndex(int value) {
        secondaryIndex = value;
    }

    private DordavoTimestamp timestamp;

    /**
     * Gets the timestamp of the report
     */
    public DordavoTimestamp getTimestamp() {
        return timestamp;
    }

    protected void setTimestamp(DordavoTimestamp value) {
        timestamp = value;
    }


    /**
     * The confidence factors are always created here, so their getter never returns null after
     * construction. Every other field stays unset until its setter is called.
     */
    LocationReport() {
        this.confidenceFactors = new LocationConfidenceFactors();
    }

    /**
     * The confidence metrics associated with the report
     */
    public LocationConfidenceFactors getConfidenceFactors() {
        return confidenceFactors;
    }

    private LocationConfidenceFactors confidenceFactors;

    protected void setReportType(LocationReportType value) {
        reportType = value;
    }

    /**
     * reportType has a setter but no getter.
     */
    private LocationReportType reportType;

}
