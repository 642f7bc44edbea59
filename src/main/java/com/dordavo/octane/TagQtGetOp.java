package com.dordavo.octane;

/**
 * Class that encapsulate the parameters used to perform a QT Get Operation on a tag or group of tags.
 */
public class TagQtGetOp extends TagOp {
    /**
     * Starts as an empty TagData, so it is never null unless replaced.
     */
    private TagData tagData = new TagData();

}
