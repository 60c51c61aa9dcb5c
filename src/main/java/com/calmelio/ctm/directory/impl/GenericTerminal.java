/*
 * Holds a terminal known only by a raw dial string and works out its protocol type from the
 * string's shape.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.Terminal;
import com.calmelio.ctm.directory.TerminalType;

/**
 * Generic Terminal
 */
public class GenericTerminal extends AbstractTerminal {

	private static final long	serialVersionUID	= 2405273428222761344L;

	private String				dialString;

	public GenericTerminal() {
	}

	public GenericTerminal(Terminal terminal) {
		super(terminal);
		setDialString(terminal.getDialString());
	}

	/**
	 * @return terminal dialing string
	 */
	@Override
	public String getDialString() {
		return this.dialString;
	}

	/**
	 * @return terminal type
	 */
	@Override
	public TerminalType getType() {
		if (null != this.dialString) {
			if (this.dialString.toLowerCase().startsWith("sip:") || ((this.dialString.indexOf('@') > 0) && (this.dialString.indexOf('.') > 0))) {
				return TerminalType.SIP;
			}

			return TerminalType.H323;
		}

		return null;
	}

	public void setDialString(String dialString) {
		this.dialString = dialString;
	}

}
