package com.calmelio.ctm.ldap;

/**
 * An enumeration of the search scope options for use with LDAP searches.
 */
public enum SearchScope {
	/**
	 * These numbers equal SearchControls.OBJECT_SCOPE, ONELEVEL_SCOPE and SUBTREE_SCOPE, so
	 * getScope can be passed to setSearchScope.
	 */
	OBJECT (0), 
	ONE_LEVEL (1), 
	SUBTREE (2);
	private final int scope;
	private SearchScope(int scope) {this.scope = scope;}
	/**
	 * Returns the integer used internally to identify the specified member.
	 * 
	 * @return an <code>int</code>:
	 * <ul>
	 * <li>0 for {@link #OBJECT}</li>
	 * <li>1 for {@link #ONE_LEVEL}</li>
	 * <li>2 for {@link #SUBTREE}</li>
	 * </ul>
	 */
	public int getScope() {return scope;}
}
