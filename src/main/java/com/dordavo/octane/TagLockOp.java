package com.dordavo.octane;

/**
 * Class that encapsulate the parameters used to perform a Lock operation on a tag or group of tags.
 */
public class TagLockOp extends TagOp {
    /**
     * Identifies the lock state for the kill password.
     */
    private TagLockState killLock = TagLockState.None;

    /**
     * Identifies the lock state for the access password.
     */
    private TagLockState accessLock = killLock;

    /**
     * Identifies the lock state for the EPC.
     */
    private TagLockState epcLock = accessLock;

    /**
     * Identifies the lock state for the TID.
     */
    private TagLockState tidLock = epcLock;

    /**
     * Identifies the lock state for the User memory.
     */
    private TagLockState userLock = tidLock;


    /**
     * Each lock field above starts as None, since each copies the one before it at construction;
     * the chain copies values, so later changes to one do not carry to the others.
     */
    private TagData tagData = new TagData();
}
