/*
 * Base for slider responses. A value whose innermost parent is SliderSession is copied onto
 * sliderSession through Helper, other nested values are logged, and top-level values go to
 * XMLResponse's own handling. Subclasses must create sliderSession in startElement before its
 * child values arrive.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.requests;

import com.calmelio.ctm.recording.slider.ISliderManager;
import com.calmelio.ctm.recording.slider.impl.SliderSession;
import com.calmelio.ctm.recording.slider.xmlapi.Helper;
import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;
import java.util.logging.Logger;

public class AbstractSliderResponse extends XMLResponse
{
	protected SliderSession sliderSession;
	
	@Override
	public void processElement(String name, String value, LinkedList<String> parents)
	{
		if(!parents.isEmpty())
		{
			String parent = parents.getLast();
			if(XMLAPIConstants.SLIDER_SESSION.equals(parent))
			{
				Helper.setSliderSessionProperty(sliderSession, name, value);
			}
			else
			{
				String packageName = ISliderManager.class.getPackage().getName();
				Logger.getLogger(packageName).warning("Unknown " + getMessageName() + " element: " + name);
			}
		}
		else
		{
			super.processElement(name, value, parents);
		}
	}
}
