/*
 * Reports a client's media capabilities: content, audio and video capability strings and the call
 * rate, each read unparsed from the Content, Audio, Video and Rate parameters.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public class CSClientMediaCapabilitiesNotification extends CSClientEventNotification
{
    public CSClientMediaCapabilitiesNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

    public String getContentCapabilities()
    {
        return getParameter("Content");
    }

    public String getAudioCapabilities()
    {
        return getParameter("Audio");
    }

    public String getVideoCapabilities()
    {
        return this.getParameter("Video");
    }

    /**
     * The rate stays a string, so callers must parse it themselves.
     */
    public String getCallRate()
    {
    	return this.getParameter("Rate");
    }
}
