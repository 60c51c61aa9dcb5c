/*
 * Wraps a settings object as a cache value through AbstractCacheValue.
 */
package com.calmelio.ctm.directory.sds;

import com.calmelio.ctm.cache.AbstractCacheValue;

public class Settings extends AbstractCacheValue {

	private static final long serialVersionUID = 742387028588979499L;

	public Settings(Object value) {
		super(value);
	}
}
