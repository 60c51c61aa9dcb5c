package com.calmelio.ctm.ldap;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A factory to create instances of LdapTransport objects.
 */
public final class LdapTransportFactory {

	/**
	 * The name of the property which specifies the transport class.
	 */
    public static final String LDAP_TRANSPORT_PROPERTY = "com.calmelio.ctm.ldap.transport.class";

    /**
     * LdapTransport's constructor is package-private. Reflection from this class can call it only
     * because both are in the same package.
     */
    private static final String LDAP_TRANSPORT_DEFAULT = "com.calmelio.ctm.ldap.LdapTransport";
    private static final Logger LOGGER = Logger.getLogger(LdapTransportFactory.class.getPackage().getName());

	/**
	 * Returns an instance of an object which implements the ILdapTransport interface.
	 * 
	 * @return an object which implements ILdapTransport
	 */
    public static ILdapTransport newInstance () {
        
    	// obtain the transport classname from the system properties, or use the default
        String ldapTransportProperty = System.getProperty(LDAP_TRANSPORT_PROPERTY,LDAP_TRANSPORT_DEFAULT);
        // The system property overrides the default class.
        return newInstance(ldapTransportProperty);
    }

	/**
	 * Returns an instance of an object which implements the ILdapTransport interface.
	 * This differs from newInstance() in that it allows you to specify any implementation.
	 * 
	 * @param ldapTransportProperty the fully qualified name of the transport class
	 * @throws NullPointerException if ldapTransportProperty is null
	 * 
	 * @return an object which implements ILdapTransport, or null if it could not be created
	 */
    public static ILdapTransport newInstance (String ldapTransportProperty) {
    	
    	if (ldapTransportProperty == null) {
    		throw new NullPointerException("ldapTransportProperty cannot be null");
    	}
    	
        LOGGER.config(LDAP_TRANSPORT_PROPERTY + " = " + ldapTransportProperty);
        
        try {
        	// Any failure returns null after logging. This covers a missing class, a missing or
        	// inaccessible no-arg constructor, or a class not implementing ILdapTransport
        	// (ClassCastException, as the assert runs only with -ea).
        	Class<?> ldapTransportClass = Class.forName(ldapTransportProperty);
			Object o = ldapTransportClass.newInstance();
			assert o instanceof ILdapTransport;
			return (ILdapTransport) o;
        } catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while building the LdapTransport",e);
		}
        return null;
    }

}
