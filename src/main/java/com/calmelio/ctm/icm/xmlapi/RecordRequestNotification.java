/*
 * Adds four string values to the parent record-request notification: processResponseNode stores
 * the AccessPIN, OrganizationID, OwnerPIN and UserID element values, and each getter returns null
 * until its element has been seen.
 */
package com.calmelio.ctm.icm.xmlapi;

import static com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.*;

import java.util.LinkedList;

public class RecordRequestNotification extends com.calmelio.ctm.scopia.xmlapi.notifications.RecordRequestNotification {

	private String accessPIN;
	private String ownerPIN;
	private String orgID;
	private String userID;
	
	public String getAccessPIN() { return accessPIN; }
	public String getOrganizationID() { return orgID; }
	public String getOwnerPIN() { return ownerPIN; }
	public String getUserID() { return userID; }

	protected void processResponseNode(String sName, String sValue, LinkedList<String> parents) {
		if (sName.equals("AccessPIN")) {
			this.accessPIN = sValue;
		}
		// AccessPIN matches none of these names, so after being stored above it still reaches the
		// parent's handler through the final else. The other three names stop here.
		if (sName.equals(ORGANIZATIONID))
			orgID = sValue;
		else if (sName.equals(OWNERPIN))
			ownerPIN = sValue;
		else if (sName.equals(USERID))
			userID = sValue;
		else
			super.processResponseNode(sName, sValue, parents);
	}
}
