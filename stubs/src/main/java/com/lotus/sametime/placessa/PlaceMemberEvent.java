// Stand-in for the Sametime SDK (com.lotus.sametime): an attribute of a place member (activity or user) changed, or a request on it failed.
package com.lotus.sametime.placessa;

import com.lotus.sametime.core.types.STAttribute;
import java.util.EventObject;

public class PlaceMemberEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int m_attributeKey;
	private final STAttribute m_attribute;
	private final PlaceMember m_placeMember;

	public PlaceMemberEvent(Object source, int attributeKey, STAttribute attribute, PlaceMember placeMember) {
		super(source);
		m_attributeKey = attributeKey;
		m_attribute = attribute;
		m_placeMember = placeMember;
	}

	public int getAttributeKey() {
		return m_attributeKey;
	}

	public STAttribute getAttribute() {
		return m_attribute;
	}

	public PlaceMember getPlaceMember() {
		return m_placeMember;
	}
}
