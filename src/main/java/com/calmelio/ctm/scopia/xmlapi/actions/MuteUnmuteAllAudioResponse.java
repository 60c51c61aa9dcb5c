/*
 * Parses the mute-all response, keeping the ConfGID value and ignoring every other node;
 * getConfGID returns null when none was seen.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class MuteUnmuteAllAudioResponse extends Response
{
	private String m_sConfGID;
	
	public MuteUnmuteAllAudioResponse() { super(); }
	
	public String getConfGID()
	{
		return m_sConfGID;
	}

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		if (name.equals("ConfGID"))
			m_sConfGID = value;
	}
}
