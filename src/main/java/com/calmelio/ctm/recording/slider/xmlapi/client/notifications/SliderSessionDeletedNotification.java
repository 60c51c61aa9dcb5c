/*
 * Takes the session ID from the parsed SliderSession, or gives null when none was read.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.notifications;

public class SliderSessionDeletedNotification extends AbstractSliderNotification
{
	@Override
	public String getSessionID()
	{
		return sliderSession != null ? sliderSession.getID() : null;
	}
}
