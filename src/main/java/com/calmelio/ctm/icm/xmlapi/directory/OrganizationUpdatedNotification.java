package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.Organization;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Notification about organization updates
 * (addition, deletion, modification)
 *
 */
public class OrganizationUpdatedNotification extends DirectoryNotification {

	/**
	 * Stays null until an Operation other than DELETED is parsed or an OrganizationInfo closes, so
	 * getOrganizations can return null.
	 */
	private List<Organization> organizations;
	/**
	 * Stays null until a DELETED Operation or a DeletedOrganizationID is parsed, so
	 * getDeletedOrganizationIDs can return null.
	 */
	private List<String> organizationIDs;
	private OrganizationElement organizationElement;

	/**
	 * Returns list of IDs of deleted organizations.
	 * 
	 * @return list of deleted organizations
	 */
	public List<String> getDeletedOrganizationIDs() {
		return organizationIDs;
	}

	/**
	 * Returns list of organizations.
	 * 
	 * @return list of organizations
	 */
	public List<Organization> getOrganizations() {
		return organizations;
	}

	/**
	 * Processes each discovered element in the notification body.
	 */
	@Override
	public void processElement(String elementName, String elementValue, LinkedList<String> parents) {
		// Only top-level elements are handled here; nested ones go to the open OrganizationInfo,
		// or are logged when none is open.
		if (parents.isEmpty()) {
			if (elementName.equals("Operation")) {
				operation = XMLAPIHelper.parseOperationType(elementValue);
				// Only the list for this operation is created; the other stays null.
				if (operation == XMLAPIConstants.OperationType.DELETED) {
					if (null == organizationIDs) {
						organizationIDs = new LinkedList<String>();
					}
				} else if (null == organizations) {
					organizations = new LinkedList<Organization>();
				}
			} else if (elementName.equals("DeletedOrganizationID")) {
				if (null == organizationIDs) {
					organizationIDs = new LinkedList<String>();
				}
				organizationIDs.add(elementValue);
			} else {
				super.processElement(elementName, elementValue, parents);
			} 
		} else if (null != organizationElement) {
			organizationElement.processElement(elementName, elementValue, parents);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + elementName);
		}
	}

	/**
	 * Handles start of element. Information about organization
	 * is stored in separate element which, in turn, does it
	 * own element parsing.
	 */
	@Override
	public void startElement(String elementName, LinkedList<String> parents) {
		super.startElement(elementName, parents);  // Do not skip base class functionality
		if (parents.isEmpty()) {
			if (elementName.equals("OrganizationInfo")) {
				organizationElement = new OrganizationElement();
			}
		} else if (null != organizationElement) {
			organizationElement.startElement(elementName, parents);
		}
	}

	/**
	 * Handles processing of the organization info when all its
	 * elements were processed.
	 */
	@Override
	public void endElement(String elementName, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (elementName.equals("OrganizationInfo")) {
				if (null != organizationElement) {
					if (null == organizations) {
						organizations = new LinkedList<Organization>();
					}
					// The organization is added only when the top-level OrganizationInfo closes;
					// clearing the field stops later nested elements from reaching a finished one.
					organizations.add(organizationElement.getOrganization());
					organizationElement = null;
				} else {
					Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Malformed XML: end tag of " + elementName + " element was encountered, but there was no start tag");
				}
			}
		} else if (null != organizationElement) {
			organizationElement.endElement(elementName, parents);
		}
		super.endElement(elementName, parents); // Do not skip base class functionality
	}
}
