package com.calmelio.ctm.meetings.notifications;

import com.calmelio.ctm.meetings.IMeeting;

/**
 * The three flags have no setters. They hold the state at the moment the notification was built
 * and do not follow later changes.
 */
public class EmptyMeetingNotification extends MeetingNotification {
	/**
	 * Whether recording was in progress when the meeting was told it could end
	 */
	private boolean recording;
	
	/**
	 * Whether slidersession was in progress when the meeting was told it could end
	 */
	private boolean sliderSession;
	
	/**
	 * Whether streaming was in progress when the meeting was told it could end
	 */
	private boolean streaming;

	/**
	 * The notification may delivered with additional annotation of current recording
	 * and slider session state.
	 * 
	 * @param meeting
	 * @param recording
	 * @param sliderSession
	 * @param streaming
	 */
	public EmptyMeetingNotification(IMeeting meeting, boolean recording, boolean sliderSession, boolean streaming) {
				
		// The meeting is stored by the base class; the extra flags are only assigned after the
		// base constructor runs.
		super(meeting);
		this.recording = recording;
		this.sliderSession = sliderSession;
		this.streaming = streaming;
	}

	/**
	 * Gets whether recording was in progress while the meeting was told to close
	 */
	public boolean isRecording() {
		return recording;
	}

	/**
	 * Gets whether the slider session was in progress while the meeting was told to close
	 */
	public boolean isSliderSession() {
		return sliderSession;
	}

	/**
	 * Gets whether streaming was in progress while the meeting was told to close
	 */
	public boolean isStreaming() {
		return streaming;
	}	
}
