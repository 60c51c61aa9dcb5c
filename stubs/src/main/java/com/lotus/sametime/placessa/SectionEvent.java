// Stand-in for the Sametime SDK (com.lotus.sametime): users entered or left a section.
package com.lotus.sametime.placessa;

import java.util.EventObject;

public class SectionEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final UserInPlace[] m_enteredUsers;

	public SectionEvent(Object source, UserInPlace[] enteredUsers) {
		super(source);
		m_enteredUsers = enteredUsers;
	}

	public UserInPlace[] getEnteredUsers() {
		return m_enteredUsers;
	}
}
