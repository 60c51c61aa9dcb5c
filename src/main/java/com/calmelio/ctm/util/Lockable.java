/*
 * Gives each subclass instance a read lock and a write lock from one ReentrantReadWriteLock:
 * readers share access, while a writer holds it alone.
 */
package com.calmelio.ctm.util;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class Lockable
{
	protected final ReentrantReadWriteLock.ReadLock 	m_ReadLock;
	protected final ReentrantReadWriteLock.WriteLock 	m_WriteLock;
	
	protected Lockable()
	{
		final ReentrantReadWriteLock lock = new ReentrantReadWriteLock ();
		m_ReadLock = lock.readLock();
		m_WriteLock = lock.writeLock();
	}
}
