package com.calmelio.ctm.conference;

/**
 * The Conference implementation can report a protected flag that disagrees with the stored
 * password or PIN, because both can be set independently.
 */
public interface IConference{
	/**
	 * Returns the Capabilities of the Conference.
	 * 
	 * @return ICapabilities the Capabilities of the Conference object
	 */
	ICapabilities getCapabilities();

	/**
	 * Returns the Conference Global Identification.
	 * 
	 * @return String the Conference Global Identification
	 */
	String getConfGID();

	/**
	 * Get the Dial number of the conference.
	 * 
	 * @return String the dial number of the conference
	 */
	String getDialNumber();

	/**
	 * Get the maximum number of participants that can call or be invited to a conference.
	 * 
	 * @return int the maximum number of participants
	 */
	int getMaxParticipants();

	/**
	 * Returns the moderator's PIN.
	 * 
	 * @return String the PIN of the moderator.
	 */
	String getModeratorPIN();

	/**
	 * Returns the Conference name
	 * 
	 * @return String the Conference name
	 */
	String getName();
	
	String getPassword();
	String getPasswordDelimiter();
	String getServicePrefix();
	/**
	 * This may be null. Conference returns its stored array reference, not a copy.
	 */
	Layout[] getVideoLayouts();

	/**
	 * Returns whether the media packets transmitted by the participants in the conference are encrypted.
	 * 
	 * @return boolean whether the media packets are encrypted
	 */
	boolean isMediaEncrypted();

	/**
	 * Returns whether the signaling of the conference is TLS encrypted.
	 * 
	 * @return boolean whether the signaling is TLS encrypted
	 */
	boolean isTlsEncrypted();
	
	boolean isLocked();
	boolean isLPPOn();
	boolean isModeratorProtected();
	/**
	 * This is true for any non-empty password in Conference, unless overridden afterwards.
	 */
	boolean isPasswordProtected();
	boolean isPrivate();
	boolean isWaitingRoom();
	/**
	 * This is a number, while IParticipant.getCallRate() is a String, so comparing them requires
	 * parsing.
	 */
	int getMaxCallRate();
	String getOrganizationID();
	int getMaxContentRate();
	
	
}
