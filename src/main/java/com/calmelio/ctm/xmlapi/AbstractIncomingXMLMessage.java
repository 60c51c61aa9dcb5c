package com.calmelio.ctm.xmlapi;

import com.calmelio.ctm.util.XmlUtils;

import java.util.LinkedList;

/**
 * Base class for Incoming Message.
 *
 */
public abstract class AbstractIncomingXMLMessage extends XmlUtils.Message {

	/**
	 * Called when new element start is found in XML Message.
	 *
	 * @param sElementName name of the element
	 * @param parents path to the parent elements
	 */
	public void startElement(String sElementName, LinkedList<String> parents) {
		// Default implementation does nothing
	}

	/**
	 * Called when new element end is found in XML Message.
	 *
	 * @param sElementName name of the element
	 * @param parents path to the parent elements
	 */
	public void endElement(String sElementName, LinkedList<String> parents) {
		// Default implementation does nothing
	}
}
