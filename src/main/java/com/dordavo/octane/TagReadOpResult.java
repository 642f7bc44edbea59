package com.dordavo.octane;

/**
 * The results of a Read operation performed on a tag or group of tags.
 */
public class TagReadOpResult extends TagOpResult {
    /**
     * Status of the Read operation.
     */
    private ReadResultStatus readResultStatus;

    /**
     * Tag Data related to the Read operation
     */
    private TagData tagData = new TagData();

    /**
     * Stays null until set, while tagData starts as an empty TagData.
     */
    protected void setReadResultStatus(ReadResultStatus readResultStatus) {
        this.readResultStatus = readResultStatus;
    }

    /**
     * Replaces the default empty TagData; null is stored as given.
     */
    protected void setTagData(TagData tagData) {
        this.tagData = tagData;
    }
}
