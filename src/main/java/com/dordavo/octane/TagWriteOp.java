package com.dordavo.octane;

/**
 * Class that encapsulate the parameters used to perform a Write operation on a tag or group of tags.
 */
public class TagWriteOp extends TagOp {
    /**
     * Both fields start as empty TagData objects and are never null unless replaced.
     */
    private TagData tagData = new TagData();

    /**
     * Contains the data to write.
     */
    private TagData writeData = new TagData();
}
