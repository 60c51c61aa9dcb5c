/*
 * Mutable holder implementing MeetingAccess with three public array fields that the setters fill
 * and the getters return. The getters hand back the same array references that were stored, with
 * no copying and no null checks, so a caller changing a returned array changes what every later
 * getter call sees.
 */
package com.calmelio.ctm.schedule.impl;

import com.calmelio.ctm.schedule.MeetingAccess;

public class MeetingAccessInfo implements MeetingAccess {

	public String[] desktoAccessLinks;
	public String[] terminalAccessNumbers;
	public String[] phoneAccessNumbers;

	@Override
	public String[] getDesktopAccessLinks() {
		return desktoAccessLinks;
	}

	@Override
	public String[] getIPTerminalAccessNumbers() {
		return terminalAccessNumbers;
	}

	@Override
	public String[] getPhoneAccessNumbers() {
		return phoneAccessNumbers;
	}

	/**
	 * Reads the same field as getDesktopAccessLinks, so the two getters always agree.
	 */
	public String[] getDesktoAccessLinks() {
		return desktoAccessLinks;
	}

	/**
	 * Reads the same field as getIPTerminalAccessNumbers.
	 */
	public String[] getTerminalAccessNumbers() {
		return terminalAccessNumbers;
	}

	public void setDesktoAccessLinks(String[] desktoAccessLinks) {
		this.desktoAccessLinks = desktoAccessLinks;
	}

	/**
	 * Writes terminalAccessNumbers, the field that both terminal getters read.
	 */
	public void setIPTerminalAccessNumbers(String[] terminalAccessNumbers) {
		this.terminalAccessNumbers = terminalAccessNumbers;
	}

	public void setPhoneAccessNumbers(String[] phoneAccessNumbers) {
		this.phoneAccessNumbers = phoneAccessNumbers;
	}
}
