package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Conference;

/**
 * Represents a request to change the video mode of a participant.</br> The
 * method {@link #setPID(String)} must be called before {@link #toByteArray()}
 * is called.
 * 
 * 
*/
public class ChangeVideoModeRequest extends AbstractConferenceRequest {

	/**
	 * Creates a new request to change the video mode of a participant. 
	 */
	public ChangeVideoModeRequest() {
		setMessageName("Change_Video_Mode_Request");
	}
	
	/**
	 * Sets the video mode to be used for the addressed participant.
	 * 
	 * @param videoMode
	 *            the video mode to use; must not be <code>null</code>
	 * @throws NullPointerException
	 *             if the given video mode is <code>null</code>
	 * @see #setPID(String)
	 */
	public void setVideoMode(Conference.VideoMode videoMode) {
		// value() is called on the argument, so a null mode throws NullPointerException before
		// anything is written.
		m_RequestBuilder.writeNode("VideoMode", videoMode.value());
	}
	
	/**
	 * Sets the PID of the participant whose video mode shall be changed.
	 * 
	 * @param sPID
	 *            the PID of the participant; must not be <code>null</code>
	 * @throws NullPointerException
	 *             if the supplied PID is <code>null</code>
	 * @see #setVideoMode(Conference.VideoMode)
	 */
	public void setPID(String sPID) {
		// Nothing here checks that setPID is called; the rule in the class comment is left to the
		// caller.
		m_RequestBuilder.writeNode("PID", sPID);
	}
}
