package com.calmelio.ctm.recording;

import com.calmelio.ctm.recording.errors.RecordedMeetingException;

/**
 * A ticket is tied to one recording ID and is validated against that same ID. Per
 * RecordingVisibility, both public and private playback need one.
 */
public interface ITicketManager
{
	/**
	 * Generates a ticket for a given recording.
	 * 
	 * @param id the recording ID
	 * @return ticket
	 * @throws RecordedMeetingException
	 */
	public String generateTicket(String id) throws RecordedMeetingException;
	

	/**
	 * Gets a ticket and a recording ID and validates if the ticket is valid for the recording.
	 * @param id the recording ID
	 * @param ticket the ticket to validate
	 * @return true if the ticket is valid for the recording
	 * @throws RecordedMeetingException
	 */
	public boolean validateTicket(String id, String ticket) throws RecordedMeetingException;
}
