/*
 * Client mute-state event giving the local mute flag and the origin of the change.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;
import com.calmelio.ctm.util.StringUtils;

public class CSClientMuteStateChangedNotification extends CSClientEventNotification
{
    public CSClientMuteStateChangedNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

	/**
	 * LocalMute becomes a boolean through the one-argument StringUtils.getBooleanFromString;
	 * Origin below stays a raw string.
	 */
	public boolean getLocalMute()
	{
		return StringUtils.getBooleanFromString(this.getParameter("LocalMute"));
	}

	public String getOrigin()
	{
	    return this.getParameter("Origin");
	}
}
