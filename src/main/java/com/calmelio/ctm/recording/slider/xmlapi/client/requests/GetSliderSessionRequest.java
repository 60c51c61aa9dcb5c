/*
 * Builds a Get_Slider_Session_Request. The override only widens setSliderSessionID to public so
 * that callers can name the session.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.requests;

import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;

public class GetSliderSessionRequest extends AbstractSliderRequest
{
	public GetSliderSessionRequest()
	{
		setMessageName(XMLAPIConstants.GET_SLIDER_SESSION_REQUEST);
	}

	@Override
	public void setSliderSessionID(String id)
	{
		super.setSliderSessionID(id);
	}
}
