package com.calmelio.ctm.ldap;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class GetObjectDNQueryHelper
    extends AbstractQueryHelper
{
	private static final Logger LOGGER = Logger.getLogger(GetObjectDNQueryHelper.class.getPackage().getName());

	private final String objectName;
    private String objectDN;

    public GetObjectDNQueryHelper(DirectoryConnector connector, String name, String objectName, SearchScope scope)
    {
        super(connector,
              name,
              "(" + connector.getLoginIDAttribute() + "=" + escapeFilterValue(objectName) + ")",
              new SearchControls(scope.getScope(), 0, 0,
                                 new String[]
                                 {
                                     connector.getLoginIDAttribute().toString(),
                                     connector.getDistinguishedNameAttribute().toString()
                                 },
                                 false, false));
        this.objectName = objectName;            
    }

    /**
     * Escapes the special characters of an LDAP filter value (RFC 4515)
     */
    private static String escapeFilterValue(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray())
        {
            switch (c)
            {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\u0000': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void handleResults(List<SearchResult> results)
    {
        final String loginAttribute = connector.getLoginIDAttribute().toString();
        final String dnAttribute = connector.getDistinguishedNameAttribute().toString();

        for (SearchResult sr : results)
        {
        	if (sr == null)
        	{
        		continue;
        	}

            Attributes attributes = sr.getAttributes();
            assert attributes != null;
            
            if (attributes.isCaseIgnored())
            {
                Attribute login = attributes.get(loginAttribute);
                Attribute dn = attributes.get(dnAttribute);
                
                if (login != null && dn != null)
                {
                    if (isObjectInAttr(login))
                    {
                        objectDN = getDnOfUser(dn);
                        return;
                    }
                }
            }
            else
            {
                boolean foundUser = false;
                String tempDN = null;
                NamingEnumeration<? extends Attribute> e = attributes.getAll();
                try
                {
                    while (e.hasMore())
                    {
                        Attribute attribute = e.next();
                        if (attribute != null)
                        {
                            String id = attribute.getID();
                            if (loginAttribute.equalsIgnoreCase(id))
                            {
                                if (isObjectInAttr(attribute))
                                {
                                    foundUser = true;
                                }
                            }
                            else if (dnAttribute.equalsIgnoreCase(id))
                            {
                                tempDN = getDnOfUser(attribute);
                            }
                            if (foundUser && tempDN != null)
                            {
                                objectDN = tempDN;
                                return;
                            }
                        }
                    }
                }
                catch (NamingException ex)
                {
                    LOGGER.log(Level.WARNING, "Error retrieving attributes", ex);            	
                }
                finally
                {
                    try
                    {
                        e.close();
                    }
                    catch (NamingException ex)
                    {
                        LOGGER.log(Level.FINE, "Error closing NamingEnumeration", ex);            	
                    }
                }
            }
        }
        objectDN = null;
    }

    /**
     * Gets the Distinguished Name (DN)
     * 
     * @return String the DN of the object (null if not found)
     */
    public String getObjectDN()
    {
        return objectDN;
    }

    private final boolean isObjectInAttr(Attribute attribute)
    {
        boolean found = false;
        NamingEnumeration<?> e = null;
        try
        {
            e = attribute.getAll();
            while (e.hasMore())
            {
                Object o = e.next();
                if (o instanceof String)
                {
                    String value = (String) o;

                    if (value.equalsIgnoreCase(objectName))
                    {
                        found = true;
                        break;
                    }
                }
            }
        }
        catch (NamingException ex)
        {
            LOGGER.log(Level.WARNING, "Failed to retrieve attributes", ex);            	
        }
        finally
        {
            if (e != null)
            {
            	try
                {
                    e.close();
                }
                catch (NamingException ex)
                {
                    LOGGER.log(Level.FINE, "Error closing NamingEnumeration", ex);            	
                }
            }
        }
        return found;
    }

    private final String getDnOfUser(Attribute attribute)
    {
        NamingEnumeration<?> e = null;
        try
        {
            e = attribute.getAll();
            while (e.hasMore())
            {
                Object o = e.next();
                if (o instanceof String)
                {
                    return (String) o;
                }
            }
        }
        catch (NamingException ex)
        {
            LOGGER.log(Level.WARNING, "Failed to retrieve attributes", ex);            	
        }
        finally
        {
            if (e != null)
            {
            	try
                {
                    e.close();
                }
                catch (NamingException ex)
                {
                    LOGGER.log(Level.FINE, "Error closing NamingEnumeration", ex);            	
                }
            }
        }
        return null;
    }
}
