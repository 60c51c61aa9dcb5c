package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.VirtualRoomVisibility;
import com.calmelio.ctm.directory.impl.VirtualRoomVisibilityInfo;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Represents a server's response to the RetrieveVirtualRoomLookAndFeelRequest containing global settings for the visibility of virtual room attributes
 * and default values for some of them. The response is filled by the parser and is never invoked directly by application.
 * 
 */
public class RetrieveVirtualRoomLookAndFeelResponse extends DirectoryResponse {

	/**
	 * Null until the first child of Settings arrives, so getVirtualRoomVisibility returns null
	 * when the response has no settings.
	 */
	private VirtualRoomVisibilityInfo settings;

	/**
	 * Returns the settings for the visibility of virtual room attributes.
	 * 
	 * @return the settings.
	 */
	public VirtualRoomVisibility getVirtualRoomVisibility() {
		return settings;
	}

	/**
	 * @see com.calmelio.ctm.icm.xmlapi.directory.DirectoryResponse#processElement(String, String, java.util.LinkedList)
	 */
	public void processElement(String theElementName, String theElementValue, LinkedList<String> theParentElements) {

		if (theParentElements.isEmpty()) {
			super.processElement(theElementName, theElementValue, theParentElements);
		} else {
			// Only values whose immediate parent is Settings are applied, all onto one instance
			// created on first use. Other nested values are logged and dropped.
			if (theParentElements.getLast().equals("Settings")) {
				if (null == settings) {
					settings = new VirtualRoomVisibilityInfo();
				}
				XMLAPIHelper.setVirtualRoomVisibilityProperty(theElementName, theElementValue, settings);
			} else {
				Logger.getLogger(this.getClass().getPackage().getName()).warning(
						"Unexpected element: " + theElementName);
			}
		}
	}
}
