/*
 * Fixed GlobalSettings answers with no state: guests may join meetings but not start or watch
 * recordings or use webcasts, user authentication is off, and inviting is not limited to
 * authenticated users.
 */
package com.calmelio.ctm.directory.sds;

import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.directory.MeetingType;

public final class UnknownGlobalSettings implements GlobalSettings
{
	@Override
	public boolean getAllowGuestsAccessMeeting()
	{
		return true;
	}
	
	@Override
	public boolean getAllowGuestsAccessStartRecording()
	{
		return false;
	}
	
	@Override
	public boolean getAllowGuestsAccessWatchRecording()
	{
		return false;
	}
	
	@Override
	public boolean getAllowGuestsAccessWebcasts()
	{
		return false;
	}
	
	@Override
	public MeetingType[] getAvailableMeetingTypes()
	{
		// Meeting types, the default type and maximum bandwidth are null rather than empty, so
		// callers must check before using them.
		return null;
	}
	
	@Override
	public MeetingType getDefaultMeetingType()
	{
		return null;
	}
	
	@Override
	public boolean getEnableUserAuthentication()
	{
		return false;
	}
	
	@Override
	public String getMaxBandwidth()
	{
		return null;
	}
	
	@Override
	public boolean getOnlyAuthenticatedUserCanInvite()
	{
		return false;
	}
}
