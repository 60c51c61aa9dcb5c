/*
 * Adapts one Ehcache cache to the Cache interface and rethrows Ehcache runtime exceptions as
 * CacheException. When last-modified tracking is on, the timestamp is stored in the same cache as
 * an ordinary element under a key derived from the cache name, and getKeys, and through it
 * getValues(), hide that element from callers. The debug flag only adds FINE and FINEST logging.
 */
package com.calmelio.ctm.cache.ehcache;

import com.calmelio.ctm.cache.Cache;
import com.calmelio.ctm.cache.errors.CacheException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public class LocalCache<K extends Serializable, V extends Serializable> implements Cache<K, V> {

	private final Ehcache	cache;

	/**
	 * Null when tracking is off; isLastModifiedSupported, getLastModified and setLastModified all
	 * test this null.
	 */
	private final String	lastModifiedKey;

	private boolean debug;
	
	public LocalCache(Ehcache cache, boolean trackLastModified) {
		this.cache = cache;
		lastModifiedKey = trackLastModified ? CacheHelper.buildLastModifiedKey(cache) : null;
	}

	public Collection<K> getKeys() throws CacheException {

		try {
			Collection<?> keys = cache.getKeys();

			// hide last modified marker (if exists) for the user
			if (null != lastModifiedKey)
				keys.remove(lastModifiedKey);

			return (Collection<K>) keys;
		}
		catch (net.sf.ehcache.CacheException e) {
			throw new CacheException("Runtime cache error occurred", e);
		}
	}

	public long getLastModified() throws CacheException {

		try {
			// -1 is returned both when tracking is off and when no timestamp has been stored yet.
			Element element = null != lastModifiedKey ? cache.get(lastModifiedKey) : null;

			return null != element ? (Long) element.getValue() : -1;
		}
		catch (net.sf.ehcache.CacheException e) {
			throw new CacheException("Runtime cache error occurred", e);
		}
	}

	public V getValue(K key) throws CacheException {

		try {
			Element element = cache.get(key);
			return null != element ? (V) element.getValue() : null;
		}
		catch (net.sf.ehcache.CacheException e) {
			throw new CacheException("Runtime cache error occurred", e);
		}
	}

	public Collection<V> getValues() throws CacheException {

		try {
			// Going through getKeys means the last-modified marker is not among the values
			// returned.
			Collection<K> keys = getKeys();
			return getValues(keys);
		}
		catch (net.sf.ehcache.CacheException e) {
			throw new CacheException("Runtime cache error occurred", e);
		}
	}

	public Collection<V> getValues(Collection<K> keys) throws CacheException {

		try {
			// Entries whose value is null are dropped below, so keys with nothing cached do not
			// add elements to the result.
			Map<?, ?> elements = cache.getAllWithLoader(keys, null);

			if (null != elements) {
				// This is the map's values view, so removing through its iterator also removes the
				// entry from that map.
				Collection<V> ret = (Collection<V>) elements.values();

				// remove all null elements without creating a new collection
				int count = ret.size();
				Iterator<?> it = ret.iterator();
				// The size is taken before the loop and counts down once per element, e.g. three
				// values with one null leave two.
				while (count-- > 0) {
					if (it.next() == null)
						it.remove();
				}

				return ret;
			}

			// An empty list is returned when Ehcache gives no map.
			return new ArrayList<V>(0);
		}
		catch (net.sf.ehcache.CacheException e) {
			throw new CacheException("Runtime cache error occurred", e);
		}
	}

	public boolean hasKey(K key) {
		return cache.isKeyInCache(key);
	}

	public boolean isLastModifiedSupported() {
		return null != lastModifiedKey;
	}

	public void put(K key, V value) throws CacheException {

		try {
			Element element = new Element(key, value);
			// The extra isKeyInCache lookup runs only when FINEST debug logging is on, to label
			// the put as an update or an add.
			if (debug && CacheHelper.LOGGER.isLoggable(Level.FINEST)) {
				boolean updated = cache.isKeyInCache(key);
				cache.put(element, true);
				if (updated)
					CacheHelper.LOGGER.log(Level.FINEST, "Cache element updated: " + element);
				else
					CacheHelper.LOGGER.log(Level.FINEST, "Cache element added: " + element);
			}
			else
				cache.put(element, true);
		}
		catch (net.sf.ehcache.CacheException e) {
			throw new CacheException("Runtime cache error occurred", e);
		}
	}

	public void remove(K key) throws CacheException {

		try {
			// Logs only when Ehcache reports that an element was actually removed.
			if (cache.remove(key, true) && debug && CacheHelper.LOGGER.isLoggable(Level.FINEST))
				CacheHelper.LOGGER.log(Level.FINEST, "Cache element removed: [ key = " + key + " ]");
		}
		catch (net.sf.ehcache.CacheException e) {
			throw new CacheException("Runtime cache error occurred", e);
		}
	}

	public void removeAll() throws CacheException {

		try {
			cache.removeAll(true);
			if (debug)
				CacheHelper.LOGGER.fine(CacheHelper.buildLogMessage("Cache cleared", cache));
		}
		catch (net.sf.ehcache.CacheException e) {
			throw new CacheException("Runtime cache error occurred", e);
		}
	}

	public void setLastModified(long timestamp) throws CacheException {

		try {
			// The UnsupportedOperationException is not caught by the handler below and reaches the
			// caller as is.
			if (null == lastModifiedKey)
				throw new UnsupportedOperationException("This cache is not configued to track last modified timestamp");

			boolean updated = false;
			// The read and the write happen under one lock so that, among calls sharing this key
			// object, the stored timestamp only moves forward.
			synchronized (lastModifiedKey) {
				Element element = cache.get(lastModifiedKey);
				// Only a later timestamp replaces the stored one, e.g. stored 1000 with a new 900
				// keeps 1000, while a negative first value is stored as 0.
				if (null == element || timestamp > ((Long) element.getValue())) {
					cache.put(new Element(lastModifiedKey, Long.valueOf(timestamp > 0 ? timestamp : 0l)));
					updated = true;
				}
			}

			if (debug && updated)
				CacheHelper.LOGGER.fine(CacheHelper.buildLogMessage("Cache last modified set", cache));
		}
		catch (net.sf.ehcache.CacheException e) {
			throw new CacheException("Runtime cache error occurred", e);
		}
	}

	Ehcache getEhcache() {
		return cache;
	}

	void setDebug(boolean debug) {
		// Dumps the contents only on a change from off to on, so repeated setDebug(true) calls log
		// them once.
		if (this.debug != debug) {
			this.debug = debug;
			if (debug)
				dump();
		}
	}

	/**
	 * Logs every element currently stored in the cache.
	 */
	private void dump() {

		// Iterates the raw keys, so the last-modified marker is dumped too; a lookup error is
		// logged as a warning and not thrown.
		if (CacheHelper.LOGGER.isLoggable(Level.FINEST)) {
			try {
				for (Object key : cache.getKeys()) {
					Element element = cache.get(key);
					if (null != element)
						CacheHelper.LOGGER.log(Level.FINEST, "Cache element loaded: " + element);
				}
			}
			catch (net.sf.ehcache.CacheException e) {
				CacheHelper.LOGGER.warning("Error while writing cache content to a log: " + e.toString());
			}
		}

	}

}
