/*
 * Wraps a search result object as a cache value through AbstractCacheValue.
 */
package com.calmelio.ctm.directory.sds;

import com.calmelio.ctm.cache.AbstractCacheValue;

public class SearchResult extends AbstractCacheValue {

	private static final long serialVersionUID = -5548551140908890333L;

	public SearchResult(Object value) {
		super(value);
	}
}
