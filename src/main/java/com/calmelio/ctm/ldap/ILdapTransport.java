package com.calmelio.ctm.ldap;

import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * Session-based access to an LDAP server used by DirectoryConnector. startSession must succeed
 * before searches or attribute reads are made.
 */
public interface ILdapTransport
{
    /**
     * Starts a LDAP session
     * 
     * @param connector -
     *            the directory connector using this transport
     * @param userCredentials -
     *            Hashtable variable which contains the environment for
     *            accessing the LDAP server
     * @throws NamingException
     */
    public void startSession(DirectoryConnector connector, Hashtable<String,Object> userCredentials) throws NamingException;

    /**
     * Stops a LDAP session
     */
    public void stopSession();

    /**
     * Searches the LDAP server for objects of type specified in the data in iQH
     * 
     * @param iQH -
     *            Object of type IQueryHelper defining search parameters
     * @throws NamingException
     */
    public void search(IQueryHelper iQH) throws NamingException;

    /**
     * Retrieves list of attributes and their values for a specified name object
     * or context
     * 
     * @param objectDN -
     *            String which represents an object on which attributes are
     *            filtered
     * @param attributeList -
     *            the IDs of the attributes to retrieve
     * @return Attributes which contains the attributes for the specified
     *         object in the LDAP server
     * @throws NamingException
     */
    public Attributes getAttributes(String objectDN, String[] attributeList) throws NamingException;

    /**
     * Retrieves a list of object attributes from ldap server
     * @param baseName the base context from which to search
     * @return list of attribute types for all objects in current ldap server
     * @throws NamingException
     */
    public String[] getObjectAttributeNames(String baseName) throws NamingException;
    
    /**
     * Checks the specified attributes of the specified user
     * @param userDN
     * @param attributes
     * @return
     */
    public boolean checkAttributes(String userDN, DirectoryConnector.Attributes[] attributes) throws NamingException;

    /**
     * Reports whether a session is currently open. The in-memory implementation always answers
     * true.
     */
    public boolean isConnected();

}
