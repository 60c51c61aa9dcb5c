/*
 * Collects the text values of the direct children of an AlternativeLoginID element into an
 * AlternativeLoginID created with this object. Values under any other enclosing element are only
 * logged as warnings. The owner reads the result through getAlternativeLoginID.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.impl.AlternativeLoginID;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Alternative login ID element.
 */
public class AlternativeLoginIDElement extends AbstractIncomingXMLMessage {

	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		String parent = parents.getLast();
		if (parent.equals("AlternativeLoginID")) {
			XMLAPIHelper.setAlternativeLoginIDProperty(name, value, alternativeLoginID);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + parent);
		}
	}
	
	AlternativeLoginID getAlternativeLoginID() {
		return alternativeLoginID;
	}
	
	private AlternativeLoginID alternativeLoginID = new AlternativeLoginID();
}
