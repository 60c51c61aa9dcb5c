/*
 * Client Get_Slide_Request message whose name matches the server parser's mapping. The session ID
 * and slide number setters only delegate to the superclass.
 */
package com.calmelio.ctm.recording.slider.download.client;

import com.calmelio.ctm.recording.slider.xmlapi.client.requests.AbstractSliderRequest;

public class GetSlideRequest extends AbstractSliderRequest
{
	public GetSlideRequest()
	{
		setMessageName("Get_Slide_Request");
	}
	
	@Override
	public void setSliderSessionID(final String id)
	{
		super.setSliderSessionID(id);
	}
	
	@Override
	public void setSlideNumber(final int slide)
	{
		super.setSlideNumber(slide);
	}
}
