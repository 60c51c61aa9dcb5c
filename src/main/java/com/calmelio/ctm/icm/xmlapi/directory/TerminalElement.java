package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.Terminal;
import com.calmelio.ctm.directory.TerminalType;
import com.calmelio.ctm.directory.impl.AbstractTerminal;
import com.calmelio.ctm.directory.impl.DualTerminal;
import com.calmelio.ctm.directory.impl.H320Terminal;
import com.calmelio.ctm.directory.impl.H323Terminal;
import com.calmelio.ctm.directory.impl.MobileTerminal;
import com.calmelio.ctm.directory.impl.SIPTerminal;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Auxiliary class for the parsing of various types of terminals (H323, SIP, Mobile, Dual...). Should not be instantiated by application.
 * 
 */
class TerminalElement extends AbstractIncomingXMLMessage {

	/**
	 * Wrapper tag name, e.g. AssociatedTerminal. A tag whose immediate parent has this name counts
	 * as a direct child of the terminal.
	 */
	private String elementName;
	private LocationElement locationElement;
	private Terminal terminal;

	/*
	 * Storage for the terminal properties that are encountered before the actual terminal instance can be created.
	 */
	private Map<String, String> properties;

	TerminalElement(String theElementName) {
		elementName = theElementName;
	}

	/**
	 * @see com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage#startElement(String, java.util.LinkedList)
	 */
	public void startElement(String theElementName, LinkedList<String> theParentElements) {
		String parentName = theParentElements.getLast();

		// Only direct children of the wrapper pick the terminal class or open a Location. Tag
		// names must match TerminalType names exactly; an unknown one leaves terminal null, and a
		// second type tag replaces the first.
		if (parentName.equals(elementName)) {
			if (theElementName.equals(TerminalType.H323.toString())) {
				terminal = new H323Terminal();
			} else if (theElementName.equals(TerminalType.SIP.toString())) {
				terminal = new SIPTerminal();
			} else if (theElementName.equals(TerminalType.Mobile.toString())) {
				terminal = new MobileTerminal();
			} else if (theElementName.equals(TerminalType.H320.toString())) {
				terminal = new H320Terminal();
			} else if (theElementName.equals(TerminalType.Dual.toString())) {
				terminal = new DualTerminal();
			} else if (theElementName.equals("Location")) {
				locationElement = new LocationElement();
			}
		}
	}

	/**
	 * @see com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage#processElement(String, String, java.util.LinkedList)
	 */
	public void processElement(String theElementName, String theElementValue, LinkedList<String> theParentElements) {
		// The parent list must not be empty; getLast throws NoSuchElementException on an empty
		// LinkedList.
		String parentName = theParentElements.getLast();

		if (parentName.equals(elementName)) {
			// Element is a direct child of the Terminal - the element must be a
			// terminal property
			if (null != terminal) {
				// Set property directly if an instance of terminal was already created
				setTerminalProperty(theElementName, theElementValue, parentName);
			} else {
				// Store property for a while if an instance of terminal was not
				// yet created
				savePendingProperty(theElementName, theElementValue);
			}
		} else if (parentName.equals("Location")) {
			// Element is a child of the Location element - parse it as a
			// Location element
			locationElement.processElement(theElementName, theElementValue, theParentElements);
		} else {
			// Otherwise the element is a terminal property but is a direct
			// child of some inner element
			setTerminalProperty(theElementName, theElementValue, parentName);
		}
	}

	/**
	 * @see com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage#endElement(String, java.util.LinkedList)
	 */
	public void endElement(String theElementName, LinkedList<String> theParentElements) {
		// Fires on every direct-child end tag once a terminal exists. A Location or properties
		// that arrived before the type tag are applied then, properties in arrival order. They are
		// cleared so they apply only once, and are discarded if no terminal is ever created.
		if (null != terminal && theParentElements.getLast().equals(elementName)) {
			if (null != locationElement) {
				((AbstractTerminal) terminal).setLocation(locationElement.getLocation());
				locationElement = null;
			}
			if (null != properties) {
				Iterator<Map.Entry<String, String>> entries = properties.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry<String, String> property = entries.next();
					setTerminalProperty(property.getKey(), property.getValue(), elementName);
				}
				properties = null;
			}
		}
	}

	/**
	 * Returns the parsed terminal instance. The returned instance should be cast to the appropriate terminal type...
	 * 
	 * @return the actual terminal instance.
	 */
	Terminal getTerminal() {
		return terminal;
	}

	/**
	 * A repeated name overwrites the earlier pending value but keeps its original position.
	 */
	private void savePendingProperty(String theName, String theValue) {
		if (null == properties) {
			properties = new LinkedHashMap<String, String>();
		}

		properties.put(theName, theValue);
	}

	private void setTerminalProperty(String theName, String theValue, String theParentName) {
		if (null != terminal) {
			// Only Dual handling receives the parent name, so it can tell which inner element a
			// value belongs to. Other terminal types ignore it, and unknown types drop the value
			// silently.
			switch (terminal.getType()) {
			case H323:
				XMLAPIHelper.setH323TerminalProperty(theName, theValue, (H323Terminal) terminal);
				break;

			case H320:
				XMLAPIHelper.setH320TerminalProperty(theName, theValue, (H320Terminal) terminal);
				break;

			case SIP:
				XMLAPIHelper.setSIPTerminalProperty(theName, theValue, (SIPTerminal) terminal);
				break;

			case Mobile:
				XMLAPIHelper.setMobileTerminalProperty(theName, theValue, (MobileTerminal) terminal);
				break;

			case Dual:
				XMLAPIHelper.setDualTerminalProperty(theName, theValue, theParentName, (DualTerminal) terminal);
				break;

			default:
				break;
			}
		} else {
			Logger.getLogger(this.getClass().getPackage().getName()).log(
					Level.SEVERE,
					"Malformed XML: " + theName + " terminal property was encountered outside of "
							+ theParentName + " element");
		}
	}
}
