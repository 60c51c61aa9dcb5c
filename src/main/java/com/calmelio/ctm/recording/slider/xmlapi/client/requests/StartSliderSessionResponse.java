/*
 * Parses a Start_Slider_Session_Response. The constructor sets the message name, startElement
 * makes a new SliderSession at the top-level SliderSession element, and the base class fills it
 * from its children. getSliderSession stays null until then.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.requests;

import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.impl.SliderSession;
import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;

import java.util.LinkedList;

public class StartSliderSessionResponse extends AbstractSliderResponse
{
	public StartSliderSessionResponse()
	{
		setMessageName(XMLAPIConstants.START_SLIDER_SESSION_RESPONSE);
	}

	public ISliderSession getSliderSession()
	{
		return sliderSession;
	}
	
	@Override
	public void startElement(String name, LinkedList<String> parents)
	{
		if(parents.isEmpty() && XMLAPIConstants.SLIDER_SESSION.equals(name))
			sliderSession = new SliderSession();
	}
}
