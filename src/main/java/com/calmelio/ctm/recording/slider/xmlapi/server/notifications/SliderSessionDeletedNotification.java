/*
 * Notification named Slider_Session_Deleted_Notification; its body is the base class's session
 * properties, and setSliderSession is made public here.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.notifications;

import com.calmelio.ctm.recording.slider.ISliderSession;

public class SliderSessionDeletedNotification extends AbstractSliderNotification {
	public SliderSessionDeletedNotification() {
		setMessageName("Slider_Session_Deleted_Notification");
	}

	@Override
	public void setSliderSession(ISliderSession sliderSession) {
		super.setSliderSession(sliderSession);
	}
}
