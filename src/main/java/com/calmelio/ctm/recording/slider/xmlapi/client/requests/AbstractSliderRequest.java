/*
 * Appends SliderSessionID and SlideNumber nodes to the request builder. Both helpers are
 * protected, so each subclass decides which of them to make public.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.requests;

import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.xmlapi.XMLRequest;

public abstract class AbstractSliderRequest extends XMLRequest
{
	protected void setSliderSessionID(String id)
	{
		m_RequestBuilder.writeNode(XMLAPIConstants.SLIDER_SESSION_ID, id);
	}
	
	protected void setSlideNumber(int slide)
	{
		m_RequestBuilder.writeNode(XMLAPIConstants.SLIDE_NUMBER, slide);
	}
}
