package com.calmelio.ctm.cache;

import com.calmelio.ctm.cache.errors.CacheException;

import java.io.Serializable;
import java.util.Collection;

/**
 *{@link Cache} encapsulates the functionality of the cache storage that store values by given keys.
 *
 * @param <K> the key type: {@link Serializable}s only.
 * @param <V> the value type: {@link Serializable}s only.
 */
public interface Cache<K extends Serializable, V extends Serializable> {

	/**
	 * Returns all keys this cache manages.
	 */
	public Collection<K> getKeys() throws CacheException;

	/**
	 * Returns last modified timestamp (<b>ms</b>) for this cache.
	 *
	 * @return long value or -1 for not found.
	 */
	public long getLastModified() throws CacheException;

	/**
	 * Returns the value specified by key or <code>null</code> if not found.
	 */
	public V getValue(K key) throws CacheException;

	/**
	 * Returns ALL values currently stored in the cache.
	 */
	public Collection<V> getValues() throws CacheException, OutOfMemoryError;

	/**
	 * Returns values for the given keys.
	 */
	public Collection<V> getValues(Collection<K> keys) throws CacheException;

	/**
	 * Returns <code>true</code> if the key is present in the cache.
	 */
	public boolean hasKey(K key);

	/**
	 * Returns <code>true</code> if {@link #setLastModified(long)} and {@link #getLastModified()} methods are supported.
	 */
	public boolean isLastModifiedSupported();

	/**
	 * Puts key and value to the cache storage.
	 */
	public void put(K key, V value) throws CacheException;

	/**
	 * Removes value represented by the key passed as an argument.
	 */
	public void remove(K key) throws CacheException;

	/**
	 * Removes ALL cache values.
	 */
	public void removeAll() throws CacheException;

	/**
	 * Sets last modified timestamp (<b>ms</b>) for this cache.
	 */
	public void setLastModified(long timestamp) throws CacheException;

}
