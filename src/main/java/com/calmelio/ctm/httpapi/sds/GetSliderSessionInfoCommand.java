/*
 * Returns information on one slider session named by the required "sessionid" parameter, and adds
 * one code to the inherited public error codes.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.recording.slider.ISliderMgr;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.errors.SliderSessionNotFoundException;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetSliderSessionInfoCommand extends AbstractParticipantCommand
{

	public GetSliderSessionInfoCommand()
	{
		super(false);
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String sessionID = params.getNotEmptyStringParameter("sessionid");
		ISliderMgr sliderManager = Helper.Tools.getSliderMgr();
		ISliderSession session = sliderManager.getSlideSetInfo(sessionID);
		// A session that cannot be found becomes a SliderSessionNotFoundException instead of an
		// empty response.
		if (session == null) {
			throw new SliderSessionNotFoundException();
		}
		Helper.buildSliderSessionInfoXML(sb, new ISliderSession[]{session});
	}
	
	@Override
	public int[] getPublicErrorCodes()
	{
		// Copies the parent's codes into an array one slot longer and puts 13550 in the last slot.
		// For example, two inherited codes give a three-element array ending in 13550, and the
		// parent's array is left unchanged.
		int[] codes = super.getPublicErrorCodes();
		int length = codes.length;
		codes = Arrays.copyOf(codes, length + 1);
		codes[length] = 13550;
		return codes;
	}
}
