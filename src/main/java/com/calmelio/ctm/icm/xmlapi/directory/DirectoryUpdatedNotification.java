/*
 * Parses a directory-changed notification. Top-level Operation and DeletedDirectoryID values are
 * handled here, and other top-level values go to DirectoryNotification. Each top-level Directory
 * element is parsed by a fresh DirectoryElement and appended to the directories list when it
 * closes. Which list a reader gets depends on what arrived, not only on the operation. For
 * example, Operation DELETED with two DeletedDirectoryID children leaves two IDs and a null
 * directories list.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.Directory;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Directory updated notification.
 */
public class DirectoryUpdatedNotification extends DirectoryNotification {

	/**
	 * Gets IDs of the deleted directories.
	 * @return the IDs, or <code>null</code> if the {@link #getOperation() operation} is not {@link XMLAPIConstants.OperationType#DELETED}
	 */
	public List<String> getDeletedDirectoryIDs() {
		return directoryIDs;
	}
	
	/**
	 * Gets a list of the updated directories.
	 * @return updated directories, or <code>null</code> if the {@link #getOperation() operation} is {@link XMLAPIConstants.OperationType#DELETED}
	 */
	public List<Directory> getDirectories() {
		return directories;
	}
	
	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (name.equals("Operation")) {
				this.operation = XMLAPIHelper.parseOperationType(value);
				// Creating the matching list as soon as the operation is known makes its getter
				// return an empty list instead of null when no items follow.
				if (operation == XMLAPIConstants.OperationType.DELETED) {
					if (null == directoryIDs) {
						directoryIDs = new LinkedList<String>(); 
					}
				} else {
					if (null == directories) {
						directories = new LinkedList<Directory>(); 
					}
				}
			} else if (name.equals("DeletedDirectoryID")) {
				// The list is created here too, so IDs are kept even if they arrive before
				// Operation.
				if (null == directoryIDs) {
					directoryIDs = new LinkedList<String>(); 
				}
				directoryIDs.add(value);
			} else {
				super.processElement(name, value, parents);
			}
		} else if (null != directoryElement) {
			directoryElement.processElement(name, value, parents);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + name);
		}
	}
	
	@Override
	public void startElement(String name, LinkedList<String> parents) {
		super.startElement(name, parents);
		if (parents.isEmpty()) {
			if (name.equals("Directory")) {
				directoryElement = new DirectoryElement();
			}
		} else if (null != directoryElement) {
			directoryElement.startElement(name, parents);
		}
	}

	@Override
	public void endElement(String name, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (name.equals("Directory")) {
				if (null != directoryElement) {
					if (null == directories) {
						directories = new LinkedList<Directory>();
					}
					// Appending on close and then clearing keeps one DirectoryElement per
					// Directory element and stops later values from reaching a finished one.
					directories.add(directoryElement.getDirectory());
					directoryElement = null;
				} else {
					Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Malformed XML: end tag of " + name + " element was encountered, but there was no start tag");
				}
			}
		} else if (null != directoryElement) {
			directoryElement.endElement(name, parents);
		}
		super.endElement(name, parents);
	}

 	private DirectoryElement directoryElement;

	private List<String> directoryIDs;
	private List<Directory> directories;
}
