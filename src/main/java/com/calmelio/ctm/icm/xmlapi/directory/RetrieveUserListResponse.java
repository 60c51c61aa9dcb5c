package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Represents a server's response to the RetrieveUserListRequest containing the list of users. The response is filled by the parser through
 * startElement, processElement and endElement and is never invoked directly by application.
 * 
 */
public class RetrieveUserListResponse extends DirectoryResponse {

	/**
	 * Stays null until a DELTA ResponseType or a DeletedUserID arrives, so getDeletedUserIDs can
	 * return null for a non-delta response with no deletions.
	 */
	private Map<String, List<String>> userIDs; // map of organization to list
												// of user IDs
	private XMLAPIConstants.ListResultType listResultType;
	/**
	 * Holds the largest SnapshotTimestamp seen across all merged parts, not that of the first or
	 * last part.
	 */
	private long snapshotTimestamp;
	private Map<String, List<User>> users = new LinkedHashMap<String, List<User>>(); // map
																						// of
																						// organization
																						// to
																						// list
																						// of
																						// users
	private UserElement userElement;

	/**
	 * Returns the map of organization to deleted user list.
	 * 
	 * @return the user ID map.
	 */
	public Map<String, List<String>> getDeletedUserIDs() {
		return userIDs;
	}

	/**
	 * Returns the response type for list of users in the response packet.
	 * 
	 * @see XMLAPIConstants.ListResultType
	 * 
	 * @return the list result type.
	 */
	public XMLAPIConstants.ListResultType getListResultType() {
		return listResultType;
	}

	/**
	 * Returns the server's snapshot timestamp.
	 * 
	 * @return the snapshot timestamp.
	 */
	public long getSnapshotTimestamp() {
		return snapshotTimestamp;
	}

	/**
	 * Return the user list retrieved from the server. The key to the map is organization with which the user list is associated.
	 * 
	 * @see XMLAPIConstants.ListResultType
	 * 
	 * @return the user map.
	 */
	public Map<String, List<User>> getUsers() {
		return users;
	}

	/**
	 * @see com.calmelio.ctm.icm.xmlapi.directory.DirectoryResponse#startElement(String, java.util.LinkedList)
	 */
	public void startElement(String theElementName, LinkedList<String> theParentElements) {

		super.startElement(theElementName, theParentElements);

		// An empty parent list means a direct child of the response root. Only a top-level User
		// opens a new UserElement; deeper tags go to the one in progress, or are dropped if none
		// is open.
		if (theParentElements.isEmpty()) {
			if (theElementName.equals("User")) {
				userElement = new UserElement();
			}
		} else {
			if (null != userElement) {
				userElement.startElement(theElementName, theParentElements);
			}
		}
	}

	/**
	 * @see com.calmelio.ctm.icm.xmlapi.directory.DirectoryResponse#processElement(String, String, java.util.LinkedList)
	 */
	public void processElement(String theElementName, String theElementValue, LinkedList<String> theParentElements) {

		if (theParentElements.isEmpty()) {
			if (theElementName.equals("LastResponseBlock")) {
				setComplete(StringUtils.getBooleanFromString(theElementValue, false));
			} else if (theElementName.equals("ResponseType")) {
				listResultType = XMLAPIHelper.parseListResultType(theElementValue);
				// The map is created as soon as the type is DELTA, so a delta response with no
				// deletions gives an empty map rather than null.
				if ((listResultType == XMLAPIConstants.ListResultType.DELTA) && (null == userIDs)) {
					userIDs = new LinkedHashMap<String, List<String>>();
				}
			} else if (theElementName.equals("SnapshotTimestamp")) {
				snapshotTimestamp = XMLAPIHelper.parseLongValue(theElementValue);
			} else if (theElementName.equals("DeletedUserID")) {
				// IDs are filed under the inherited organization value current at this point, in
				// arrival order; duplicates are kept.
				addDeletedUserID(theElementValue);
			} else {
				super.processElement(theElementName, theElementValue, theParentElements);
			}
		} else {
			if (null != userElement) {
				userElement.processElement(theElementName, theElementValue, theParentElements);
			} else {
				Logger.getLogger(this.getClass().getPackage().getName()).warning(
						"Unexpected element: " + theElementName);
			}
		}
	}

