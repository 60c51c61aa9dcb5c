package com.calmelio.ctm.icm.xmlapi.directory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Represents a server's response to the UpdateUserRequest. The response is filled by the parser and is never invoked directly by application.
 * 
 */
public class UpdateUserResponse extends DirectoryResponse {

	/**
	 * Null until the first FailedVirtualRoomID arrives, which lets the getter tell "none reported"
	 * apart from "none failed".
	 */
	private List<String> failedVirtualRoomIDs;

	/**
	 * Returns the list of failed virtual room IDs, i.e. the rooms that were not updated successfully.
	 * 
	 * @return the list of failed virtual room IDs if any were reported; otherwise null when the return code is Ok and an empty list when it is
	 *         not.
	 */
	public List<String> getFailedVirtualRoomIDs() {
		if (null != failedVirtualRoomIDs) {
			return failedVirtualRoomIDs;
		} else if (XMLAPIConstants.OperationResultType.OK.toString().equals(getReturnValue())) {
			return null;
		} else {
			return new ArrayList<String>(0);
		}
	}

	/**
	 * @see com.calmelio.ctm.icm.xmlapi.directory.DirectoryResponse#processElement(String, String, java.util.LinkedList)
	 */
	public void processElement(String theElementName, String theElementValue, LinkedList<String> theParentElements) {

		if (theParentElements.isEmpty()) {
			if (theElementName.equals("FailedVirtualRoomID")) {
				if (null == failedVirtualRoomIDs) {
					failedVirtualRoomIDs = new LinkedList<String>();
				}
				failedVirtualRoomIDs.add(theElementValue);
			} else {
				super.processElement(theElementName, theElementValue, theParentElements);
			}
		} else {
			// Logs the parent name, not the element name.
			Logger.getLogger(this.getClass().getPackage().getName()).warning(
					"Unexpected element: " + theParentElements.getLast());
		}
	}

}
