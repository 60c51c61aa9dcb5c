/*
 * Notification named Slider_Session_Failed_Notification that replaces the base body with a session
 * identifier plus an optional reason and details. It keeps its own session field, which its
 * setSliderSession and getMessageBody use in place of the base class's.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.notifications;

import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.util.XmlBuilder;

import java.io.UnsupportedEncodingException;

public class SliderSessionFailedNotification extends AbstractSliderNotification {
	private ISliderSession sliderSession;
	private String reason;
	private String details;

	public SliderSessionFailedNotification() {
		setMessageName("Slider_Session_Failed_Notification");
	}

	@Override
	public void setSliderSession(ISliderSession sliderSession) {
		this.sliderSession = sliderSession;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	@Override
	protected byte[] getMessageBody() {
		XmlBuilder xml = new XmlBuilder();
		xml.setLineSeparator(m_sLineSeparator);

		if (sliderSession != null) {
			// The session ID is preferred; when it is null the meeting ID identifies the session
			// instead.
			if (sliderSession.getID() != null)
				xml.writeNode("SliderSessionID", sliderSession.getID());
			else
				xml.writeNode("MeetingID", sliderSession.getMeetingID());
			if (reason != null) {
				xml.writeNode("Reason", reason);
				// Details are written only alongside a reason, so details set without a reason are
				// left out.
				if (details != null)
					xml.writeNode("Details", details);
			}
			try {
				return xml.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Unexpected error", e);
			}
		}
		throw new IllegalStateException("Slider session must be set before converting the message to a byte array");
	}
}
