/*
 * One mutable class that serves as an invitee and as both kinds of invitee details at once:
 * getTerminalDetails and getUserDetails hand back this same object, choosing by inviteeType.
 * Setters fill plain fields with no validation, so terminal and user fields can be set whatever
 * the type, and only the type decides which details view is offered. Set the invitee type before
 * handing the object out, because until then it is null and both details getters return null.
 */
package com.calmelio.ctm.schedule.impl;

import com.calmelio.ctm.schedule.MeetingInvitee;

public class MeetingInviteeInfo implements MeetingInvitee, MeetingInvitee.TerminalDetails, MeetingInvitee.UserDetails {

	private String id;
	private String firstName;
	private String lastName;
	private String name;
	/**
	 * Null until setInviteeType is called; null matches neither Type constant, so both details
	 * getters return null.
	 */
	private Type inviteeType;
	private boolean isController;
	private boolean isDialIn;
	private boolean isExternal;
	private boolean isHost;
	private boolean isOrganizer;
	private boolean isOwner;

	@Override
	public String getID() {
		return id;
	}

	@Override
	public Type getInviteeType() {
		return inviteeType;
	}

	@Override
	public TerminalDetails getTerminalDetails() {
		// Example: with inviteeType User this returns null while getUserDetails returns this
		// object.
		return inviteeType == Type.Terminal ? this : null;
	}

	@Override
	public UserDetails getUserDetails() {
		// Name, dial-in and host fields stay reachable through the object even when this returns
		// null.
		return inviteeType == Type.User ? this : null;
	}

	@Override
	public boolean isExternal() {
		return isExternal;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	@Override
	public boolean isController() {
		return isController;
	}

	@Override
	public boolean isOrganizer() {
		return isOrganizer;
	}

	@Override
	public boolean isOwner() {
		return isOwner;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isDialIn() {
		return isDialIn;
	}

	@Override
	public boolean isHost() {
		return isHost;
	}

	public void setController(boolean isController) {
		this.isController = isController;
	}

	public void setDialIn(boolean isDialIn) {
		this.isDialIn = isDialIn;
	}

	public void setExternal(boolean isExternal) {
		this.isExternal = isExternal;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setHost(boolean isHost) {
		this.isHost = isHost;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setInviteeType(Type inviteeType) {
		this.inviteeType = inviteeType;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrganizer(boolean isOrganizer) {
		this.isOrganizer = isOrganizer;
	}

	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

}
