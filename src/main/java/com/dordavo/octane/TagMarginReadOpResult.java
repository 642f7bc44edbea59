package com.dordavo.octane;

/**
 * The results of a Margin Read operation performed on a tag or groups of tags.
 */
public class TagMarginReadOpResult extends TagOpResult {
    /**
     * Status of the Margin Read operation.
     */
    private MarginReadResult marginReadResult;

    /**
     * Stays null until this setter is called, so a missing result must be allowed for.
     */
    protected void setMarginReadResult(MarginReadResult marginReadResult) {
        this.marginReadResult = marginReadResult;
    }
}
