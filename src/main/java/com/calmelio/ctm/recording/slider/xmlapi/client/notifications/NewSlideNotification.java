/*
 * getSessionID reads the ID from the session parsed by the base class, and gives null when no
 * SliderSession element arrived.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.notifications;

import com.calmelio.ctm.recording.slider.ISliderSession;

public class NewSlideNotification extends AbstractSliderNotification
{
	@Override
	public String getSessionID()
	{
		return sliderSession != null ? sliderSession.getID() : null;
	}
	
	public ISliderSession getSliderSession()
	{
		return sliderSession;
	}
}
