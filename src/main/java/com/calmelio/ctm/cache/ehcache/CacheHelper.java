/*
 * Package helpers for the Ehcache-backed cache classes. They derive a cache name from an optional
 * prefix plus the key and value class names, and the key under which a cache keeps its
 * last-modified timestamp. They also compose a multi-line log summary of a cache's sizes and
 * stored timestamp.
 */
package com.calmelio.ctm.cache.ehcache;

import java.util.Date;
import java.util.logging.Logger;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

final class CacheHelper {

	static final String LF = System.getProperty("line.separator");

	static final Logger LOGGER = Logger.getLogger(CacheHelper.class.getPackage().getName());

	static final String buildCacheName(String name, Class<?> keyType, Class<?> valueType) {
		if (null == name) {
			// A null prefix gives a leading underscore, e.g. String keys and Long values give
			// "_java.lang.String_java.lang.Long"; an empty prefix produces the same text, which
			// EhcacheManager.getCacheNames uses as a suffix.
			return "_" + keyType.getName() + "_" + valueType.getName();
		}
		return name + "_" + keyType.getName() + "_" + valueType.getName();
	}

	static final String buildLastModifiedKey(Ehcache cache) {
		return cache.getName() + "_LastModified";
	}

	static final String buildLogMessage(String msg, Ehcache cache) {
		StringBuilder sb = new StringBuilder(msg);
		sb.append(": ");
		sb.append(cache);
		sb.append(LF);
		sb.append("Cache size: " + cache.getSize());
		sb.append(". Memory store size: " + cache.getMemoryStoreSize());
		sb.append(". Disk store size: " + cache.getDiskStoreSize());
		sb.append(". Average get time: " + cache.getAverageGetTime());
		String key = buildLastModifiedKey(cache);
		Element element = cache.get(key);
		if (null != element) {
			// The marker element holds a Long; a timestamp of zero or below is left out of the
			// message.
			long timestamp = (Long) element.getValue();
			if (timestamp > 0) {
				sb.append(". Last modified: ");
				sb.append(new Date(timestamp));
			}
		}
		return sb.toString();
	}

	private CacheHelper() {
	}

}
