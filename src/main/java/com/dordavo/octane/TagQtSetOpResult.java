package com.dordavo.octane;

/**
 * The results of a QT Set operation performed on a tag or group of tags.
 */
public class TagQtSetOpResult extends TagOpResult {

    /**
     * Status of the QT Set operation.
     */
    private QtSetConfigResultStatus configResultStatus;

    /**
     * Stays null until this setter is called, so a missing status must be allowed for.
     */
    protected void setConfigResultStatus(QtSetConfigResultStatus status) {
        this.configResultStatus = status;
    }
}
