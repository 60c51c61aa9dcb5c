/*
 * Notification named New_Slide_Notification; it reuses the base body of session properties and
 * makes setSliderSession public.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.notifications;

import com.calmelio.ctm.recording.slider.ISliderSession;

public class NewSlideNotification extends AbstractSliderNotification {
	public NewSlideNotification() {
		setMessageName("New_Slide_Notification");
	}

	@Override
	public void setSliderSession(ISliderSession sliderSession) {
		super.setSliderSession(sliderSession);
	}
}
