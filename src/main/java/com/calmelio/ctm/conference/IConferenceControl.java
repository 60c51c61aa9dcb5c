/*
 * Declares conference control operations that address conferences by String IDs. They cover
 * creating, configuring, looking up, listing and terminating conferences, locking them and setting
 * the waiting room state. For participants they cover calling, listing, dropping, muting and
 * blocking video. Passwords are passed as char arrays rather than Strings, and every operation
 * reports failure by throwing ConferenceException.
 */
package com.calmelio.ctm.conference;

import com.calmelio.ctm.conference.errors.ConferenceException;

import java.util.Collection;

public interface IConferenceControl {
	String createConference(IConference conference) throws ConferenceException;
	void configureConference(final IConference conference) throws ConferenceException;
	IConference getConference(final String sConfID) throws ConferenceException;
	IConference getConference(final String sConfID, final char[] cPassword) throws ConferenceException;
	/**
	 * Resolves a conference's String ID from its name and password, giving the ID form that the
	 * other methods take.
	 */
	String getConferenceID(final String sConfName, final char[] cPassword) throws ConferenceException;
	Collection<IConference> listConferences() throws ConferenceException;
	void terminateConference(final String sConfID) throws ConferenceException;
	void lockConference(final String sConfID) throws ConferenceException;
	void unlockConference(final String sConfID) throws ConferenceException;
	void setWaitingRoomState(final String sConfID, final boolean bState) throws ConferenceException;
	IParticipant callParticipant(final String sConfID, final IParticipant participant) throws ConferenceException;
	/**
	 * Calling and dropping come in single and batch forms; the batch call returns an array of
	 * participants.
	 */
	IParticipant[] callParticipants(final String sConfID, final IParticipant[] participants) throws ConferenceException;
	Collection<IParticipant> listParticipants(final String sConfID) throws ConferenceException;
	void dropParticipant(final String sConfID, final IParticipant participant) throws ConferenceException;
	void dropParticipants(final String sConfID, final IParticipant[] participants) throws ConferenceException;
	void muteParticipant(final String sConfID, final IParticipant participant) throws ConferenceException;
	void muteAllParticipants(final String sConfID) throws ConferenceException;
	void unmuteParticipant(final String sConfID, final IParticipant participant) throws ConferenceException;
	void unmuteAllParticipants(final String sConfID) throws ConferenceException;
	/**
	 * Returns a String; releaseConferenceControl takes a conference ID together with a control ID
	 * string.
	 */
	String takeConferenceControl(final String sConfID, final char[] cPassword) throws ConferenceException;
	void releaseConferenceControl(final String sConfID, final String sControlID) throws ConferenceException;
	void blockParticipantVideo(final String sConfID, final IParticipant participant) throws ConferenceException;
	void unblockParticipantVideo(final String sConfID, final IParticipant participant) throws ConferenceException;
	/**
	 * Overload of callParticipants that also passes a chairman password.
	 */
	public IParticipant[] callParticipants(String sConfID, char[] cChairmanPassword, IParticipant[] participants) throws ConferenceException;
	public IParticipant getParticipantInfo(String sConfID, String parID) throws ConferenceException;
}
