/*
 * Base for outgoing slider notifications: the constructor marks the message as a notification, and
 * the body is the session's properties, written by Helper and encoded as UTF-8. Subclasses set the
 * message name and make setSliderSession public.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.notifications;

import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.xmlapi.Helper;
import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.AbstractOutgoingXMLMessage;

import java.io.UnsupportedEncodingException;

public class AbstractSliderNotification extends AbstractOutgoingXMLMessage {
	private ISliderSession sliderSession;
	
	public AbstractSliderNotification() {
		setMessageType(XmlUtils.MessageType.Notification);
	}

	@Override
	protected byte[] getMessageBody() {
		XmlBuilder xml = new XmlBuilder();
		xml.setLineSeparator(m_sLineSeparator);

		// The session must be set before the body is built; without it an IllegalStateException is
		// thrown.
		if (sliderSession != null) {
			Helper.writeSliderSessionProperties(sliderSession, xml);
			try {
				return xml.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Unexpected error", e);
			}
		}
		throw new IllegalStateException("Slider session must be set before converting the message to a byte array");
	}

	protected void setSliderSession(ISliderSession sliderSession) {
		this.sliderSession = sliderSession;
	}
}
