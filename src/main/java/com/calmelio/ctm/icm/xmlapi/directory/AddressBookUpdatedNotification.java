package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.AddressBookItem;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Address book updated notification.
 */
public class AddressBookUpdatedNotification extends DirectoryNotification {

	/**
	 * Gets IDs of the deleted address book items.
	 * @return the IDs, or <code>null</code> if the {@link #getOperation() operation} is not {@link XMLAPIConstants.OperationType#DELETED}
	 */
	public List<String> getDeletedAddressBookItemIDs() {
		return addressBookItemIDs;
	}
	
	/**
	 * Gets ID of the user whose address book was updated.
	 * @return the ID
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * Gets updated address book items.
	 * @return the address book items, or <code>null</code> if the {@link #getOperation() operation} is {@link XMLAPIConstants.OperationType#DELETED}
	 */
	public List<AddressBookItem> getAddressBookItems() {
		return addressBookItems;
	}
	
	/**
	 * Top-level fields are handled here and nested ones go to the open item element. Only
	 * unrecognised top-level names fall through to the base class.
	 */
	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (name.equals("Operation")) {
				this.operation = XMLAPIHelper.parseOperationType(value);
				// Operation decides which list exists. A DELETED notification with no IDs returns
				// an empty list rather than null, and any other operation returns an empty item
				// list.
				if (operation == XMLAPIConstants.OperationType.DELETED) {
					if (null == addressBookItemIDs) {
						addressBookItemIDs = new LinkedList<String>(); 
					}
				} else {
					if (null == addressBookItems) {
						addressBookItems = new LinkedList<AddressBookItem>(); 
					}
				}
			} else if (name.equals("UserID")) {
				userID = value;
			} else if (name.equals("DeletedAddressBookItemID")) {
				// Also created lazily because an ID may arrive before Operation.
				if (null == addressBookItemIDs) {
					addressBookItemIDs = new LinkedList<String>(); 
				}
				addressBookItemIDs.add(value);
			} else {
				super.processElement(name, value, parents);
			}
		} else if (null != addressBookItemElement) {
			addressBookItemElement.processElement(name, value, parents);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + name);
		}
	}
	
	/**
	 * The base class sees every start tag before the item element is opened or fed.
	 */
	@Override
	public void startElement(String name, LinkedList<String> parents) {
		super.startElement(name, parents);
		if (parents.isEmpty()) {
			if (name.equals("AddressBookItem")) {
				addressBookItemElement = new AddressBookItemElement();
			}
		} else if (null != addressBookItemElement) {
			addressBookItemElement.startElement(name, parents);
		}
	}

	/**
	 * An item is stored only if its start tag created an element, so a stray end tag is ignored
	 * silently. The base class handles the tag last.
	 */
	@Override
	public void endElement(String name, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (name.equals("AddressBookItem") && null != addressBookItemElement) {
				if (null == addressBookItems) {
					addressBookItems = new LinkedList<AddressBookItem>();
				}
				addressBookItems.add(addressBookItemElement.getAddressBookItem());
				addressBookItemElement = null;
			}
		} else if (null != addressBookItemElement) {
			addressBookItemElement.endElement(name, parents);
		}
		super.endElement(name, parents);
	}

 	private AddressBookItemElement addressBookItemElement;
	private String userID;
	private List<String> addressBookItemIDs;
	private List<AddressBookItem> addressBookItems;
}
