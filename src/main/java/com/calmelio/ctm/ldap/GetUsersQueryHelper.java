/*
 * Fetches directory users and turns each search result into an ILdapUser through the connector,
 * using a map from directory attributes to server attributes. The constructor asks the server only
 * for the mapped server attributes. When a page size is set, handleResults cuts the requested page
 * out of the results before the conversion. getUsers then hands out a copy of the converted list.
 */
package com.calmelio.ctm.ldap;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.SortKey;

public class GetUsersQueryHelper
    extends AbstractQueryHelper
{
	/**
	 * Replaced on every handleResults call; only the requested page is kept.
	 */
	private List<ILdapUser> ldapUsers;
    /**
     * Passed to the connector for each conversion, so the map decides which properties each user
     * gets.
     */
    private Map<DirectoryAttributes, DirectoryServerAttributes> map;

    /**
     * Constructor
     * 
     * @param name -
     *            The context name
     */
    public GetUsersQueryHelper(DirectoryConnector connector,
    						   String name,
    						   String filter,
                               Map<DirectoryAttributes, DirectoryServerAttributes> map,
                               SearchScope scope)
    {
    	// Start index 0 and page size -1 turn slicing off, so every result is converted.
    	this(connector, name, filter, map, scope, 0, -1, new ArrayList<SortKey>(), new ArrayList<Control>());
    }
    
    public GetUsersQueryHelper(DirectoryConnector connector,
    						   String name,
    						   String filter,
                               Map<DirectoryAttributes, DirectoryServerAttributes> map,
                               SearchScope scope,
                               int pageSize)
    {
    	// Starts at index 0, so only the first pageSize results are kept unless the server already
    	// paged them.
    	this(connector, name, filter, map, scope, 0, pageSize, new ArrayList<SortKey>(), new ArrayList<Control>());
    }
    
    public GetUsersQueryHelper(DirectoryConnector connector,
    		                   String name,
    		                   String filter,
    		                   Map<DirectoryAttributes, DirectoryServerAttributes> map,
    		                   SearchScope scope,
    		                   int startIndex,
    		                   int pageSize,
    		                   List<SortKey> sortKeys,
    		                   List<Control> controls)
    {
        // Values are collected into a HashSet first, so a server attribute mapped by several
        // directory attributes is requested only once.
        super(connector,
              name,
              filter,
              new SearchControls(scope.getScope(),
                                 0, 0,
                                 getReturnAttributes(new HashSet<DirectoryServerAttributes>(map.values())),
                                 false, false),
              startIndex,
              pageSize,
              sortKeys,
              controls);
        
        this.map = map;
    }
        
    /**
     * Converts the search results (restricted to the requested page) into LDAP users
     * 
     * @param results -
     *            List<SearchResult>
     */
    @Override
    public void handleResults(List<SearchResult> results)
    {
    	int size = results.size();
    	// Slices out the requested page. With size 100, startIndex 40 and pageSize 25 this gives
    	// entries 40 to 64. With startIndex 90 the end is clipped to 100, and startIndex 100 gives
    	// an empty page. A sorted search on a server with sort and VLV support already returns
    	// only the page, so it is not sliced again.
    	if (pageSize != -1 && (sortKeys.isEmpty()
    			|| !connector.isControlsAvailable(EnumSet.of(Controls.SORT_REQUEST, Controls.VLV_REQUEST))))
    	{
    		// Clamping from to size and the length to size - from keeps subList within bounds even
    		// when startIndex is past the end.
    		int from = Math.min(startIndex, size);
    		results = results.subList(from, from + Math.min(pageSize, size - from));
    	}

        ldapUsers = new ArrayList<ILdapUser>(results.size());
        for (SearchResult sr : results)
        {
            ILdapUser user = connector.convertToLdapUser(sr, map);
            ldapUsers.add(user);
        }
    }
    
    public List<ILdapUser> getUsers()
    {
        // A new list each time, so callers can change it without touching the stored users.
        return new ArrayList<ILdapUser>(ldapUsers);
    }
    
    /**
     * The array follows the set's iteration order, not the order of the map.
     */
    private static final String[] getReturnAttributes(Set<DirectoryServerAttributes> attributes)
    {
        if (attributes == null)
        {
            return null;
        }
        
        int length = attributes.size();
        String[] returnAttributes = new String[length];
        int index = 0;

        for (DirectoryServerAttributes a : attributes)
        {
        	assert length == attributes.size();
            returnAttributes[index++] = a.toString();
        }

        assert returnAttributes.length == length;
        return returnAttributes;
    }
}
