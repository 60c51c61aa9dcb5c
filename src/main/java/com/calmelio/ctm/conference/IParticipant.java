package com.calmelio.ctm.conference;

/**
 * Represents a participant of a conference
 */
public interface IParticipant {
	/**
	 * @return the ID of the participant at the conference in the CTM server.
	 */
	String getCUID();

	/**
	 * @return the actual address that was used to call this participant to a conference.
	 */
	String getCallingAddress();

	/**
	 * @return the conference CallOutID.
	 */
	String getCalloutID();
	
	/**
	 * This is a String, unlike the int getMaxCallRate on IConference.
	 */
	String getCallRate();

	/**
	 * @return the ID of the conference this participant joins.
	 */
	int getConferenceID();

	/**
	 * @return the IP of the call as was reported.
	 */
	String getIP();

	/**
	 * @return the address of the server the participant is connected to.
	 */
	String getServerAddress();

	/**
	 * @return the participant user name.
	 */
	String getName();

	/**
	 * @return the protocol in which the participant communicates with CTM Server.
	 */
	String getProtocol();

	/**
	 * @return UserID of the user that associated with the participant (valid for participants that signed in).
	 */
	String getUserID();

	/**
	 * @return the string of the user entered in order to dial into the conference.
	 */
	String getDialInString();

	/**
	 * @return the ID of the CTM server the participant is connected to.
	 */
	int getServerID();

	/**
	 * @return whether or not the participant is being dialed by the MCU.
	 */
	boolean isDialout();

	/**
	 * Get custom participant property.
	 * @param sName the name of the property.
	 * @return the property.
	 */
	String getProperty(String sName);

	/**
	 * @return the list of participant properties names.
	 */
	String[] listPropertyNames();

	/**
	 * @return the call status.
	 */
	ICallStatus getCallStatus();

	/**
	 * @return the call timeout as configured per participant.
	 */
	int getCallTimeout();

	/**
	 * A char array, unlike a String, can be overwritten by the caller after use.
	 */
	char[] getParticipantPIN();

	String getType();
	
	String getConfGID();
	
	String getPID();
	
	String getLayoutID();
	
	
	/**
	 * Get the data of a special sub participant resource
	 * @param mt the type of the resource.
	 * @param mdts the direction of the resource.
	 * @return the data of the channel.
	 */
	IMediaChannel getMediaChannel(IMediaChannel.Type mt,IMediaChannel.Direction mdts);

	/**
	 * @return list of all the statistics data of the participant resources.
	 */
	IMediaChannel[] listMediaChannels();

	/**
	 * @return whether or not the participant is the lecturer of the conference.
	 */
	boolean isLecturer();

	/**
	 * @return whether or not the participant is sending the content in the conference.
	 */
	boolean isPresenter();

	/**
	 * @return whether or not the participant is Desktop client.
	 */
	boolean isDesktopClient();

	/**
	 * @return whether or not the participant is capable of FECC.
	 */
	boolean isFECCEnabled();

	/**
	 * @return whether or not the participant is registered locally.
	 */
	boolean isLocal();

	/**
	 * @return whether or not the participant is Mobile client.
	 */
	boolean isMobileClient();
	
	String getTPID();
	
	String getVisibility();
	
	String getDialStringPrefix();
	
	String getOrganization();

	/**
	 * Returns MCUInfo about the user (or <code>null</code> if none)
	 * @return MCUInfo about the user (or <code>null</code> if none)
	 */
	MCUInfo getMCUInfo();
}
