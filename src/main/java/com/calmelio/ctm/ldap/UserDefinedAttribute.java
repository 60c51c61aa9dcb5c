package com.calmelio.ctm.ldap;

/**
 * The class for user-defined attributes.
 */
public class UserDefinedAttribute implements DirectoryServerAttributes {

	private final String attribute;
	/**
	 * Constructor for user defined attributes.
	 * 
	 * @param attribute the attribute name, must not be null
	 */
	public UserDefinedAttribute(String attribute) { 
		// Rejected here, so toString never returns null.
		if (attribute == null) {
			throw new NullPointerException("Argument 'attribute' cannot be null");
		}
		this.attribute = attribute;
	}
	public String toString(){return attribute;}
}
