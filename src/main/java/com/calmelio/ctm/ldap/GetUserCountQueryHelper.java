/*
 * Counts the entries that a one-level search under the given name returns for the given filter,
 * asking only for the common name attribute and a page size of 512; handleResults stores the size
 * of the list it receives, which getCount reports.
 */
package com.calmelio.ctm.ldap;

import java.util.List;

import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class GetUserCountQueryHelper
    extends AbstractQueryHelper
{
    private static final String[] RETURN_ATTRS = new String[] { CommonAttributes.COMMON_NAME.toString() };    
    private static final int PAGE_SIZE = 512;

    private int count;
    
    public GetUserCountQueryHelper(DirectoryConnector connector, String name, String filter)
    {
        super(connector, name, filter, new SearchControls(SearchScope.ONE_LEVEL.getScope(), 0, 0, RETURN_ATTRS, false, false), PAGE_SIZE);
    }

    @Override
    public void handleResults(List<SearchResult> results)
    {
        count = results.size();
    }

    public int getCount()
    {
        return count;
    }
}
