/*
 * Describes one directory search for a transport to run (base name, filter, controls, sort keys,
 * paging window, request controls) and receives the results back through handleResults.
 */
package com.calmelio.ctm.ldap;

import java.util.List;

import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.SortKey;

public interface IQueryHelper
{
	public String getName();
	
	public String getFilter();
	
	public SearchControls getSearchControls();	
	
	public SortKey[] getSortKeys();
	
	public int getStartIndex();
	
	public int getPageSize();
	
    public Control[] getRequestControls();
    
    public void handleResults(List<SearchResult> results);
}
