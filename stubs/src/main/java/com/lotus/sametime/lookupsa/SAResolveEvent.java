// Stand-in for the Sametime SDK (com.lotus.sametime): the answer to a name resolution.
package com.lotus.sametime.lookupsa;

import java.util.EventObject;

import com.lotus.sametime.core.types.STObject;

public class SAResolveEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String m_name;
	private final STObject m_resolved;
	private final STObject[] m_resolvedList;
	private final int m_reason;

	public SAResolveEvent(Object source, String name, STObject resolved, STObject[] resolvedList, int reason) {
		super(source);
		m_name = name;
		m_resolved = resolved;
		m_resolvedList = resolvedList;
		m_reason = reason;
	}

	public String getName() {
		return m_name;
	}

	public STObject getResolved() {
		return m_resolved;
	}

	public STObject[] getResolvedList() {
		return m_resolvedList;
	}

	public int getReason() {
		return m_reason;
	}
}
