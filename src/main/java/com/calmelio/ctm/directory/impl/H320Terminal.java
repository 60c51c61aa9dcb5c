/*
 * Holds an ISDN H.320 terminal whose dial string is built from country code, area code and ISDN
 * number, plus a restricted-mode flag. The copy constructor copies the base fields through super
 * and then each of these.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.TerminalType;

/**
 * ISDN H320 Terminal
 */
public class H320Terminal extends AbstractTerminal {

	private static final long	serialVersionUID	= -340400402628710883L;

	/**
	 * Only isdnNumber is required for a dial string; the codes are optional prefixes.
	 */
	private String				areaCode, countryCode, isdnNumber;
	private boolean				restrictedMode;

	public H320Terminal() {
	}

	public H320Terminal(H320Terminal terminal) {
		super(terminal);
		setAreaCode(terminal.getAreaCode());
		setCountryCode(terminal.getCountryCode());
		setISDNNumber(terminal.getISDNNumber());
		setRestrictedMode(terminal.isRestrictedMode());
	}

	@Override
	public String getDialString() {
		// Concatenates the parts with no separator: country "44", area "20" and number "5550100"
		// give "44205550100", and a missing code is simply left out.
		if (null != this.isdnNumber) {
			StringBuilder sb = new StringBuilder();

			if (null != this.countryCode) {
				sb.append(this.countryCode);
			}
			
			if (null != this.areaCode) {
				sb.append(this.areaCode);
			}

			sb.append(this.isdnNumber);

			return sb.toString();
		}

		// Returned when no ISDN number is set, even if codes are present.
		return 	null;
	}

	public String getAreaCode() {
		return this.areaCode;
	}
	public String getCountryCode() {
		return this.countryCode;
	}

	public String getISDNNumber() {
		return this.isdnNumber;
	}

	@Override
	public TerminalType getType() {
		return TerminalType.H320;
	}

	public boolean isRestrictedMode() {
		return this.restrictedMode;
	}

	public void setRestrictedMode(boolean isRestrictedMode) {
		restrictedMode = isRestrictedMode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setISDNNumber(String isdnNumber) {
		this.isdnNumber = isdnNumber;
	}
}
