package com.calmelio.ctm.cache;

import com.calmelio.ctm.cache.errors.CacheException;

import java.io.Serializable;

/**
 * CacheManager interface provides facilitated way to work with caches.
 */
public interface CacheManager {

	/**
	 * Creates a cache for the given key and value types.
	 */
	public <K extends Serializable, V extends Serializable> Cache<K, V> createCache(Class<K> keyType, Class<V> valueType)
			throws CacheException;

	/**
	 * Creates a named cache for the given key and value types.
	 * <p>
	 * The name is a prefix for persistent data on disk.
	 */
	public <K extends Serializable, V extends Serializable> Cache<K, V> createCache(String prefix, Class<K> keyType,
			Class<V> valueType) throws CacheException;

	/**
	 * Deletes a cache and it's persistent data.
	 */
	public <K extends Serializable, V extends Serializable> void deleteCache(Class<K> keyType, Class<V> valueType)
			throws CacheException;

	/**
	 * Deletes a named cache and it's persistent data.
	 */
	public <K extends Serializable, V extends Serializable> void deleteCache(String prefix, Class<K> keyType,
			Class<V> valueType) throws CacheException;

	/**
	 * Returns a cache by a key and value types.
	 */
	public <K extends Serializable, V extends Serializable> Cache<K, V> getCache(Class<K> keyType, Class<V> valueType)
			throws CacheException;

	/**
	 * Returns a named cache by a key and value types.
	 */
	public <K extends Serializable, V extends Serializable> Cache<K, V> getCache(String name, Class<K> keyType,
			Class<V> valueType) throws CacheException;

	/**
	 * Returns cache identifiers for all the caches of given types available.
	 */
	public <K extends Serializable, V extends Serializable> String[] getCacheNames(Class<K> keyType, Class<V> valueType)
			throws CacheException;

	/**
	 * Returns <code>true</code> if a cache of a given types exists.
	 */
	public <K extends Serializable, V extends Serializable> boolean hasCache(Class<K> keyType, Class<V> valueType);

	/**
	 * Returns <code>true</code> if a named cache of a given types exists.
	 */
	public <K extends Serializable, V extends Serializable> boolean hasCache(String prefix, Class<K> keyType,
			Class<V> valueType);
}
