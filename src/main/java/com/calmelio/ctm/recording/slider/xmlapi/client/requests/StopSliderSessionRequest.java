/*
 * Builds a Stop_Slider_Session_Request. The override only widens setSliderSessionID to public so
 * that callers can name the session.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.requests;

import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;

public class StopSliderSessionRequest extends AbstractSliderRequest
{
	public StopSliderSessionRequest()
	{
		setMessageName(XMLAPIConstants.STOP_SLIDER_SESSION_REQUEST);
	}

	@Override
	public void setSliderSessionID(String id)
	{
		super.setSliderSessionID(id);
	}
}
