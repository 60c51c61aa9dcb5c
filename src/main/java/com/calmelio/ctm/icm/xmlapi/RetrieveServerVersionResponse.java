/*
 * Reads a server version response. The root-level Version is kept as text, and Edition is
 * converted to a ServerEdition through XMLAPIHelper.parseEnumValue. Both stay null until their
 * elements arrive.
 */
package com.calmelio.ctm.icm.xmlapi;

import static com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.*;

import com.calmelio.ctm.icm.ServerEdition;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;
import java.util.logging.Logger;

public class RetrieveServerVersionResponse extends XMLResponse {
	
	private String version;
	private ServerEdition edition;

	public RetrieveServerVersionResponse() {
		super();
	}
	
	public ServerEdition getServerEdition() { return edition; }
	public String getServerVersion() { return version; }
	
	/**
	 * Other root-level names go to the parent handler. Any nested element is only logged as a
	 * warning and then discarded.
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (sName.equals(VERSION))
				version = sValue;
			else if (sName.equals(EDITION))
				edition = (ServerEdition)XMLAPIHelper.parseEnumValue(ServerEdition.class, sValue);			
			else
				super.processElement(sName, sValue, parents);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + sName);
		}
	}
}
