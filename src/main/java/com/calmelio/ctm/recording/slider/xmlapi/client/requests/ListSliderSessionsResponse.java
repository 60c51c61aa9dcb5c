/*
 * Collects every session in a SliderSessionList. Opening the list creates the list field, and each
 * SliderSession directly inside it starts a new SliderSession. The base class then fills that
 * session from its children, and endElement appends it to the list. For example, a list holding
 * two sessions yields an array of length two in document order.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.requests;

import com.calmelio.ctm.recording.slider.ISliderManager;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.impl.SliderSession;
import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;

import java.util.LinkedList;
import java.util.logging.Logger;

public class ListSliderSessionsResponse extends AbstractSliderResponse
{
	private LinkedList<ISliderSession> sliderSessions;
	
	public ISliderSession[] getSliderSessions()
	{
		ISliderSession[] result;
		// If no SliderSessionList element was seen, the field stays null, so callers get an empty
		// array instead of null.
		if(sliderSessions == null)
		{
			result = new ISliderSession[0];
		}
		else
		{
			result = sliderSessions.toArray(new ISliderSession[sliderSessions.size()]);
		}
		return result;
	}
	
	@Override
	public void startElement(String name, LinkedList<String> parents)
	{
		if(parents.isEmpty())
		{
			if(XMLAPIConstants.SLIDER_SESSION_LIST.equals(name))
			{
				sliderSessions = new LinkedList<ISliderSession>();
			}
		}
		else if(XMLAPIConstants.SLIDER_SESSION_LIST.equals(parents.getLast()))
		{
			if(XMLAPIConstants.SLIDER_SESSION.equals(name))
			{
				sliderSession = new SliderSession();
			}
			else
			{
				String packageName = ISliderManager.class.getPackage().getName();
				Logger.getLogger(packageName).warning("Unknown " + XMLAPIConstants.SLIDER_SESSION_LIST + " element: " + name);
			}
		}
	}
	
	public void endElement(String name, LinkedList<String> parents)
	{
		if(XMLAPIConstants.SLIDER_SESSION.equals(name))
		{
			// Clearing the field after storing the session means the next SliderSession start must
			// create a fresh object, so the stored session is never overwritten.
			sliderSessions.addLast(sliderSession);
			sliderSession = null;
		}
	}
}
