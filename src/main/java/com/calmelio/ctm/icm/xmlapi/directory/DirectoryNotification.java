package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.xmlapi.XMLNotification;

import java.util.LinkedList;

/**
 * Represents directory notification message sent by the Directory Server.
 */
public abstract class DirectoryNotification extends XMLNotification {

	protected DirectoryNotification() {
	}

	/**
	 * Gets operation associated with the notification.
	 * @return the operation
	 */
	public XMLAPIConstants.OperationType getOperation() {
		return operation;
	}

	/**
	 * Gets the organization to which this notification pertains.
	 * @return the organization
	 */
	public String getOrganization() {
		return organization;
	}
		
	/**
	 * Gets time stamp of this notification.
	 * @return the time stamp
	 */
	public long getSnapshotTimestamp() {
		return snapshotTimestamp;
	}
	
	/**
	 * Reads the fields shared by every directory notification. Only top-level elements count, and
	 * unknown or nested names are ignored silently.
	 */
	public void processElement(String name, String value, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (name.equals("Organization")) {
				organization = value;
			} else if (name.equals("Operation")) {
				operation = XMLAPIHelper.parseOperationType(value);
			} else if (name.equals("SnapshotTimestamp")) {
				snapshotTimestamp = XMLAPIHelper.parseLongValue(value);
			}
		}		
	}
	
	/**
	 * Subclasses that intercept Operation assign this themselves.
	 */
	protected XMLAPIConstants.OperationType operation;
	protected String organization;
	/**
	 * Stays 0 when no SnapshotTimestamp is received.
	 */
	protected long snapshotTimestamp;
}
