// Stand-in for the Sametime SDK (com.lotus.sametime): the community's ID of a user; printed as [id]; (one leading and two trailing marks).
package com.lotus.sametime.core.types;

public class STId {
	private final String m_id;

	public STId(String id) {
		m_id = id;
	}

	@Override
	public String toString() {
		return "[" + m_id + "];";
	}
}
