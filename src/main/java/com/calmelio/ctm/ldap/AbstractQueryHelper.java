package com.calmelio.ctm.ldap;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.SortKey;

/**
 * Base for query helpers that hold the search parameters for a DirectoryConnector and leave result
 * handling to subclasses. All fields are final, but the sort key and control lists are kept by
 * reference, so later changes by the caller show up in the getters.
 */
public abstract class AbstractQueryHelper implements IQueryHelper {

	/** Directory Connector */
	final DirectoryConnector connector;
	
	/** Searchbase */
	final String name;

	/** Filter */
	final String filter;
	
	/** Search Controls */
	final SearchControls searchControls;

	/** Start Index */
	final int startIndex;
	
	/** Page Size */
	final int pageSize;
	
	/** Sort Keys */
	final List<SortKey> sortKeys;
	
	/** Controls */
	final List<Control> controls;
	
	/** Empty Sort Keys */
	static final SortKey[] EMPTY_SORT_KEY = new SortKey[0];
	
	/** Empty Request Controls */
	static final Control[] EMPTY_CONTROL = new Control[0];

	/**
	 * Constructs an QueryHelper
	 * 
	 * @param connector	the directory connector
	 * @param name 		name of the entry to start the search from ("naming context")
	 * @param filter	search expression (can NOT be null)
	 * @param searchControls	search controls (can be null)
	 */
	public AbstractQueryHelper(final DirectoryConnector connector, final String name, final String filter, final SearchControls searchControls) {
		// Defaults are start index 0, page size -1, and new empty, mutable sort key and control
		// lists.
		this(connector, name, filter, searchControls, 0, -1, new ArrayList<SortKey>(), new ArrayList<Control>());
	}
	
	/**
	 * Constructs an QueryHelper
	 * 
	 * @param connector 	the {@link DirectoryConnector}
	 * @param name 			name of the entry to start the search from ("naming context")
	 * @param filter 		search expression (can NOT be null)
	 * @param searchControls search controls (can be null)
	 * @param pageSize		page size
	 */
	public AbstractQueryHelper(final DirectoryConnector connector, final String name, final String filter, final SearchControls searchControls, final int pageSize) {
		// The start index stays 0 and the lists start empty, as in the four-argument constructor.
		this(connector, name, filter, searchControls, 0, pageSize, new ArrayList<SortKey>(), new ArrayList<Control>());
	}

	/**
	 * Constructs an QueryHelper
	 * 
	 * @param connector 	the {@link DirectoryConnector}
	 * @param name 			name of the entry to start the search from ("naming context")
	 * @param filter 		search expression (can NOT be null)
	 * @param searchControls search controls (can be null)
	 * @param startIndex	start index
	 * @param pageSize		page size
	 * @param sortKeys		sort keys
	 * @param controls		additional request controls
	 */
	public AbstractQueryHelper(final DirectoryConnector connector, final String name, final String filter, final SearchControls searchControls, final int startIndex, final int pageSize, final List<SortKey> sortKeys, final List<Control> controls) {
		this.connector = connector;
		this.name = name;
		this.filter = filter;
		this.searchControls = searchControls;
		this.startIndex = startIndex;
		this.pageSize = pageSize;
		this.sortKeys = sortKeys;
		this.controls = controls;
	}
	
	/**
	 * @return the filter
	 */
	@Override
	public String getFilter() {
		return filter;
	}
	
	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return the search controls
	 */
	@Override
	public SearchControls getSearchControls() {
		return searchControls;
	}

	/**
	 * @return the start index
	 */
	@Override
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * @return the page size
	 */
	@Override
	public int getPageSize() {
		return pageSize;
	}
	
	/**
	 * @return the sortKeys
	 */
	@Override
	public SortKey[] getSortKeys() {
		// A list that fits the zero-length array is returned in it, so an empty list may hand back
		// the shared constant itself. That is harmless because it holds no elements. Null lists
		// from the full constructor throw NullPointerException here.
		return sortKeys.toArray(EMPTY_SORT_KEY);
	}

	/**
	 * @return the controls
	 */
	@Override
	public Control[] getRequestControls() {
		// Same rule as getSortKeys: a fresh array for a non-empty list, and possibly the shared
		// empty constant otherwise.
		return controls.toArray(EMPTY_CONTROL);
	}
	
	/**
	 * Handle the query result
	 * 
	 * @param results	the query result
	 */
	@Override
	public abstract void handleResults(final List<SearchResult> results);

}
