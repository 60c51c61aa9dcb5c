/*
 * Holds an H.323 terminal whose only address, the H.323 address, also serves as its dial string.
 * DualTerminal builds on this class.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.TerminalType;

/**
 * H323 Terminal.
 */
public class H323Terminal extends AbstractTerminal {

	private static final long	serialVersionUID	= -6486363130506518074L;

	private String h323Address;

	public H323Terminal() {
	}

	/**
	 * Copies the base fields through super, then the address.
	 */
	public H323Terminal(H323Terminal terminal) {
		super(terminal);
		setH323Address(terminal.getH323Address());
	}

	@Override
	public String getDialString() {
		return getH323Address();
	}

	@Override
	public TerminalType getType() {
		return TerminalType.H323;
	}

	/**
	 * returns the H.323 Address
	 * @return H.323 Address
	 */
	public String getH323Address() {
		return this.h323Address;
	}

	/**
	 * sets the H.323 Address
	 * @param h323Address
	 */
	public void setH323Address(String h323Address) {
		this.h323Address = h323Address;
	}
}
