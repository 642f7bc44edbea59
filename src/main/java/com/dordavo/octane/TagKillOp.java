package com.dordavo.octane;

/**
 * Class that encapsulate the parameters used to perform a Kill operation on a tag or group of tags.  
 */
public class TagKillOp extends TagOp {
    /**
     * Starts as an empty TagData, so it is never null unless replaced.
     */
    private TagData tagData = new TagData();
}
