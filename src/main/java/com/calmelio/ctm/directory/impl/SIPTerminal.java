/*
 * Holds a SIP terminal whose SIP URI serves directly as its dial string, and whose type is always
 * SIP.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.TerminalType;

/**
 * SIP Terminal.
 */
public class SIPTerminal extends AbstractTerminal {

	private static final long	serialVersionUID	= 8694876614032270297L;

	private String				sipURI;

	public SIPTerminal() {
	}

	/**
	 * Copies the base fields through super, then the URI.
	 */
	public SIPTerminal(SIPTerminal terminal) {
		super(terminal);
		setSIPURI(terminal.getSIPURI());
	}

	@Override
	public String getDialString() {
		return getSIPURI();
	}

	@Override
	public TerminalType getType() {
		return TerminalType.SIP;
	}

	/**
	 * @return the SIP URI
	 */
	public String getSIPURI() {
		return this.sipURI;
	}

	/**
	 * Sets the SIP URI.
	 * @param sipURI
	 */
	public void setSIPURI(String sipURI) {
		this.sipURI = sipURI;
	}
}
