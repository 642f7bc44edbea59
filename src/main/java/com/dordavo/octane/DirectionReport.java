package com.dordavo.octane;

/// <summary>
/// A direction report of a tag.
/// </summary>
public class DirectionReport {

    private TagData tag = null;

    /// <summary>
    /// Gets the tag data for the tag.
    /// </summary>
    public TagData getTag() {
        return tag;
    }

    private DordavoTimestamp firstSeenTime = null;

    /// <summary>
    /// Gets the first seen time of the tag.
    /// </summary>
    public DordavoTimestamp getFirstSeenTime() {
        return firstSeenTime;
    }

    private DordavoTimestamp lastReadTime = null;

    /// <summary>
    /// Gets the last read time of the tag.
    /// </summary>
    public DordavoTimestamp getLastReadTime() {
        return lastReadTime;
    }

    private short firstSeenSector = 0;

    /// <summary>
    /// Gets the sector on which the tag was first seen.
    /// </summary>
    public short getFirstSeenSector() {
        return firstSeenSector;
    }

    private short lastReadSector = 0;

    /// <summary>
    /// Gets the sector on which the tag was last seen.
    /// </summary>
    public short getLastReadSector() {
        return lastReadSector;
    }

    private DirectionReportType reportType = null;

    /// <summary>
    /// Gets the type of this report
    /// </summary>
    public DirectionReportType getReportType() {
        return reportType;
    }

    private DirectionTagPopulationStatus tagPopulationStatus = null;

    /// <summary>
    /// Get Human Readable version of this report
    /// </summary>
    /// <returns>the report fields, one per line</returns>
    @Override
    public String toString() {
        String line = System.getProperty("line.separator");
        StringBuilder returnString = new StringBuilder(300);

        returnString.append("DIRECTION REPORT:").append(line);
        returnString.append("--------------------------------------------------").append(line);

        // Reporting Data
        String tagString = (tag == null) ? "NULL" : tag.toString();
        // The tag is printed under the label "tag" using TagData.toString.
        returnString.append("tag: ").append(tagString).append(line);
        String firstSeenTimeString = (firstSeenTime == null) ? "NULL" : firstSeenTime.toDate().toString();
        returnString.append("firstSeenTime: ").append(firstSeenTimeString).append(line);
        String lastReadTimeString = (lastReadTime == null) ? "NULL" : lastReadTime.toDate().toString();
        returnString.append("lastReadTime: ").append(lastReadTimeString).append(line);
        // The sector fields are primitives, so they print 0 when they were never set.
        returnString.append("firstSeenSector: ").append(firstSeenSector).append(line);
        returnString.append("lastReadSector: ").append(lastReadSector).append(line);
        String reportTypeString = (reportType == null) ? "NULL" : reportType.toString();
        returnString.append("reportType: ").append(reportTypeString).append(line);
        // tagPopulationStatus has no getter; this output is the only place it is shown.
        String tagPopulationStatusString = (tagPopulationStatus == null) ? "NULL" : tagPopulationStatus.toString();
        returnString.append("tagPopulationStatus: ").append(tagPopulationStatusString).append(line);

        return returnString.toString();
    }

    /**
     * Package-private; only this library builds reports. Every field starts as null or 0 until its
     * setter is called.
     */
    DirectionReport()
    {
    }

// Package-private setters used within this library
    void setTag(TagData value) {
        this.tag = value;
    }

    void setFirstSeenTime(DordavoTimestamp value) {
        this.firstSeenTime = value;
    }

    void setLastReadTime(DordavoTimestamp value) {
        this.lastReadTime = value;
    }

    void setFirstSeenSector(short value) {
        this.firstSeenSector = value;
    }

    void setLastReadSector(short value) {
        this.lastReadSector = value;
    }

    void setReportType(DirectionReportType value) {
        this.reportType = value;
    }

    void setTagPopulationStatus(DirectionTagPopulationStatus value) {
        this.tagPopulationStatus = value;
    }
}
