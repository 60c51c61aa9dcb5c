/*
 * Builds one directory user from the parse events nested under a User element, which the two user
 * response classes forward here after creating an instance on a top-level User start tag. Events
 * whose innermost parent is User are handled directly: AllowedMeetingTypeID values are collected,
 * the four known containers open a sub-parser, and anything else becomes a user property. Deeper
 * events go to whichever sub-parser is open. A container's end tag moves its sub-parser's result
 * into a list or onto the user, and getUser, called by the response on the User end tag, copies
 * the lists into the user as arrays.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.AddressBookItem;
import com.calmelio.ctm.directory.DirectoryAttribute;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.VirtualRoom;
import com.calmelio.ctm.directory.impl.DirectoryUser;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Auxiliary class for the parsing of the User information. Should not be instantiated by application.
 * 
 */
class UserElement extends AbstractIncomingXMLMessage {

	/**
	 * Each list is created on the first start tag of its container, so it stays null when the user
	 * has no such items, and getUser then leaves that user property unset.
	 */
	private List<AddressBookItem> addressBookList;
	private List<DirectoryAttribute> alternativeLoginIDList;
	private List<String> meetingTypeIDList;
	private List<VirtualRoom> virtualRoomList;

	/**
	 * At most one of these sub-parsers is expected to be open at a time; each is set on its start
	 * tag and cleared on its end tag.
	 */
	private AddressBookItemElement addressBookItemElement;
	private AlternativeLoginIDElement alternativeLoginIDElement;
	private TerminalElement terminalElement;
	private VirtualRoomElement virtualRoomElement;
	/**
	 * Created eagerly so simple properties can be written onto it as they arrive, before any
	 * nested containers are seen.
	 */
	private DirectoryUser user = new DirectoryUser();

	/**
	 * @see com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage#startElement(String, java.util.LinkedList)
	 */
	public void startElement(String theElementName, LinkedList<String> theParentElements) {
		// getLast needs a non-empty parent list; the response classes only forward events whose
		// parent list is non-empty.
		String parentName = theParentElements.getLast();

		if (parentName.equals("User")) {
			if (theElementName.equals("AddressBookItem")) {
				addressBookItemElement = new AddressBookItemElement();

				if (null == addressBookList) {
					addressBookList = new LinkedList<AddressBookItem>();
				}
			} else if (theElementName.equals("AlternativeLoginID")) {
				alternativeLoginIDElement = new AlternativeLoginIDElement();

				if (null == alternativeLoginIDList) {
					alternativeLoginIDList = new LinkedList<DirectoryAttribute>();
				}
			} else if (theElementName.equals("VirtualRoom")) {
				virtualRoomElement = new VirtualRoomElement();

				if (null == virtualRoomList) {
					virtualRoomList = new LinkedList<VirtualRoom>();
				}
			} else if (theElementName.equals("AssociatedTerminal")) {
				// The sub-parser is given its container name so it can tell its direct children
				// apart from deeper nested ones.
				terminalElement = new TerminalElement("AssociatedTerminal");
			}
		} else if (null != addressBookItemElement) {
			addressBookItemElement.startElement(theElementName, theParentElements);
		} else if (null != alternativeLoginIDElement) {
			alternativeLoginIDElement.startElement(theElementName, theParentElements);
		} else if (null != terminalElement) {
			terminalElement.startElement(theElementName, theParentElements);
		} else if (null != virtualRoomElement) {
			virtualRoomElement.startElement(theElementName, theParentElements);
		}
	}

