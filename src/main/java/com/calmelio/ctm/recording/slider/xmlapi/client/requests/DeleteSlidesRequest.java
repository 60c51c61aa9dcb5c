/*
 * Builds a Delete_Slides_Request. The override only widens setSliderSessionID to public so that
 * callers can name the session.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.requests;

import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;

public class DeleteSlidesRequest extends AbstractSliderRequest
{
	public DeleteSlidesRequest()
	{
		setMessageName(XMLAPIConstants.DELETE_SLIDES_REQUEST);
	}

	@Override
	public void setSliderSessionID(String id)
	{
		super.setSliderSessionID(id);
	}
}
