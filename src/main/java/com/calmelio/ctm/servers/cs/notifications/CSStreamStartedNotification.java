/*
 * Stream-started event for a client, adding the media type and role to the common client fields.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public class CSStreamStartedNotification extends CSClientEventNotification
{
    /**
     * Constants callers can compare getMediaType and getRole results against; the class itself
     * never checks the parameters against them.
     */
    public static final String MEDIA_TYPE_AUDIO = "Audio";
    public static final String MEDIA_TYPE_VIDEO = "Video";
    
    public static final String ROLE_PEOPLE = "people";
    public static final String ROLE_CONTENT = "content";
    
    public CSStreamStartedNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

    public String getMediaType()
    {
        return this.getParameter("MediaType");
    }

    public String getRole()
    {
    	return this.getParameter("Role");
    }
}
