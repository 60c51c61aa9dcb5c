/*
 * Base for outgoing slider responses: callers set the request ID and return value, optionally
 * error details, and add sessions; getMessageBody then writes them as XML encoded in UTF-8. The
 * list flag, fixed per subclass, decides whether sessions are wrapped in a SliderSessionList
 * element.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.requests;

import com.calmelio.ctm.recording.slider.ISliderManager;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.xmlapi.Helper;
import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.AbstractOutgoingXMLMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSliderResponse extends AbstractOutgoingXMLMessage {
	int requestID;
	XMLAPIConstants.ReturnValue returnValue;
	String errorDetails;
	List<ISliderSession> sliderSessions;
	boolean list;

	public AbstractSliderResponse(boolean list) {
		this.setMessageType(XmlUtils.MessageType.Response);
		this.list = list;
	}

	@Override
	protected byte[] getMessageBody() {
		// Both checks run before any XML is written, so a request ID of 0 or below, including the
		// default when none was set, or a missing return value fails with IllegalStateException.
		if (requestID <= 0)
			throw new IllegalStateException("Request ID must be set before converting the message to a byte array");
		if (returnValue == null)
			throw new IllegalStateException("Return value must be set before converting the message to a byte array");

		final XmlBuilder xml = new XmlBuilder();
		xml.setLineSeparator(m_sLineSeparator);
		xml.writeNode("RequestID", requestID);
		xml.writeNode("ReturnValue", returnValue.toString());
		// Error details are written only for a return value other than OK, so details set on a
		// successful response are dropped.
		if (returnValue != XMLAPIConstants.ReturnValue.OK && errorDetails != null) {
			xml.writeNode("ErrorDetails", errorDetails);
		}
		// With no session added the list stays null and nothing is written, not even an empty
		// SliderSessionList; with list true and two sessions, both property sets go inside one
		// SliderSessionList.
		if (sliderSessions != null) {
			if (list)
				xml.openNode("SliderSessionList");
			for (ISliderSession sliderSession : sliderSessions) {
				Helper.writeSliderSessionProperties(sliderSession, xml);
			}
			if (list)
				xml.closeNode();
		}
		try {
			return xml.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			final Logger logger = Logger.getLogger(ISliderManager.class.getPackage().getName());
			logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
			throw new RuntimeException("Encoding failed", e);
		}
	}

	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}

	public void setReturnValue(XMLAPIConstants.ReturnValue returnValue) {
		this.returnValue = returnValue;
	}

	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	public void addSliderSession(ISliderSession sliderSession) {
		if (sliderSessions == null)
			sliderSessions = new ArrayList<ISliderSession>();
		sliderSessions.add(sliderSession);
	}
}
