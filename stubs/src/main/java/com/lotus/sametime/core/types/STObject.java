// Stand-in for the Sametime SDK (com.lotus.sametime): base of the community's named objects.
package com.lotus.sametime.core.types;

public class STObject {
	private final STId m_id;
	private final String m_name;

	public STObject(STId id, String name) {
		m_id = id;
		m_name = name;
	}

	public STId getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}
}
