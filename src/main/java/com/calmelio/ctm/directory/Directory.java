package com.calmelio.ctm.directory;

public interface Directory extends Entity {

    /**
     * Kinds of LDAP server; valueOf needs the exact constant name, case included.
     */
    public enum Type {
        LDAP_AD,
        LDAP_DOMINO,
        LDAP_GENERIC
    }

    /**
     * Get the directory host name or IP address.
     * @return The hostname or IP address.
     */
    public String getHost();

    /**
     * Get an array of the default search base DN strings.
     */
    public String[] getSearchBaseList();

    public Type getType();

}
