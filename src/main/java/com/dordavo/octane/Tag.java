package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

/**
 * Detailed information collected during an EPC inventory round.
 */
public class Tag {
    /**
     * Timestamp for when the tag was first seen.
     */
    private DordavoTimestamp firstSeenTimestamp = new DordavoTimestamp();

    /**
     * Timestamp for when the tag was last seen.
     */
    private DordavoTimestamp lastSeenTimestamp = new DordavoTimestamp();

    /**
     * Global Positioning Systems Coordinates.
     */
    private GpsCoordinates gpsCoordinates = new GpsCoordinates();

    /**
     * Information about the read operations that were performed.
     */
    private List<TagReadOpResult> readResults = new ArrayList<TagReadOpResult>();

    /**
     * Model details
     */
    private TagModelDetails modelDetails = new TagModelDetails();

    /**
     * All status flags start false and only change through the protected setters below, so a flag
     * the reader never reported stays false.
     */
    private boolean succeeded = false;
    private boolean accessible = false;
    private boolean killed = false;
    private boolean passwordProtected = false;
    private boolean selected = false;
    private boolean locked = false;
    private boolean newlyRead = false;
    private boolean alarmed = false;
    private boolean synced = false;
    private boolean blocked = false;
    private boolean permalocked = false;
    private boolean filtered = false;

    /**
     * The EPC reported by the tag.
     */
    private TagData epc = new TagData();

    /**
     * The TID reported by the tag.
     */
    private TagData tid = new TagData();

    /**
     * The RSSI value for this measurement on this tag.
     */
    private double rssi;

    /**
     * The antenna port that detected this tag.
     */
    private short antennaPort;

    /**
     * The antenna number that detected this tag.
     */
    private short antennaNumber;

    /**
     * Doppler frequency reported by the tag.
     */
    private double dopplerFrequency;

    /**
     * Tag pc.
     */
    private short pc;

    /**
     * Tx freq channel index while this tag is observed.
     */
    private short channelIndex;

    /**
     * Tx freq while this tag is observed.
     */
    private double frequency;

    /**
     * The phase reported with this tag.
     */
    private double phaseAngle;

    /**
     * Gets the tag EPC.
     *
     * @return EPC data.
     */
    public TagData getEpc() {
        // Returns the held instance, so a caller that changes it changes this tag's EPC too.
        return epc;
    }

    /**
     * Replaces the default empty TagData; passing null makes getEpc return null.
     */
    protected void setEpc(TagData epc) {
        this.epc = epc;
    }

    /**
     * Gets the RSSI value for this measurement on this tag.
     *
     * @return Gets the RSSI reported for this tag.
     */
    public double getRssi() {
        // Holds 0 until setRssi is called.
        return rssi;
    }

    /**
     * Stored apart from the antenna port; nothing here keeps the two values in step.
     */
    protected void setAntennaNumber(short antennaNumber) {
        this.antennaNumber = antennaNumber;
    }

    protected void setAntennaPort(short antennaPort) {
        this.antennaPort = antennaPort;
    }

    /**
     * Only setSucceeded changes this; a new Tag reports false.
     */
    public boolean isSucceeded() {
        return succeeded;
    }

    protected void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    protected void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    protected void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    protected void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected void setPermalocked(boolean permalocked) {
        this.permalocked = permalocked;
    }

    protected void setNewlyRead(boolean newlyRead) {
        this.newlyRead = newlyRead;
    }

    protected void setAlarmed(boolean alarmed) {
        this.alarmed = alarmed;
    }

    /**
     * Gets the tag PC.
     *
     * @return tag PC reported for this tag.
     */
    public short getPc() {
        return pc;
    }

    /**
     * Replaces the timestamp created at construction rather than updating it.
     */
    protected void setLastSeenTimestamp(DordavoTimestamp lastSeenTimestamp) {
        this.lastSeenTimestamp = lastSeenTimestamp;
    }

    protected void setDopplerFrequency(double dopplerFrequency) {
        this.dopplerFrequency = dopplerFrequency;
    }

    /**
     * Returns the held instance; a new Tag returns an empty TagData, not null.
     */
    public TagData getTid() {
        return tid;
    }

    protected void setKilled(boolean killed) {
        this.killed = killed;
    }

    /**
     * The short is stored as given; no range check is made.
     */
    protected void setPc(short pc) {
        this.pc = pc;
    }

    protected void setRssi(double rssi) {
        this.rssi = rssi;
    }

    protected void setFrequency(double frequency) {
        this.frequency = frequency;
    }

    protected void setPhaseAngle(double phaseAngle) {
        this.phaseAngle = phaseAngle;
    }

    protected void setTid(TagData tid) {
        this.tid = tid;
    }

    protected void setSynced(boolean synced) {
        this.synced = synced;
    }

    protected void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Replaces the timestamp created at construction; null is stored as given.
     */
    protected void setFirstSeenTimestamp(DordavoTimestamp firstSeenTimestamp) {
        this.firstSeenTimestamp = firstSeenTimestamp;
    }

    protected void setChannelIndex(short channelIndex) {
        this.channelIndex = channelIndex;
    }

    /**
     * Replaces the default GpsCoordinates object; null is stored as given.
     */
    protected void setGpsCoordinates(GpsCoordinates gpsCoordinates) {
        this.gpsCoordinates = gpsCoordinates;
    }

    protected void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    /**
     * Replaces the TagModelDetails built by the no-argument constructor, whose model is Other.
     */
    protected void setModelDetails(TagModelDetails modelDetails) {
        this.modelDetails = modelDetails;
    }

    protected void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }
}
