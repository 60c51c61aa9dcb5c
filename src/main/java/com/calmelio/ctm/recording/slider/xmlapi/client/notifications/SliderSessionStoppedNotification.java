/*
 * getSessionID and getSliderSession both rely on the base class having built a session; each gives
 * null if no SliderSession element arrived.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.notifications;

import com.calmelio.ctm.recording.slider.ISliderSession;

public class SliderSessionStoppedNotification extends AbstractSliderNotification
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
