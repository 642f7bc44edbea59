package com.dordavo.octane;

/**
 * The results of a Block Permalock operation performed on a tag or groups of tags.
 */
public class TagBlockPermalockOpResult extends TagOpResult {
    /**
     * Status of the Block Permalock operation.
     */
    private BlockPermalockResult permalockResult;

    /**
     * Stays null until this setter is called, so readers of the result must allow for a missing
     * status.
     */
    protected void setPermalockResult(BlockPermalockResult permalockResult) {
        this.permalockResult = permalockResult;
    }
}
