package com.calmelio.ctm.ldap;

/**
 * Authentication mechanism names. toString yields the mechanism string (for example "DIGEST-MD5"),
 * not the constant name.
 */
public enum Authentication {

	CRAM_MD5("CRAM-MD5"),
	DIGEST_MD5("DIGEST-MD5"),
	EXTERNAL("EXTERNAL"),
	GSSAPI("GSSAPI"),
	/**
	 * The Simple Authentication and Security Layer (SASL) mechanism for GSS_API
	 */
	GSS_SPNEGO("GSS-SPNEGO"),
	SIMPLE("SIMPLE"),
	ANONYMOUS("ANONYMOUS");

	/** the authentication mechanism name */
	private final String name;

	/**
	 * @param name
	 *         the name of the authentication mechanism
	 */
	Authentication(final String name) {
		this.name = name;
	}

	/**
	 * Find the authentication mechanism according to a search text
	 * 
	 * @param mechanism
	 *         the mechanism to match
	 * @param caseInsensitive
	 *         <code>true</code> to ignore case when looking, <code>false</code>
	 *         otherwise
	 * @return an authentication mechanism in case one matched and <code>null</code>
	 *          otherwise
	 */
	public static Authentication lookup(final String mechanism, final boolean caseInsensitive) {
		for (final Authentication a : values()) {
			// Returns the first match in declaration order. A null mechanism matches nothing in
			// either mode, so the result is null.
			if ((caseInsensitive && a.name.equalsIgnoreCase(mechanism)) || (!caseInsensitive && a.name.equals(mechanism))) return a;
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}

}
