/*
 * Builds a list of Directory objects from a response body. A top-level Directory start tag opens a
 * DirectoryElement, and nested start, value and end events are passed to it. The matching end tag
 * appends its Directory and closes it. Other top-level values go to the base class.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.Directory;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Response to the request to retrieve the total list of directories.
 *
 */
public class RetrieveDirectoryListResponse extends DirectoryResponse {

	/**
	 * Entries are in the order their end tags arrive. The list is created in the constructor, so
	 * getDirectories returns an empty list, not null, when no Directory element arrives.
	 */
	private List<Directory> directories;
	/**
	 * Non-null only between a top-level Directory start tag and its end tag; while set, nested
	 * events are routed to it.
	 */
	private DirectoryElement directoryElement;

	public RetrieveDirectoryListResponse() {
		directories = new LinkedList<Directory>();
	}

	/**
	 * Returns the list of directories.
	 *
	 * @return directory list
	 */
	public List<Directory> getDirectories() {
		return directories;
	}

	/**
	 * Processes parsed element.
	 */
	@Override
	public void processElement(String elementName, String elementValue, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			super.processElement(elementName, elementValue, parents);
		} else if (null != directoryElement) {
			directoryElement.processElement(elementName, elementValue, parents);
		} else {
			// A nested value with no open Directory is logged and dropped rather than failing the
			// parse.
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + elementName);
		}
	}

	/**
	 * Handles start of the element.
	 */
	@Override
	public void startElement(String elementName, LinkedList<String> parents) {
		super.startElement(elementName, parents);
		if (parents.isEmpty()) {
			if (elementName.equals("Directory")) {
				directoryElement = new DirectoryElement();
			}
		} else if (null != directoryElement) {
			directoryElement.startElement(elementName, parents);
		}
	}

	/**
	 * Handles end of the element.
	 */
	@Override
	public void endElement(String elementName, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (elementName.equals("Directory")) {
				if (null != directoryElement) {
					directories.add(directoryElement.getDirectory());
					// Clearing the element here sends later nested events outside a Directory to
					// the warning branch instead of into a finished entry.
					directoryElement = null;
				} else {
					Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Malformed XML: end tag of " + elementName + " element was encountered, but there was no start tag");
				}
			} 
		} else if (null != directoryElement) {
			directoryElement.endElement(elementName, parents);
		}
		super.endElement(elementName, parents);
	}
}
