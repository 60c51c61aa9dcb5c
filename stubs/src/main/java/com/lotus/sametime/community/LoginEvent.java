// Stand-in for the Sametime SDK (com.lotus.sametime): login or logout of the session.
package com.lotus.sametime.community;

import java.util.EventObject;

public class LoginEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int m_reason;

	public LoginEvent(Object source, int reason) {
		super(source);
		m_reason = reason;
	}

	public int getReason() {
		return m_reason;
	}
}
