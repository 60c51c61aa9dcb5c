/*
 * Builds a media-channel operation request used for muting a participant; each setter writes its
 * node at once, so the node order follows the call order.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class MuteParticipantRequest extends Request
{
	public MuteParticipantRequest()
	{
		super();
		setMessageName("Part_Media_Chan_Operation_Request");
	}

	/**
	 * Produces a complete request for the participant's incoming audio channel, writing ConfGID,
	 * PID, ChannelMediaType Audio, ChannelDirection In and MuteOn in that order.
	 */
	public MuteParticipantRequest(String confGID, boolean mute, String PID) {
	    this();
	    setConfGID(confGID);
        setPID(PID);
        setChannelMediaType("Audio");
        setChannelDirection("In");
        setMute(mute);
    }

	public void setConfGID(String confGID)
	{
		m_RequestBuilder.writeNode("ConfGID", confGID); 	
	}
	
	public void setMute(boolean mute)
	{
		m_RequestBuilder.writeNode("MuteOn", mute);	
	}
	
	public void setPID(String PID)
	{
		m_RequestBuilder.writeNode("PID", PID);	
	}
	
	public void setChannelMediaType(String mediaType)
	{
		m_RequestBuilder.writeNode("ChannelMediaType", mediaType);	
	}
	
	public void setChannelDirection(String direction)
	{
		m_RequestBuilder.writeNode("ChannelDirection", direction);	
	}
}
