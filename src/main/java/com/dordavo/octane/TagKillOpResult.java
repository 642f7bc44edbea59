package com.dordavo.octane;

/**
 * The results of a Kill operation performed on a tag or group of tags.
 */
public class TagKillOpResult extends TagOpResult {
    /**
     * Status of the Kill operation.
     */
    private KillResultStatus killResultStatus;

    /**
     * Stays null until this setter is called, so a missing status must be allowed for.
     */
    protected void setKillResultStatus(KillResultStatus killResultStatus) {
        this.killResultStatus = killResultStatus;
    }
}
