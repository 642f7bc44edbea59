package com.dordavo.octane;

/**
 * The results of a Lock operation performed on a tag or groups of tags.
 */
public class TagLockOpResult extends TagOpResult {
    /**
     * Status of the Lock operation.
     */
    private LockResultStatus lockResultStatus;

    /**
     * Stays null until this setter is called, so a missing status must be allowed for.
     */
    protected void setLockResultStatus(LockResultStatus lockResultStatus) {
        this.lockResultStatus = lockResultStatus;
    }
}
