package com.calmelio.ctm.icm.xmlapi.directory;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a notification from ICM server about the completion of the next directory synchronization.
 * 
 */
public class SynchronizedFromDirectoryNotification extends DirectoryNotification {

	/**
	 * Returned as-is when KindOfSynchronization is absent or has an unknown value.
	 */
	private XMLAPIConstants.DirectorySynchronizationType type = XMLAPIConstants.DirectorySynchronizationType.USER_SYNCHRONIZED;

	/**
	 * Returns information about the type of directory synchronization that occurred.
	 * 
	 * @return the type of directory synchronization.
	 */
	public XMLAPIConstants.DirectorySynchronizationType getSynchronizationType() {
		return type;
	}

	/**
	 * @see com.calmelio.ctm.icm.xmlapi.directory.DirectoryNotification#processElement(String, String, java.util.LinkedList)
	 */
	public void processElement(String theElementName, String theElementValue, LinkedList<String> theParentElements) {

		if (theParentElements.isEmpty()) {
			if (theElementName.equals("KindOfSynchronization")) {
				try {
					// valueOf needs an exact, case-sensitive constant name. An unknown value is
					// logged and the previous type is kept.
					type = XMLAPIConstants.DirectorySynchronizationType.valueOf(theElementValue);
				} catch (IllegalArgumentException e) {
					Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,
							"Unknown directory synchronization type: " + theElementValue, e);
				}
			} else {
				super.processElement(theElementName, theElementValue, theParentElements);
			}
		} else {
			Logger.getLogger(this.getClass().getPackage().getName()).warning("Unexpected element: " + theElementName);
		}
	}
}
