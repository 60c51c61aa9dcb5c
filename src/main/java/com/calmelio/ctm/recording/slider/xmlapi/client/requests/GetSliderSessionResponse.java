/*
 * Creates a new SliderSession when the top-level SliderSession element opens, so the base class
 * can fill it from the child values. getSliderSession gives null if no such element arrived.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.requests;

import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.impl.SliderSession;
import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;

import java.util.LinkedList;

public class GetSliderSessionResponse extends AbstractSliderResponse
{	
	public ISliderSession getSliderSession()
	{
		return sliderSession;
	}

	@Override
	public void startElement(String name, LinkedList<String> parents)
	{
		if(parents.isEmpty() && XMLAPIConstants.SLIDER_SESSION.equals(name))
		{
			sliderSession = new SliderSession();
		}
	}
}
