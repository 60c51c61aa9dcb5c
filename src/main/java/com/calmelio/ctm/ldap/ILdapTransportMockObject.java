/*
 * Stands in for a real transport with an in-memory table of seven entries, keys "A" to "G", each
 * holding one attribute. search ignores the filter, scope and paging of the helper and hands every
 * entry to its handleResults. Session calls do nothing, isConnected reports true, and the other
 * queries return fixed answers whatever the arguments.
 */
package com.calmelio.ctm.ldap;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;

public final class ILdapTransportMockObject
    implements ILdapTransport
{
    /**
     * Paired by index with VALUES when the table is filled.
     */
    public static final String[] KEYS =
        new String[]
        {
            "A", "B", "C", "D", "E", "F", "G"
        };
    
    public static final Attributes[] VALUES =
        new Attributes[]
        {
            new BasicAttributes("1", "a"),
            new BasicAttributes("2", "b"),
            new BasicAttributes("3", "c"),
            new BasicAttributes("4", "d"),
            new BasicAttributes("5", "e"),
            new BasicAttributes("6", "f"),
            new BasicAttributes("7", "g")
        };

    /**
     * Results come out in the table's keySet order, which need not be "A" to "G".
     */
    private static final Hashtable<String, Attributes> DATA_BASE = new Hashtable<String, Attributes>();

    static
    {
        for (int i = 0; i < KEYS.length; i++)
        {
            DATA_BASE.put(KEYS[i], VALUES[i]);
        }
    }
    
    @Override
    public boolean checkAttributes(String userDN, DirectoryConnector.Attributes[] attributes)
    {
        return false;
    }
    
    @Override
    public void search(IQueryHelper iQH)
    {
        List<SearchResult> results = new ArrayList<SearchResult>();
        for (String key : DATA_BASE.keySet())
        {
            // The entry key becomes the result name and the class name is left null.
            results.add(new SearchResult(key, null, DATA_BASE.get(key)));
        }
        iQH.handleResults(results);        
    }

    @Override
    public void startSession(DirectoryConnector connector, Hashtable<String,Object> userCredentials)
    {
    }

    @Override
    public void stopSession()
    {
    }

    ILdapTransportMockObject()
    {
    }

    @Override
    public boolean isConnected()
    {
        return true;
    }

    @Override
    public Attributes getAttributes(String objectDN, String[] attributeList)
    {
        // The first stored entry, regardless of the DN or attribute list asked for.
        return VALUES[0];
    }

    @Override
    public String[] getObjectAttributeNames(String baseName)
    {
        return null;
    }

}
