/*
 * Describes one named capability whose values can be read as strings, as a collection or as an int
 * bit mask, and tested with contains.
 */
package com.calmelio.ctm.conference;

import java.util.Collection;

public interface ICapability{
	boolean contains(int iBitMask);

	boolean contains(String sValue);

	boolean contains(Collection<String> collection);

	int getBitMask();

	String getName();

	String getValue();

	Collection<String> getValues();

	boolean isRequired();

	String toString();

	String toString(String sValuesSeparator);
}