	/**
	 * @see com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage#processElement(String, String, java.util.LinkedList)
	 */
	public void processElement(String theElementName, String theElementValue, LinkedList<String> theParentElements) {
		String parentName = theParentElements.getLast();

		if (parentName.equals("User")) {
			if (theElementName.equals("AllowedMeetingTypeID")) {
				if (null == meetingTypeIDList) {
					meetingTypeIDList = new LinkedList<String>();
				}

				meetingTypeIDList.add(theElementValue);
			} else {
				// Any other direct child of User, known or not, is handed to the helper as a user
				// property.
				XMLAPIHelper.setUserProperty(theElementName, theElementValue, user);
			}
		} else if (null != addressBookItemElement) {
			addressBookItemElement.processElement(theElementName, theElementValue, theParentElements);
		} else if (null != alternativeLoginIDElement) {
			alternativeLoginIDElement.processElement(theElementName, theElementValue, theParentElements);
		} else if (null != terminalElement) {
			terminalElement.processElement(theElementName, theElementValue, theParentElements);
		} else if (null != virtualRoomElement) {
			virtualRoomElement.processElement(theElementName, theElementValue, theParentElements);
		} else {
			// Reached for nested elements inside an unrecognized child of User, since no
			// sub-parser was opened for it.
			Logger.getLogger(this.getClass().getPackage().getName()).warning("Unexpected element: " + parentName);
		}
	}

	/**
	 * @see com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage#endElement(String, java.util.LinkedList)
	 */
	public void endElement(String theElementName, LinkedList<String> theParentElements) {
		String parentName = theParentElements.getLast();

		if (parentName.equals("User")) {
			if (theElementName.equals("AddressBookItem")) {
				if (null != addressBookItemElement) {
					// The list cannot be null here because the matching start tag created it
					// together with the sub-parser.
					addressBookList.add(addressBookItemElement.getAddressBookItem());
					addressBookItemElement = null;
				} else {
					// output a warning: no start tag of the element was encountered - malformed XML
					Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,
							"Malformed XML: end tag of " + theElementName + " element was encountered, but there was no start tag");
				}
			}
			if (theElementName.equals("AlternativeLoginID")) {
				if (null != alternativeLoginIDElement) {
					alternativeLoginIDList.add(alternativeLoginIDElement.getAlternativeLoginID());
					alternativeLoginIDElement = null;
				} else {
					// output a warning: no start tag of the element was encountered - malformed XML
					Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,
							"Malformed XML: end tag of " + theElementName + " element was encountered, but there was no start tag");
				}
			} else if (theElementName.equals("VirtualRoom")) {
				if (null != virtualRoomElement) {
					virtualRoomList.add(virtualRoomElement.getVirtualRoom());
					virtualRoomElement = null;
				} else {
					// output a warning: no start tag of the element was encountered - malformed XML
					Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,
							"Malformed XML: end tag of " + theElementName + " element was encountered, but there was no start tag");
				}
			} else if (theElementName.equals("AssociatedTerminal")) {
				if (null != terminalElement) {
					// The terminal is null when the container had no recognized terminal-type
					// child, and is then passed on as null.
					user.setTerminal(terminalElement.getTerminal());
					terminalElement = null;
				} else {
					// output a warning: no start tag of the element was encountered - malformed XML
					Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,
							"Malformed XML: end tag of " + theElementName + " element was encountered, but there was no start tag");
				}
			}
		} else if (null != addressBookItemElement) {
			addressBookItemElement.endElement(theElementName, theParentElements);
		} else if (null != alternativeLoginIDElement) {
			alternativeLoginIDElement.endElement(theElementName, theParentElements);
		} else if (null != terminalElement) {
			terminalElement.endElement(theElementName, theParentElements);
		} else if (null != virtualRoomElement) {
			virtualRoomElement.endElement(theElementName, theParentElements);
		}
	}

	/**
	 * Returns the parsed user instance.
	 * 
	 * @return the user instance.
	 */
	User getUser() {
		// Each list is cleared after conversion, so a second call keeps the arrays already set and
		// only adds items collected since the first call.
		if (null != addressBookList) {
			user.setAddressBook(addressBookList.toArray(new AddressBookItem[0]));
			addressBookList = null;
		}

		if (null != alternativeLoginIDList) {
			user.setAlternativeLoginIDs(alternativeLoginIDList.toArray(new DirectoryAttribute[0]));
			alternativeLoginIDList = null;
		}
		if (null != meetingTypeIDList) {
			user.setAllowedMeetingTypeIDs(meetingTypeIDList.toArray(new String[0]));
			meetingTypeIDList = null;
		}

		if (null != virtualRoomList) {
			user.setVirtualRooms(virtualRoomList.toArray(new VirtualRoom[0]));
			virtualRoomList = null;
		}

		return user;
	}
}
