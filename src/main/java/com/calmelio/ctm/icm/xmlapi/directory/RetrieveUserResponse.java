package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.User;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Represents a server's response to the RetrieveUserRequest containing the user information. The response is filled by the parser through
 * startElement, processElement and endElement and is never invoked directly by application.
 * 
 */
public class RetrieveUserResponse extends DirectoryResponse {

	/**
	 * Null until a top-level User element closes. If several User elements appear, the last one
	 * wins.
	 */
	private User user;
	private UserElement userElement;

	/**
	 * Returns the user retrieved from the server.
	 * 
	 * @return the user.
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @see com.calmelio.ctm.icm.xmlapi.directory.DirectoryResponse#startElement(String, java.util.LinkedList)
	 */
	public void startElement(String theElementName, LinkedList<String> theParentElements) {

		super.startElement(theElementName, theParentElements);

		// Only a top-level User start tag creates the UserElement. Nested tags reach it only while
		// it is open.
		if (theParentElements.isEmpty()) {
			if (theElementName.equals("User")) {
				userElement = new UserElement();
			}
		} else {
			if (null != userElement) {
				userElement.startElement(theElementName, theParentElements);
			}
		}
	}

	/**
	 * @see com.calmelio.ctm.icm.xmlapi.directory.DirectoryResponse#processElement(String, String, java.util.LinkedList)
	 */
	public void processElement(String theElementName, String theElementValue, LinkedList<String> theParentElements) {

		if (theParentElements.isEmpty()) {
			// Every top-level value, such as the return code, is left to DirectoryResponse.
			super.processElement(theElementName, theElementValue, theParentElements);
		} else {
			if (null != userElement) {
				userElement.processElement(theElementName, theElementValue, theParentElements);
			} else {
				Logger.getLogger(this.getClass().getPackage().getName()).warning(
						"Unexpected element: " + theElementName);
			}
		}
	}

	/**
	 * @see com.calmelio.ctm.icm.xmlapi.directory.DirectoryResponse#endElement(String, java.util.LinkedList)
	 */
	public void endElement(String theElementName, LinkedList<String> theParentElements) {

		if (theParentElements.isEmpty()) {
			if (theElementName.equals("User")) {
				if (null != userElement) {
					// The finished user is taken and the parser dropped, so tags after this User
					// are not attached to it.
					user = userElement.getUser();
					userElement = null;
				}
			}
		} else {
			if (null != userElement) {
				userElement.endElement(theElementName, theParentElements);
			}
		}

		// Runs after the user has been stored.
		super.endElement(theElementName, theParentElements);
	}

}
