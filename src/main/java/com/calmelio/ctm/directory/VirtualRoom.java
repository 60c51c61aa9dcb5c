/*
 * Meeting room entity listed by User.getVirtualRooms(). It has a number, meeting and moderator
 * PINs, a meeting type ID, and recording, streaming and waiting-room modes from the conference
 * package.
 */
package com.calmelio.ctm.directory;

import com.calmelio.ctm.conference.RecordingMode;
import com.calmelio.ctm.conference.StreamingMode;
import com.calmelio.ctm.conference.WaitingRoomMode;

public interface VirtualRoom extends Entity {

    public String getDescription();

    public String getMeetingPIN();

    /**
     * Refers to a MeetingType by its ID instead of holding the object.
     */
    public String getMeetingTypeID();

    public String getModeratorPIN();

    public String getName();

    public String getNumber();

    public boolean isOneTimePINRequired();

    public RecordingMode getRecordingMode();

    public StreamingMode getStreamingMode();

    public WaitingRoomMode getWaitingRoomMode();

}
