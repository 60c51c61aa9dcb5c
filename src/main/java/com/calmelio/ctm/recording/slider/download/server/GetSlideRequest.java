/*
 * Server-side Get_Slide_Request that reads a slide number from a top-level SlideNumber element, in
 * addition to the fields the superclass reads.
 */
package com.calmelio.ctm.recording.slider.download.server;

import com.calmelio.ctm.recording.slider.xmlapi.server.requests.AbstractSliderRequest;

import java.util.LinkedList;
import java.util.logging.Level;

public class GetSlideRequest extends AbstractSliderRequest
{
	private int slideNumber;
	
	/**
	 * Reads the top-level SlideNumber element; all other elements are handled by the superclass.
	 */
	@Override
	public void processElement(final String name, final String value, final LinkedList<String> parents)
	{
		// Only a SlideNumber directly under the message root counts. Nested ones and all other
		// elements go to the superclass.
		if (parents.isEmpty())
		{
			if ("SlideNumber".equals(name))
			{
				try
				{
					slideNumber = Integer.parseInt(value);
				}
				catch (final NumberFormatException e)
				{
					// A non-numeric value is logged, and the number keeps its prior value, which
					// is 0 if none was set.
					LOGGER.log(Level.WARNING, "Slide number is not an int: " + value, e);
				}
			}
			else
			{
				super.processElement(name, value, parents);
			}
		}
		else
		{
			super.processElement(name, value, parents);
		}
	}
	
	public int getSlideNumber()
	{
		return slideNumber;
	}
	
	@Override
	public String getSliderSessionID()
	{
		return super.getSliderSessionID();
	}
}
