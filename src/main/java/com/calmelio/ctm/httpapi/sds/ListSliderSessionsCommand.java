/*
 * Writes the slider sessions of the meeting given by the required "meetingid" parameter. Both
 * fetching and formatting happen inside the helper, which receives only the meeting ID.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListSliderSessionsCommand extends AbstractParticipantCommand
{
	public ListSliderSessionsCommand()
	{
		super(false);
	}
	
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception
	{
		String meetingID = params.getNotEmptyStringParameter("meetingid");
		Helper.buildSliderSessionListXML(sb, meetingID);
	}
}
