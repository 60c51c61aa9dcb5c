package com.calmelio.ctm.ldap;

/**
 * An enum to represent the access level required.
 */
public enum ProxyUserType {

    /**
     * Anonymous access.
     */
    ANONYMOUS,
    /**
     * Access as the logged on user.
     */
    USER,
    /**
     * Access as the "proxy user".
     */
    PRIVILEGED;
    
    /**
     * Values follow declaration order (ANONYMOUS "0", USER "1", PRIVILEGED "2"), so reordering
     * constants changes them.
     */
    public String getValue() {
    	return Integer.toString(ordinal());
    }
    
    public Integer getValueAsInteger() {
    	return ordinal();
    }
}
