/*
 * Base for client slider notifications, which are parsed one element at a time. startElement
 * creates a fresh SliderSession when a top-level SliderSession element opens, and processElement
 * then copies each of its child values through Helper.setSliderSessionProperty. Call order
 * matters: the start event must come before the children, or Helper receives a null session. A
 * top-level SliderSessionID is kept in sliderSessionID, and unrecognized names are logged as
 * warnings.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.notifications;

import com.calmelio.ctm.recording.slider.ISliderManager;
import com.calmelio.ctm.recording.slider.impl.SliderSession;
import com.calmelio.ctm.recording.slider.xmlapi.Helper;
import com.calmelio.ctm.recording.slider.xmlapi.SliderNotification;
import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;

import java.util.LinkedList;
import java.util.logging.Logger;

public abstract class AbstractSliderNotification extends SliderNotification
{
	protected String sliderSessionID;
	protected SliderSession sliderSession;
	
	public void processElement(String name, String value, LinkedList<String> parents)
	{
		// An empty parents list means a top-level element; otherwise the last entry is the
		// innermost open element.
		if(parents.isEmpty())
		{
			if(XMLAPIConstants.SLIDER_SESSION_ID.equals(name))
			{
				sliderSessionID = value;
			}
			else
			{
				String packageName = ISliderManager.class.getPackage().getName();
				Logger.getLogger(packageName).warning("Unknown " + getMessageName() + " element: " + name);
			}
		}
		else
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
	}
	
	public void startElement(String name, LinkedList<String> parents)
	{
		if(parents.isEmpty() && XMLAPIConstants.SLIDER_SESSION.equals(name))
		{
			sliderSession = new SliderSession();
		}
	}
}
