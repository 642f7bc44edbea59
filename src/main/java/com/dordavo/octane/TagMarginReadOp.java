package com.dordavo.octane;

/**
 * Class that encapsulate the parameters used to perform a Margin Read operation on a tag or group of tags.  
 */
public class TagMarginReadOp extends TagOp {
    /**
     * Starts as an empty TagData, so it is never null unless replaced.
     */
    private TagData tagData = new TagData();
}
