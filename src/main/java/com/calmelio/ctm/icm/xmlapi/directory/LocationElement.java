/*
 * Builds a LocationInfo from the text values of a Location element's direct children, creating it
 * on the first such value. Other values are logged. Until a value arrives, getLocation returns
 * null.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.Location;
import com.calmelio.ctm.directory.impl.LocationInfo;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Message element for location information.
 */
class LocationElement extends AbstractIncomingXMLMessage {
	
	Location getLocation() {
		return location;
	}

	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		String parent = parents.getLast();
		if (parent.equals("Location")) {
			if (null == location) {
				location = new LocationInfo();
			}
			
			XMLAPIHelper.setLocationProperty(name, value, location);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + parent);
		}
	}
	
	/**
	 * This field is package-private, so classes in this package can read or replace it directly.
	 */
	LocationInfo location;
}
