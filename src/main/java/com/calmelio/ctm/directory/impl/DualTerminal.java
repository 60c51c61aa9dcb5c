/*
 * Holds a directory terminal that can be dialled both by H.323 address and by ISDN number. It
 * extends H323Terminal, so its normal dial string is the H.323 address, and a separate method
 * builds the ISDN dial string from country code, area code and number. The copy constructor lets
 * the parent copy its own fields through super, then copies each ISDN field.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.TerminalType;

/**
 * ISDN Dual Terminal.
 */
public class DualTerminal extends H323Terminal {

	private static final long	serialVersionUID	= 9027672846570495989L;

	/**
	 * Any of these may be null; only a null ISDN number stops an ISDN dial string from being
	 * built.
	 */
	private String		areaCode, countryCode, isdnNumber, isdnBandwidth;
	private	boolean		restrictedMode;

	public DualTerminal() {
	}

	/**
	 * Takes a DualTerminal rather than any terminal, so the ISDN fields can be read from the
	 * source.
	 */
	public DualTerminal(DualTerminal terminal) {
		super(terminal);
		setAreaCode(terminal.getAreaCode());
		setCountryCode(terminal.getCountryCode());
		setISDNNumber(terminal.getISDNNumber());
		setISDNBandwidth(terminal.getISDNBandwidth());
		setRestrictedMode(terminal.isRestrictedMode());
	}

	@Override
	public String getDialString() {
		return getH323Address();
	}

	/**
	 * @return ISDN dialing string: country code, area code and ISDN number, or null if no ISDN number is set
	 */
	public String getISDNDialString() {
		// Country and area codes are optional prefixes, and no separator is put between the parts,
		// so "49", "30" and "1234" give "49301234".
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

		// A set country or area code alone does not produce a dial string.
		return 	null;
	}

	public String getISDNBandwidth() {
		return this.isdnBandwidth;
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
		return TerminalType.Dual;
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

	/**
	 * @param isdnBanwidth
	 * isdnBandwidth may be set to null.
	 */
	public void setISDNBandwidth(String isdnBanwidth) {
		this.isdnBandwidth = isdnBanwidth;
	}

}
