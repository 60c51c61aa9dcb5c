package com.calmelio.ctm.ldap;

/**
 * Common used attributes in most directories
 */
public enum CommonAttributes implements DirectoryServerAttributes {

	/** Common name */
	COMMON_NAME("cn"),
	/** Entry distinguished name */
	ENTRY_DISTINGUISHED_NAME("entrydn"),

	/** Organizational unit */
	ORGANIZATIONAL_UNIT("ou"),

	/** Distinguished name */
	DN("dn"),
	/** Microsoft's Active Directory distinguished name */
	DISTINGUISHED_NAME("distinguishedName"),
	
	/** Microsoft's Active Directory - User name */
	SAM_ACCOUNT_NAME("sAMAccountName"),
	
	/** Person object class */
	PERSON("person"),
	/** User object class */
	USER("user"),
	/** Group member */
	MEMBER("member"),
	
	/** user given name */
	GIVEN_NAME("givenName"),

	/** user surname */
	SURNAME("sn"),

	/** user mail */
	MAIL("mail"),

	/** user phone number */
	TELEPHONE_NUMBER("telephoneNumber"),

	/** user mobile number */
	MOBILE_TELEPHONE_NUMBER("mobile"),

	/** user home number */
	HOME_TELEPHONE_NUMBER("homePhone"),
	
	/** user ip phone number */
	IP_PHONE("ipPhone"),

	/** user display name */
	DISPLAY_NAME("displayName"),

	/** user MS RTC SIP URI */
	RTC_SIP_PRIMARY_USER_ADDRESS("msRTCSIP-PrimaryUserAddress"),
	
	/** objectGUID */
	OBJECT_GUID("objectGUID");

	/** the attribute name */
	private final String name;

	/**
	 * @param name
	 *         the name of the attribute
	 */
	CommonAttributes(final String name) {
		this.name = name;
	}

	/**
	 * toString returns the directory attribute or object class name (for example "cn" for
	 * COMMON_NAME), and the query helpers send it as a return attribute name. It differs from
	 * name(), so use toString wherever the directory name is required.
	 */
	@Override
	public String toString() {
		return name;
	}

}
