/*
 * Fills one ExternalDirectory, created with this parser, from the text values of the Directory
 * element's direct children. Values whose enclosing element is not Directory are logged and
 * skipped. DirectoryUpdatedNotification reads the finished object through getDirectory.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.impl.ExternalDirectory;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Message element for setting directory properties.
 */
public class DirectoryElement extends AbstractIncomingXMLMessage {

	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		String parent = parents.getLast();
		if (parent.equals("Directory")) {
			XMLAPIHelper.setDirectoryProperty(name, value, directory);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + parent);
		}		
	}
	
	ExternalDirectory getDirectory() {
		return directory;
	}
	
	private ExternalDirectory directory = new ExternalDirectory();
}
