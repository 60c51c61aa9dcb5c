/*
 * Creates threads named by a fixed prefix and a per-factory counter, daemon or not as chosen by
 * the static method used; the private constructor leaves these two methods as the only way in.
 */
package com.calmelio.ctm.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names its threads "&lt;name&gt;-&lt;n&gt;".
 */
public class NamedThreadFactory implements ThreadFactory
{
	private final String		m_Name;
	private final boolean		m_Daemon;
	private final AtomicInteger	m_Count	= new AtomicInteger();

	private NamedThreadFactory(String name, boolean daemon)
	{
		m_Name = name;
		m_Daemon = daemon;
	}

	public static ThreadFactory getNamedThreadFactory(String name)
	{
		return new NamedThreadFactory(name, false);
	}

	public static ThreadFactory getNamedDaemonThreadFactory(String name)
	{
		return new NamedThreadFactory(name, true);
	}

	@Override
	public Thread newThread(Runnable r)
	{
		// The counter starts at 0 and is incremented before use, so threads are name-1, name-2 and
		// so on, distinct even under concurrent calls.
		Thread thread = new Thread(r, m_Name + "-" + m_Count.incrementAndGet());
		thread.setDaemon(m_Daemon);
		return thread;
	}
}
