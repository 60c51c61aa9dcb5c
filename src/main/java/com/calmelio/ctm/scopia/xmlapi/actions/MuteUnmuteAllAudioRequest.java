/*
 * Builds a request that mutes or unmutes audio for a whole conference, writing ConfGID and MuteOn
 * in the order the setters are called.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class MuteUnmuteAllAudioRequest extends Request
{
	public MuteUnmuteAllAudioRequest()
	{
		super();
		setMessageName("Mute_Unmute_All_Audio_Request");
	}
	
	public void setConfGID(String confGID)
	{
		m_RequestBuilder.writeNode("ConfGID", confGID);
	}
	
	public void setMute(boolean bMute)
	{
		m_RequestBuilder.writeNode("MuteOn", bMute);
	}
}
