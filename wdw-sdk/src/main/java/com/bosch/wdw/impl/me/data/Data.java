/*
 * Immutable holder of the four strings of a server message's data object, filled by JsonParser.
 */
package com.bosch.wdw.impl.me.data;

/**
 * The event of a message: its id, the drive it concerns, its type and when it was generated.
 */
public final class Data {

    /**
     * All four stay text as read. timeGenerated is not turned into a time here.
     */
    private final String uniqueId;
    private final String driveId;
    private final String event;
    private final String timeGenerated;

    public Data(final String uniqueId, final String driveId, final String event, final String timeGenerated) {
        this.uniqueId = uniqueId;
        this.driveId = driveId;
        this.event = event;
        this.timeGenerated = timeGenerated;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getDriveId() {
        return driveId;
    }

    public String getEvent() {
        return event;
    }

    public String getTimeGenerated() {
        return timeGenerated;
    }

    @Override
    public String toString() {
        return "Data{" + "uniqueId='" + uniqueId + '\'' + ", driveId='" + driveId + '\'' + ", event='" + event + '\''
                + ", timeGenerated='" + timeGenerated + '\'' + '}';
    }
}