	/**
	 * @see com.calmelio.ctm.icm.xmlapi.directory.DirectoryResponse#endElement(String, java.util.LinkedList)
	 */
	public void endElement(String theElementName, LinkedList<String> theParentElements) {

		// A top-level User end tag stores the parsed user and clears userElement, so later nested
		// tags outside a User are not attached to it.
		if (theParentElements.isEmpty()) {
			if (theElementName.equals("User")) {
				if (null != userElement) {
					addUser(userElement.getUser());
					userElement = null;
				}
			}
		} else {
			if (null != userElement) {
				userElement.endElement(theElementName, theParentElements);
			}
		}

		// Runs after the user has been stored under the current organization.
		super.endElement(theElementName, theParentElements);
	}

	/**
	 * Appends user information from the response part to the multi-part response.
	 * 
	 * @param theResponsePart
	 *            the response part to add.
	 */
	protected void addResponsePart(XMLResponse theResponsePart) {
		super.addResponsePart(theResponsePart);
		RetrieveUserListResponse part = (RetrieveUserListResponse) theResponsePart;

		// Every part must carry the same list result type. A mismatch throws after
		// super.addResponsePart has already run.
		if (part.getListResultType() != listResultType) {
			throw new IllegalArgumentException(
					"Wrong list response type: all parts of multipart response must have the same list result type");
		}

		// merge the users of each organization into the existing list of that
		// organization
		Map<String, List<User>> usersPart = part.getUsers();
		Iterator<Map.Entry<String, List<User>>> entries = usersPart.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, List<User>> entry = entries.next();
			String key = entry.getKey();
			// An existing organization list is extended in place. A new organization takes the
			// part's own list object, so later merges append into that list.
			List<User> list = users.get(key);
			if (null != list) {
				list.addAll(entry.getValue());
			} else {
				users.put(key, entry.getValue());
			}
		}

		Map<String, List<String>> deletedUsersPart = part.getDeletedUserIDs();
		if (null != deletedUsersPart) {
			// Created lazily, so merging a part that has deletions into one that had none still
			// yields a map.
			if (null == userIDs) {
				userIDs = new LinkedHashMap<String, List<String>>();
			}

			Iterator<Map.Entry<String, List<String>>> deletedEntries = deletedUsersPart.entrySet().iterator();
			while (deletedEntries.hasNext()) {
				Map.Entry<String, List<String>> entry = deletedEntries.next();
				String key = entry.getKey();
				List<String> list = userIDs.get(key);
				if (null != list) {
					list.addAll(entry.getValue());
				} else {
					userIDs.put(key, entry.getValue());
				}
			}
		}

		long timestamp = part.getSnapshotTimestamp();
		// Keeps the newest snapshot regardless of part order, e.g. parts with 100 and 250 leave
		// 250 either way.
		if (timestamp > snapshotTimestamp) {
			snapshotTimestamp = timestamp;
		}
	}

	private void addDeletedUserID(String theUserId) {
		List<String> idList;
		if (null == userIDs) {
			userIDs = new LinkedHashMap<String, List<String>>();
			idList = new LinkedList<String>();
			userIDs.put(organization, idList);
		} else {
			idList = userIDs.get(organization);
			if (null == idList) {
				idList = new LinkedList<String>();
				userIDs.put(organization, idList);
			}
		}

		idList.add(theUserId);
	}

	/**
	 * Users are grouped by the organization value current when the User end tag closes, in arrival
	 * order.
	 */
	private void addUser(User theUser) {
		List<User> userList;
		userList = users.get(organization);
		if (null == userList) {
			userList = new LinkedList<User>();
			users.put(organization, userList);
		}

		userList.add(theUser);
	}

}
