/*
 * Adds three handlers, for meeting login, meeting access info and moderation kill, on top of the
 * inherited command table.
 */
package com.calmelio.ctm.httpapi.aethra;

public class CommandProcessor extends com.calmelio.ctm.httpapi.sds.CommandProcessor
{
	private static final long serialVersionUID = 3289636383291556852L;

	@Override
	protected void initializeCommandMap()
	{
		// Base entries are registered before these three.
		super.initializeCommandMap();
		
		commands.put("authentication.loginmeeting", new LoginMeetingCommand());
		commands.put("meeting.getaccessinfo", new MeetingAccessInfoCommand());
		commands.put("moderation.kill", new KillCommand());
	}
}
