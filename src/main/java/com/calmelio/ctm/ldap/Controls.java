package com.calmelio.ctm.ldap;

/**
 * LDAP Protocol Controls
 */
public enum Controls {

	/** Paged Results */
	PAGED_RESULTS("1.2.840.113556.1.4.319"),

	/** Show deleted items */
	SHOW_DELETED("1.2.840.113556.1.4.417"),

	/** Server side sort request */
	SORT_REQUEST("1.2.840.113556.1.4.473"),

	/** Server side sort response */
	SORT_RESPONSE("1.2.840.113556.1.4.474"),

	/** Windows 2000 directory server */
	WIN2K("1.2.840.113556.1.4.800"),

	/** Windows 2003 directory server */
	WIN2K3("1.2.840.113556.1.4.1670"),

	/** Fast bind */
	SERVER_FAST_BIND("1.2.840.113556.1.4.1781"),

	/** Windows 2000 SP3 or Windows 2003 directory server */
	WIN2KSP3_OR_WIN2K3("1.2.840.113556.1.4.1791"),

	/** Start TLS */
	START_TLS("1.3.6.1.4.1.1466.20037"),
	
	/** Virtual list view request */
	VLV_REQUEST("2.16.840.1.113730.3.4.9"),
	/** Virtual list view response */
	VLV_RESPONSE("2.16.840.1.113730.3.4.10");

	/** the control OID */
	private final String oid;

	/**
	 * @param oid
	 *         the OID of the control
	 */
	Controls(final String oid) {
		this.oid = oid;
	}

	/**
	 * Find the control according to the OID
	 * 
	 * @param oid
	 *         the OID to match
	 * @return a control in case one matched and <code>null</code> otherwise
	 */
	public static Controls lookup(final String oid) {
		// Exact, case-sensitive comparison against the dotted OID. A null or unknown OID returns
		// null, and request and response controls each map to their own constant.
		for (final Controls c : values())
			if (c.oid.equals(oid))
				return c;
		return null;
	}

	/**
	 * Returns the dotted OID rather than the constant name.
	 */
	@Override
	public String toString() {
		return oid;
	}

}
