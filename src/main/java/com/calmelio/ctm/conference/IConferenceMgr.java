/*
 * Declares manager-side conference operations keyed by int conference IDs, taking and returning
 * IConferenceInfo records, unlike the String IDs of IConferenceControl. createConference hands out
 * the int ID that the per-conference methods then take, until deleteConference. Besides lifecycle
 * and locking, it covers participant counts, a last-access timestamp, SDP format parameters, chat
 * and client messages, muting, and streaming with IStreamMedia.
 */
package com.calmelio.ctm.conference;

import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.sds.IConferenceInfo;
import com.calmelio.ctm.streaming.IStreamMedia;

public interface IConferenceMgr {
	void configureConference(final int iConfID, final IConferenceInfo conference) throws ConferenceException;
	/** Creates a new conference. Returns the conference ID */
	int createConference(final IConferenceInfo conference) throws ConferenceException;
	void deleteConference(final int iConfID) throws ConferenceException;
	/** Checks the parameters of the new participant and may return a modified set of parameters */
	IParticipant dialInRequest(final int iConfID, final IParticipant participant) throws ConferenceException;
	IConferenceInfo getConference(final int iConfID) throws ConferenceException;
	long getLastAccessTS(final int iConfID) throws ConferenceException;
	int getParticipantCount(final int iConfID) throws ConferenceException;
	int getRemoteParticipantCount(final int iConfID) throws ConferenceException;
	String getSDPFormatParameters(final int iConfID) throws ConferenceException;
	/**
	 * Takes no conference ID, unlike the per-conference counts above.
	 */
	int getTotalParticipantCount() throws ConferenceException;
	int getTURNCallCount() throws ConferenceException;
	boolean isStreamed(final int conferenceId) throws ConferenceException;
	void lockConference(final int iConfID) throws ConferenceException;
	/**
	 * Chat messages carry a conference password as well as a CUID; client messages need only the
	 * CUID.
	 */
	void sendChatMessage(final int iConfID, final String sCUID, final String sConferencePassword, final String sMessage) throws ConferenceException;
	void sendClientMessage(final int iConfID, final String sCUID, final String sMessage) throws ConferenceException;
	void sendClientMessages(final int iConfID, final String sCUID, final String[] messages) throws ConferenceException;
	/** Sets the mute status of the specified participant (true=mute, false=unmute) */
	void setMuteState(final int iConfID, final String sParticipantCUID, final boolean bIsMuted) throws ConferenceException;
	/**
	 * Start and stop take the same triple of conference ID, streaming participant ID and media.
	 */
	void startStreaming(final int iConfID, final int iStreamingParticipantID, final IStreamMedia media) throws ConferenceException;
	void stopStreaming(final int iConfID, final int iStreamingParticipantID, final IStreamMedia media) throws ConferenceException;
	void unlockConference(int confId) throws ConferenceException;

}
