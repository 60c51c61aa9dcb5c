/*
 * Base for incoming slider requests: processElement keeps the top-level RequestID and
 * SliderSessionID and ignores every other element. Subclasses read their own elements and pass the
 * rest through.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.requests;

import com.calmelio.ctm.recording.slider.ISliderManager;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSliderRequest extends AbstractIncomingXMLMessage {
	protected static final Logger LOGGER = Logger.getLogger(ISliderManager.class.getPackage().getName());

	private int requestID;
	private String sliderSessionID;

	@Override
	public void processElement(String elementName, String elementValue, LinkedList<String> path) {
		if (path.isEmpty()) {
			if ("RequestID".equals(elementName)) {
				try {
					this.requestID = Integer.parseInt(elementValue);
				}
				catch (NumberFormatException e) {
					// A RequestID that is not an integer, such as "abc", is logged and skipped, so
					// the ID keeps its earlier value, 0 if none was read.
					LOGGER.log(Level.WARNING, "request ID is not an int, ignoring: " + elementValue, e);
				}
				return;
			}
			if ("SliderSessionID".equals(elementName)) {
				this.sliderSessionID = elementValue;
				return;
			}
		}
	}

	public int getRequestID() {
		return requestID;
	}

	protected String getSliderSessionID() {
		return sliderSessionID;
	}
}
