/*
 * Reads a P2P call status response, keeping only the root-level Organization value, which
 * getOrganization returns as null until it is seen.
 */
package com.calmelio.ctm.icm.xmlapi;

import static com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.*;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SetP2PCallStatusResponse extends Response {

	private String organization;
	
	public String getOrganization() { return organization; }	

	/**
	 * Other root-level names are ignored silently. Nested elements are only logged.
	 */
	protected void processResponseNode(String sName, String sValue, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (sName.equals(ORGANIZATION))
				organization = sValue;
		} else
			Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING, "Unexpected XML element: " + parents.getLast());
	}
}
