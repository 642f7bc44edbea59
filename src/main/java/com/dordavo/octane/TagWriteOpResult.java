package com.dordavo.octane;

/**
 * The results of a Write operation performed on a tag or group of tags.
 */
public class TagWriteOpResult extends TagOpResult {
    /**
     * Status of the Write operation.
     */
    private WriteResultStatus writeResultStatus;

    /**
     * Count of words written.
     */
    private short wordCount;

    /**
     * Success flag of the Write operation.
     */
    private boolean successful;

    /**
     * Stays null until set; successful and wordCount default to false and 0.
     */
    protected void setWriteResultStatus(WriteResultStatus writeResultStatus) {
        this.writeResultStatus = writeResultStatus;
    }

    protected void setWordCount(short wordCount) {
        this.wordCount = wordCount;
    }

    /**
     * Stored apart from writeResultStatus; nothing here keeps the two consistent.
     */
    protected void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
