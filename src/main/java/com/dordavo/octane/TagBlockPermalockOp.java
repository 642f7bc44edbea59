package com.dordavo.octane;

/**
 * Class that encapsulate the parameters used to perform a Block Permalock operation on a tag or group of tags.  
 */
public class TagBlockPermalockOp extends TagOp {
    /**
     * Starts as an empty TagData, so it is never null unless replaced.
     */
    private TagData tagData = new TagData();
}
