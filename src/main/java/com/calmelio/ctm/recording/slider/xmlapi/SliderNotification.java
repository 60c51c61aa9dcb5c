package com.calmelio.ctm.recording.slider.xmlapi;

import com.calmelio.ctm.xmlapi.XMLNotification;

/**
 * XMLAPI Notification class for slider notifications.  
 *
 */
public abstract class SliderNotification extends XMLNotification
{
	/**
	 * Get the slider session ID in the notification.
	 * 
	 * @return The id of the slider session from which the notification originated.
	 */
	public abstract String getSessionID();
}
