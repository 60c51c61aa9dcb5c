/*
 * Typed view of a received chat-message telnet event, exposing its format, text, origin, privacy
 * flag and the source and destination client, CUID, IP and type, each read from one named
 * parameter.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;
import com.calmelio.ctm.util.StringUtils;

public class CSChatMessageReceivedNotification extends CSEventNotification
{
	public CSChatMessageReceivedNotification(int iServerID, TelnetEvent event)
	{
		super(iServerID, event);
	}

	public String getChatFormat()
	{
		return this.getParameter("ChatFormat");
	}

	public String getChatMsg()
	{
		return this.getParameter("ChatMsg");
	}

	/**
	 * Here the value goes to Integer.parseInt without a null check, so a missing ConfId throws
	 * NumberFormatException instead of giving -1 as the other notification classes do.
	 */
	public int getConfID()
	{
		return Integer.parseInt(this.getParameter("ConfId"));
	}

	public String getDstClient()
	{
		return this.getParameter("DstClient");
	}

	public String getDstCUID()
	{
		return this.getParameter("DstCUID");
	}

	public String getDstIP()
	{
		return this.getParameter("DstIP");
	}

	public String getDstType()
	{
		return this.getParameter("DstType");
	}

	public String getOrigin()
	{
		return this.getParameter("Origin");
	}

	public String getSrcClient()
	{
		return this.getParameter("SrcClient");
	}

	public String getSrcCUID()
	{
		return this.getParameter("SrcCUID");
	}

	public String getSrcIP()
	{
		return this.getParameter("SrcIP");
	}

	public String getSrcType()
	{
		return this.getParameter("SrcType");
	}

	/**
	 * Converts Private through StringUtils.getBooleanFromString, passing true as the second
	 * argument, unlike the one-argument form used for LocalMute in the mute notification.
	 */
	public boolean isPrivate()
	{
	    return StringUtils.getBooleanFromString(this.getParameter("Private"), true);
	}
}
