/*
 * Builds one address book entry from the parser callbacks for an AddressBookItem element. Direct
 * children set properties on the entry, a Person child fills a GenericPerson, and a Terminal child
 * is handed to a TerminalElement. startElement opens the nested Person or Terminal holder, and
 * processElement routes each text value by its enclosing element. endElement attaches the finished
 * holder to the entry and clears it. The entry exists from construction, so getAddressBookItem
 * returns it even when no children arrived.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.AddressBookItem;
import com.calmelio.ctm.directory.impl.AddressBookEntry;
import com.calmelio.ctm.directory.impl.GenericPerson;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Address book item element.
 */
class AddressBookItemElement extends AbstractIncomingXMLMessage {

	@Override
	public void startElement(String name, LinkedList<String> parents) {
		// The last entry of parents is the enclosing element, so parents must be non-empty or
		// getLast throws.
		String superParent = parents.getLast();
		if (superParent.equals("AddressBookItem")) {
			if ("Person".equals(name)) {
				person = new GenericPerson();
			} else if ("Terminal".equals(name)) {
				terminalElement = new TerminalElement("Terminal");
			}
		} else if (null != terminalElement) {
			// Anything deeper than a direct child belongs to the open terminal and is forwarded to
			// it. With no terminal open, it is dropped.
			terminalElement.startElement(name, parents);
		}
	}
	
	@Override
	public void processElement(String name, String value,	LinkedList<String> parents) {
		String parent = parents.getLast();
		if (parent.equals("AddressBookItem")) {
			XMLAPIHelper.setAddressBookItemProperty(name, value, addressBookItem);
		} else if (parent.equals("Person")) {
			XMLAPIHelper.setPersonProperty(name, value, person);
		} else if (null != terminalElement) {
			terminalElement.processElement(name, value, parents);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + parent);
		}
	}

	@Override
	public void endElement(String name, LinkedList<String> parents) {
		if (parents.getLast().equals("AddressBookItem")) {
			if ("Person".equals(name)) {
				addressBookItem.setPerson(person);
				person = null;
			} else if ("Terminal".equals(name)) {
				if (null != terminalElement) {
					addressBookItem.setTerminal(terminalElement.getTerminal());
					terminalElement = null;
				} else {
					Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Malformed XML: end tag of " + name + " element was encountered, but there were no start tag");
				}
			}
		} else if (null != terminalElement) {
			terminalElement.endElement(name, parents);
		}
	}

	AddressBookItem getAddressBookItem() {
		return addressBookItem;
	}
		
	private AddressBookEntry addressBookItem = new AddressBookEntry();
	private GenericPerson person;
	private TerminalElement terminalElement;	
}
