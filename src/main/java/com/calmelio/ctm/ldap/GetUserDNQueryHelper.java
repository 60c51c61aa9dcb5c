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

public class GetUserDNQueryHelper
    extends AbstractQueryHelper
{
	private static final Logger LOGGER = Logger.getLogger(GetUserDNQueryHelper.class.getPackage().getName());
	
	private String userDN;
    
    public GetUserDNQueryHelper(DirectoryConnector connector, String name, String user)
    {
        super(connector,
              name,
              "(&(" + connector.getLoginIDAttribute() + "=" + escapeFilterValue(user) + ")(objectclass=" + connector.getUserObjectClassAttribute().toString() + "))",
              new SearchControls(SearchControls.SUBTREE_SCOPE, 0, 0,
                                 new String[] { connector.getDistinguishedNameAttribute().toString() },
                                 false, false));          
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
        userDN = null;
        for (SearchResult sr : results)
        {
            Attributes attributes = sr.getAttributes();
            if (attributes == null)
            {
            	continue;
            }

            String attributeToGet = connector.getDistinguishedNameAttribute().toString();

            if (attributes.isCaseIgnored())
            {
                Attribute attr = attributes.get(attributeToGet);
                if (attr != null)
                {
                    userDN = getValue(attr);
                }
            }
            else
            {
                NamingEnumeration<? extends Attribute> ne = attributes.getAll();
                try
                {
                    while (ne.hasMore())
                    {
                        Attribute attr = ne.next();
                        if (attr != null)
                        {
                            if (attributeToGet.equalsIgnoreCase(attr.getID()))
                            {
                                userDN = getValue(attr);
                                if (userDN != null)
                                {
                                    return;
                                }
                            }
                        }
                    }
                }
                catch (NamingException e)
                {
                    LOGGER.log(Level.WARNING, "Failed to retrieve attributes", e);            	
                }
                finally
                {
                    try
                    {
                        ne.close();
                    }
                    catch (NamingException e)
                    {
                        LOGGER.log(Level.FINE, "Error closing NamingEnumeration", e);            	
                    }
                }
            }
        }
    }

    private String getValue(Attribute a)
    {
        NamingEnumeration<?> e = null;
        try
        {
            e = a.getAll();
            while (e.hasMore())
            {
                Object o = e.next();
                if (o instanceof String)
                {
                    String str = (String)o;
                    if (str.length() > 0)
                    {
                        return str;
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
        return null;
    }

    public String getUserDN()
    {
        return userDN;
    }
}
