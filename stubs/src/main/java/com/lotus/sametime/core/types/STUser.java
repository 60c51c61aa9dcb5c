// Stand-in for the Sametime SDK (com.lotus.sametime): a community user: login name and display name.
package com.lotus.sametime.core.types;

public class STUser extends STObject {
	private final String m_displayName;

	public STUser(STId id, String name, String displayName) {
		super(id, name);
		m_displayName = displayName;
	}

	public String getDisplayName() {
		return m_displayName;
	}
}
