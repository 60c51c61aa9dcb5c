/*
 * Checks selected attribute values of a single directory entry: the constructor sets up an
 * object-scope search that asks only for the attributes named by the given definitions. When the
 * transport passes the entries it found to handleResults, each returned attribute is matched to
 * its definition. Every string value of that attribute then goes to the definition's checkValue
 * together with the connector. Naming errors are logged, not thrown, and every enumeration that
 * was opened is closed in a finally block.
 */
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

/**
 * 
 * Retrieves attributes from an LDAP object (identified by DN).
 * 
 */
public class GetContextAttributesQueryHelper
    extends AbstractQueryHelper
{
	/**
	 * Named after the package rather than the class, so it is the same logger the other helpers in
	 * this package obtain.
	 */
	private static final Logger LOGGER = Logger.getLogger(GetContextAttributesQueryHelper.class.getPackage().getName());

	private static final String NAME = "";
    /**
     * Matches any entry that has an objectClass, so the object-scope search returns the target
     * entry whatever its class.
     */
    private static final String FILTER = "(objectClass=*)";
    
    private final DirectoryConnector.Attributes[] attributes;
    
    public GetContextAttributesQueryHelper(DirectoryConnector connector, DirectoryConnector.Attributes[] attributes)
    {
        // getAttributes must be static because it runs before super; limits of 0 mean no count or
        // time limit, and returning objects and following links are both off.
        super(connector, NAME, FILTER, new SearchControls(SearchControls.OBJECT_SCOPE, 0, 0, getAttributes(attributes), false, false));
        // The check runs only with assertions enabled, and only after a null array has already
        // been turned into null return attributes, which asks the server for every attribute.
        assert attributes != null;
        
        this.attributes = attributes;
    }

    /**
     * Keeps the order of the definitions, so definitions named "mail" and "cn" give {"mail",
     * "cn"}; a null array yields null.
     */
    private static final String[] getAttributes(DirectoryConnector.Attributes[] attributes)
    {
        if (attributes == null)
        {
            return null;
        }
        
        int length = attributes.length;
        String[] strAttrs = new String[length];
        for (int i = 0; i < length; ++i)
        {
            strAttrs[i] = attributes[i].getName();
        }
        
        return strAttrs;
    }

    /**
     * Checks the values of the requested attributes of the current object
     * 
     * @param results -
     *            List<SearchResult>
     */
    @Override
    public void handleResults(List<SearchResult> results)
    {
        for (SearchResult s : results)
        {
            Attributes attrs = s.getAttributes();
            if (attrs == null)
            {
                continue;
            }
            
            // A case-ignoring attribute set can be looked up by each definition's name directly;
            // otherwise the whole set is enumerated and IDs are compared with equalsIgnoreCase.
            if (attrs.isCaseIgnored())
            {
                for (DirectoryConnector.Attributes definition : attributes)
                {
                    Attribute attribute = attrs.get(definition.getName());
                    if (attribute != null)
                    {
                        handleValue(definition, attribute);
                    }
                }
            }
            else
            {
                NamingEnumeration<? extends Attribute> e = attrs.getAll();
                try
                {
                    while (e.hasMore())
                    {
                        Attribute attribute = e.next();
                        if (attribute != null)
                        {
                            String id = attribute.getID();
        
                            for (DirectoryConnector.Attributes definition : attributes)
                            {
                                if (definition.getName().equalsIgnoreCase(id))
                                {
                                    handleValue(definition, attribute);
                                    // Stops at the first definition that matches, so if two
                                    // definitions differ only in case, only the first is checked
                                    // here, whereas the lookup branch checks both.
                                    break;
                                }
                            }
                        }
                    }
                }
                catch (NamingException ex)
                {
                    // A failure ends the enumeration for this entry only; the outer loop still
                    // goes on to the next result.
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
    }

	/**
	 * Values that are not Strings, such as binary values, are skipped; e starts as null so that
	 * the finally block does not close anything when getAll itself fails.
	 */
	private final void handleValue(DirectoryConnector.Attributes definition, Attribute attr)
	{
        NamingEnumeration<?> e = null;
        try
        {
            e = attr.getAll();
            while (e.hasMore())
            {
                Object o = e.next();
                if (o instanceof String)
                {
                    definition.checkValue((String)o, connector);
                }
            }
        }
        catch (NamingException e1)
        {
            LOGGER.log(Level.WARNING, "Failed to retrieve attributes", e1);            	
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
    }
}
