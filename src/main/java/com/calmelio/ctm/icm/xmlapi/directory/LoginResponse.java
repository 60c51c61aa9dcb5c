/*
 * Parses the login reply. Top-level LoginID and Role are read here, and other top-level values
 * pass to DirectoryResponse. A top-level Person element opens a GenericPerson that its children's
 * values fill. Values nested under anything but Person are logged and skipped.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.Person;
import com.calmelio.ctm.directory.UserRole;
import com.calmelio.ctm.directory.impl.GenericPerson;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Authentication response message.
 */
public class LoginResponse extends DirectoryResponse {

	/**
	 * Gets login ID.
	 * @return login ID
	 */
	public String getLoginID() {
		return loginID;
	}
	
	/**
	 * Gets information about the authenticated user.
	 * @return person
	 */
	public Person getPerson() {
		return person;
	}
	
	/**
	 * Gets role of the authenticated user.
	 * @return role
	 */
	public UserRole getRole() {
		return role;
	}

	@Override
	public void startElement(String name, LinkedList<String> parents) {
		super.startElement(name, parents);
		// A new person is created for each Person start tag, so a repeated Person replaces the
		// earlier one.
		if (parents.isEmpty() && name.equals("Person")) {
			person = new GenericPerson();
		}
	}
	
	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (name.equals("LoginID")) {
				loginID = value;
			} else if (name.equals("Role")) {
				role = XMLAPIHelper.parseUserRole(value);
			} else {
				super.processElement(name, value, parents);
			}
		} else {
			String parent = parents.getLast();
			if (parent.equals("Person")) {
				// This relies on the Person start tag arriving first; otherwise person is still
				// null when passed on.
				XMLAPIHelper.setPersonProperty(name, value, person);
			} else {
				Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + parent);
			}
		}			
	}

	private String loginID;
	private GenericPerson person;
	private UserRole role;
}
