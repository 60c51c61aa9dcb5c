// Stand-in for the Sametime SDK (com.lotus.sametime): a numbered attribute with a text value.
package com.lotus.sametime.core.types;

public class STAttribute {
	private final int m_key;
	private final String m_value;

	public STAttribute(int key, String value) {
		m_key = key;
		m_value = value;
	}

	public int getKey() {
		return m_key;
	}

	public String getString() {
		return m_value;
	}
}
