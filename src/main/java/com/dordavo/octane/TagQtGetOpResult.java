package com.dordavo.octane;

/**
 * The results of a QT Get operation performed on a tag or group of tags.
 */
public class TagQtGetOpResult extends TagOpResult {
    /**
     * All three fields stay null until their setters are called.
     */
    private QtGetConfigResultStatus configResultStatus;
    private QtDataProfile dataProfile;
    private QtAccessRange accessRange;

    protected void setConfigResultStatus(QtGetConfigResultStatus status) {
       this.configResultStatus = status;
    }

    /**
     * Unlike the status setter this one is public, so code outside the package can change it.
     */
    public void setDataProfile(QtDataProfile dataProfile) {
        this.dataProfile = dataProfile;
    }

    public void setAccessRange(QtAccessRange accessRange) {
        this.accessRange = accessRange;
    }
}
