/*
 * Holds a mobile terminal whose dial string is built from country code, area code and phone
 * number, plus a 3G flag. The copy constructor copies the base fields through super and then each
 * of these.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.TerminalType;

/**
 * Mobile Terminal
 */
public class MobileTerminal extends AbstractTerminal {

	private static final long	serialVersionUID	= -4707876236306770417L;

	private String				areaCode, countryCode, phoneNumber;
	/**
	 * A plain flag; it does not change the dial string or the type.
	 */
	private boolean				is3G;

	public MobileTerminal() {
	}

	public MobileTerminal(MobileTerminal terminal) {
		super(terminal);
		setAreaCode(terminal.getAreaCode());
		setCountryCode(terminal.getCountryCode());
		setPhoneNumber(terminal.getPhoneNumber());
		set3G(terminal.is3G());
	}

	@Override
	public String getDialString() {
		// Joins the optional country and area codes in front of the phone number with no
		// separator: "1", "212" and "5550199" give "12125550199".
		if (null != this.phoneNumber) {
			StringBuilder sb = new StringBuilder();

			if (null != this.countryCode) {
				sb.append(this.countryCode);
			}

			if (null != this.areaCode) {
				sb.append(this.areaCode);
			}

			sb.append(this.phoneNumber);

			return sb.toString();
		}

		// Returned whenever the phone number is null, whatever the codes hold.
		return null;
	}

	public String getAreaCode() {
		return this.areaCode;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	@Override
	public TerminalType getType() {
		return TerminalType.Mobile;
	}

	public boolean is3G() {
		return this.is3G;
	}

	public void set3G(boolean is3g) {
		is3G = is3g;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
