package com.calmelio.ctm.ldap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Collects the full names of entries found under a base entry, filtered by isValidChild. The page
 * size stays at the base default of -1.
 */
public class GetChildrenQueryHelper extends AbstractQueryHelper {

	/** Children list */
	private final List<String> children = new ArrayList<String>();
	
	/** Default return attributes list */
	private static final Set<CommonAttributes> DEFAULT_ATTRIBUTES =
		Collections.unmodifiableSet(EnumSet.of(CommonAttributes.COMMON_NAME, CommonAttributes.ENTRY_DISTINGUISHED_NAME, CommonAttributes.ORGANIZATIONAL_UNIT,
			CommonAttributes.DISTINGUISHED_NAME));

	/**
	 * Constructs GetChildQueryHelper
	 * 
	 * @param connector	the {@link DirectoryConnector} to use
	 * @param name		the entry to search in
	 * @param filter	the filter to use
	 * @param recursive	indicate whether to search recursively or not
	 */
	public GetChildrenQueryHelper(final DirectoryConnector connector, final String name, final String filter, final boolean recursive) {
		this(connector, name, filter, DEFAULT_ATTRIBUTES, recursive);
	}
	
	/**
	 * Constructs GetChildQueryHelper
	 
	 * @param connector	the {@link DirectoryConnector} to use
	 * @param name		the entry to search in
	 * @param filter 	the filter to use
	 * @param returnAttributes 		return attributes
	 * @param recursive	indicate whether to search recursively or not
	 */
	public GetChildrenQueryHelper(final DirectoryConnector connector, final String name, final String filter, final Set<CommonAttributes> returnAttributes, final boolean recursive) {
		// Subtree scope also includes the base entry when it matches the filter, and one-level
		// scope does not. Zero limits mean unlimited.
		super(connector, name, filter, new SearchControls(recursive ? SearchControls.SUBTREE_SCOPE : SearchControls.ONELEVEL_SCOPE, 0, 0,
			getReturnAttributes(returnAttributes), false, false));
	}
	
	private static final String [] getReturnAttributes(final Set<CommonAttributes> attributes) {
  	// A null set gives null, which SearchControls takes as "return all attributes".
  	if (attributes == null) return null;
  	final int length = attributes.size();
  	final String [] returnAttributes = new String[length];
  	int index = 0;
  	for (CommonAttributes a : attributes) {
  		assert length == attributes.size();
  		returnAttributes[index++] = a.toString();
  	}
  	assert returnAttributes.length == length;
  	return returnAttributes;
  }

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.ldap.AbstractQueryHelper#handleResults(java.util.List)
	 */
	@Override
	public void handleResults(final List<SearchResult> results) {
		// Cleared on every call, so only the last list passed in is kept.
		children.clear();
		for (SearchResult sr : results) {
			if (isValidChild(sr)) {
				// getNameInNamespace gives the full name, not the name relative to the search
				// base.
				children.add(sr.getNameInNamespace());
			}
		}
	}

	/**
	 * Method called for each results to check if the result should be added to the children
	 * 
	 * @param child	the child entry
	 * @return true if the child must be added, false otherwise
	 */
	protected boolean isValidChild(final SearchResult child) {
		return true;
	}

	/**
	 * @return the children found
	 */
	public String[] getChildren() {
		// Returns a copy, so changing the array does not affect the helper.
		return children.toArray(new String[children.size()]);
	}

}
