package com.calmelio.ctm.ldap;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Counts entries found under a base entry. A subclass can narrow the count by overriding
 * isValidChild.
 */
public class GetChildrenCountQueryHelper extends AbstractQueryHelper {

	/** Children count */
	private int childrenCount;
	
	/** Default return attributes list */
	private static final Set<CommonAttributes> DEFAULT_ATTRIBUTES =
		Collections.unmodifiableSet(EnumSet.of(CommonAttributes.COMMON_NAME, CommonAttributes.ENTRY_DISTINGUISHED_NAME, CommonAttributes.ORGANIZATIONAL_UNIT,
			CommonAttributes.DISTINGUISHED_NAME));

	/**
	 * Constructs GetChildrenCountQueryHelper
	 * 
	 * @param connector	the {@link DirectoryConnector} to use
	 * @param name		the entry to search in
	 * @param filter	the filter to use
	 * @param recursive	indicate whether to search recursively or not
	 */
	public GetChildrenCountQueryHelper(final DirectoryConnector connector, final String name, final String filter, final boolean recursive) {
		this(connector, name, filter, DEFAULT_ATTRIBUTES, recursive);
	}

	/**
	 * Constructs GetChildrenCountQueryHelper
	 * 
	 * @param connector	the {@link DirectoryConnector} to use
	 * @param name		the entry to search in
	 * @param filter 	the filter to use
	 * @param returnAttributes 		return attributes
	 * @param recursive	indicate whether to search recursively or not
	 */
	public GetChildrenCountQueryHelper(final DirectoryConnector connector, final String name, final String filter, final Set<CommonAttributes> returnAttributes, final boolean recursive) {
		// Subtree scope also includes the base entry itself when it matches the filter, while
		// one-level scope does not. Count and time limits of 0 mean no limit, and no objects are
		// returned or links dereferenced.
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

	/**
	 * @return the page size
	 */
	@Override
	public int getPageSize() {
		// Always 512, whatever page size the base constructor stored (-1).
		return 512;
	}

	/**
	 * @return the children count
	 */
	public int getChildrenCount() {
		return childrenCount;
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.ldap.AbstractQueryHelper#handleResults(java.util.List)
	 */
	@Override
	public void handleResults(final List<SearchResult> results) {
		// The count restarts on every call, so it reflects only the last list passed in.
		childrenCount = 0;
		for (SearchResult s : results) {
			if (isValidChild(s)) childrenCount++;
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

}
