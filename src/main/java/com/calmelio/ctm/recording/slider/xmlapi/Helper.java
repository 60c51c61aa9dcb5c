package com.calmelio.ctm.recording.slider.xmlapi;

import com.calmelio.ctm.recording.slider.ISliderManager;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.impl.SliderSession;
import com.calmelio.ctm.util.XmlBuilder;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helper class to simplify common operations.
 *
 */
public final class Helper
{
	/**
	 * Set property of slider session from String value.
	 * 
	 * @param sliderSession the SliderSession object on which a property will be set.
	 * @param name the name of the property that will be set.
	 * @param value the value of the object property from String.
	 */
	public static final void setSliderSessionProperty(SliderSession sliderSession, String name, String value)
	{
		// Names are compared by calling equals on the constant, so a null name reaches the last
		// branch and is only logged.
		if(XMLAPIConstants.SLIDER_SESSION_ID.equals(name))
		{
			sliderSession.setID(value);
		}
		else if(XMLAPIConstants.STATUS.equals(name))
		{
			ISliderSession.Status status;
			try
			{
				// valueOf needs the exact constant name. Any other text is logged and stored as
				// UNKNOWN, so the message still parses.
				status = ISliderSession.Status.valueOf(value);
			}
			catch(IllegalArgumentException iae)
			{
				String packageName = ISliderManager.class.getPackage().getName();
				Logger.getLogger(packageName).log(Level.WARNING, "Invalid slider session status: " + value, iae);
				status = ISliderSession.Status.UNKNOWN;
			}
			
			sliderSession.setStatus(status);
		}
		else if(XMLAPIConstants.SLIDE_COUNT.equals(name))
		{
			int slideCount;
			try
			{
				// A count that is not a number is logged and stored as 0. The writer emits any
				// count of 0 or more, so this 0 is written back out.
				slideCount = Integer.parseInt(value);
			}
			catch(NumberFormatException nfe)
			{
				String packageName = ISliderManager.class.getPackage().getName();
				Logger.getLogger(packageName).log(Level.WARNING, "Slider session slide count is not a number: " + value, nfe);
				slideCount = 0;
			}

			sliderSession.setSlideCount(slideCount);
		}
		else if(XMLAPIConstants.MEETING_ID.equals(name))
		{
			sliderSession.setMeetingID(value);
		}
		else if(XMLAPIConstants.MEETING_TIMESTAMP.equals(name))
		{
			long timestamp;
			try
			{
				// A timestamp that is not a number falls back to 0, which the writer still emits
				// because only negative timestamps are skipped.
				timestamp = Long.parseLong(value);
			}
			catch(NumberFormatException nfe)
			{
				String packageName = ISliderManager.class.getPackage().getName();
				Logger.getLogger(packageName).log(Level.WARNING, "Slider session meeting timestamp is not a number: " + value, nfe);
				
				timestamp = 0;
			}

			sliderSession.setMeetingTimestamp(timestamp);
		}
		else if(XMLAPIConstants.PRESENTER_ID.equals(name))
		{
			sliderSession.setPresenterID(value);
		}
		else if(XMLAPIConstants.PRESENTER_TIMESTAMP.equals(name))
		{
			long timestamp;
			try
			{
				timestamp = Long.parseLong(value);
			}
			catch(NumberFormatException nfe)
			{
				String packageName = ISliderManager.class.getPackage().getName();
				Logger.getLogger(packageName).log(Level.WARNING, "Slider session presenter timestamp is not a number: " + value, nfe);
				
				timestamp = 0;
			}

			sliderSession.setPresenterTimestamp(timestamp);
		}
		else
		{
			// Unknown names are logged and ignored, so newer peers can add properties without
			// breaking this parser.
			String packageName = ISliderManager.class.getPackage().getName();
			Logger.getLogger(packageName).warning("Unknown slider session property: " + name);
		}
	}
	
	/**
	 * Write slider session properties to xml.
	 * 
	 * @param sliderSession the SliderSession object from which data is read.
	 * @param xmlBuilder the XmlBuilder that will take the data.
	 */
	public static final void writeSliderSessionProperties(ISliderSession sliderSession, XmlBuilder xmlBuilder)
	{
		// All properties go inside one SliderSession node, which is the parent that the readers
		// match before calling setSliderSessionProperty.
		xmlBuilder.openNode(XMLAPIConstants.SLIDER_SESSION);

		// string
		String sValue = sliderSession.getID();
		// A null string is left out entirely, so a reader sees no element and never calls the
		// matching setter.
		if(sValue != null)
			xmlBuilder.writeNode(XMLAPIConstants.SLIDER_SESSION_ID, sValue);
		sValue = sliderSession.getMeetingID();
		if(sValue != null)
			xmlBuilder.writeNode(XMLAPIConstants.MEETING_ID, sValue);
		sValue = sliderSession.getPresenterID();
		if(sValue != null)
			xmlBuilder.writeNode(XMLAPIConstants.PRESENTER_ID, sValue);
		
		// integer
		int iValue = sliderSession.getSlideCount();
		// Negative values mark an absent property. A count of -1 writes no SlideCount node, while
		// 0 is written.
		if(iValue >= 0)
			xmlBuilder.writeNode(XMLAPIConstants.SLIDE_COUNT, iValue);
		
		// long
		long lValue = sliderSession.getMeetingTimestamp();
		if(lValue >= 0)
			xmlBuilder.writeNode(XMLAPIConstants.MEETING_TIMESTAMP, lValue);
		lValue = sliderSession.getPresenterTimestamp();
		if(lValue >= 0)
			xmlBuilder.writeNode(XMLAPIConstants.PRESENTER_TIMESTAMP, lValue);
		
		// enum
		
		ISliderSession.Status status = sliderSession.getStatus();
		// Status is always written. Null becomes UNKNOWN, the same value the reader stores for
		// unrecognized text.
		if(status == null)
			status = ISliderSession.Status.UNKNOWN;
		// The reader parses this with valueOf, so toString must produce the constant name.
		xmlBuilder.writeNode(XMLAPIConstants.STATUS, status.toString());
		
		xmlBuilder.closeNode();
	}
	
	private Helper()
	{
		/*
		 * To prevent this class from being instantiated.
		 */
	}
}
