/*
 * Parses a global address book notification. Top-level Operation and DeletedTerminalID values are
 * read here, and other top-level values go to DirectoryNotification. Each top-level Terminal
 * element is delegated to a TerminalElement, which is appended to terminals when it closes. While
 * a Terminal is open, every nested start, value and end is forwarded to it. Nested values that
 * arrive with no open terminal are logged.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.Terminal;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Global address book updated notification.
 */
public class GlobalAddressBookUpdatedNotification extends DirectoryNotification {

	/**
	 * Gets IDs of the deleted terminals.
	 * @return the IDs, or <code>null</code> if the {@link #getOperation() operation} is not {@link XMLAPIConstants.OperationType#DELETED}
	 */
	public List<String> getDeletedTerminalIDs() {
		return terminalIDs;
	}

	/**
	 * Gets updated terminals.
	 * @return terminals, or <code>null</code> if the {@link #getOperation() operation} is {@link XMLAPIConstants.OperationType#DELETED}
	 */
	public List<Terminal> getTerminals() {
		return terminals;
	}
	
	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (name.equals("Operation")) {
				this.operation = XMLAPIHelper.parseOperationType(value);
				// The list chosen by the operation is created up front, so its getter yields an
				// empty list, not null, when the message carries no items.
				if (operation == XMLAPIConstants.OperationType.DELETED) {
					if (null == terminalIDs) {
						terminalIDs = new LinkedList<String>(); 
					}
				} else {
					if (null == terminals) {
						terminals = new LinkedList<Terminal>(); 
					}
				}
			} else if (name.equals("DeletedTerminalID")) {
				if (null == terminalIDs) {
					terminalIDs = new LinkedList<String>(); 
				}
				terminalIDs.add(value);
			} else {
				super.processElement(name, value, parents);
			}
		} else if (null != terminalElement) {
			terminalElement.processElement(name, value, parents);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + name);
		}
	}
	
	@Override
	public void startElement(String name, LinkedList<String> parents) {
		// The base start handler runs before the Terminal check, the reverse of endElement, where
		// it runs last.
		super.startElement(name, parents);
		if (parents.isEmpty()) {
			if (name.equals("Terminal")) {
				terminalElement = new TerminalElement("Terminal");
			}
		} else if (null != terminalElement) {
			terminalElement.startElement(name, parents);
		}
	}

	@Override
	public void endElement(String name, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			// A Terminal end tag with no open TerminalElement is ignored without logging.
			if (name.equals("Terminal") && null != terminalElement) {
				if (null == terminals) {
					terminals = new LinkedList<Terminal>();
				}
				terminals.add(terminalElement.getTerminal());
				terminalElement = null;
			}
		} else if (null != terminalElement) {
			terminalElement.endElement(name, parents);
		}
		super.endElement(name, parents);
	}

	private TerminalElement terminalElement;

	private List<String> terminalIDs;
	private List<Terminal> terminals;
}
