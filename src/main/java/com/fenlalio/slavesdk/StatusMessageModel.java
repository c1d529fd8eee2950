/*
 * Holds a status message text paired with an integer status type, each set and read through plain
 * accessors; a new instance starts with a null message and status zero.
 */
package com.fenlalio.slavesdk;

/**
 * *
 * * Model class for status messages
 * *
 */
class StatusMessageModel {
    //* Message
    private String infoMessage;
    //* Type of message.
    private int infoStatus;

    StatusMessageModel() {
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    public int getInfoStatus() {
        return infoStatus;
    }

    public void setInfoStatus(int infoStatus) {
        this.infoStatus = infoStatus;
    }
}
