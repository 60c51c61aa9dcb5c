/*
 * Flags saying which virtual room fields are visible: description, PIN, and the recording,
 * streaming and waiting-room modes.
 */
package com.calmelio.ctm.directory;

import java.io.Serializable;

public interface VirtualRoomVisibility extends Serializable {

    boolean isDescriptionVisible();

    boolean isPINVisible();

    boolean isRecordingModeVisible();

    boolean isStreamingModeVisible();

    boolean isWaitingRoomModeVisible();

}
