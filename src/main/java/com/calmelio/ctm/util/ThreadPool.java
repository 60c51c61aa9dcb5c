/*
 * Keeps a pool of worker threads of one PooledThread subclass, each created by reflection,
 * suspended and started. getWorker hands out the most recently returned idle worker, creates a new
 * one while under the maximum, or else blocks on the list's monitor. returnWorker puts a worker
 * back and wakes one waiter. At most once per five minutes it destroys stale idle workers down to
 * the minimum. count tracks every live worker, both idle and handed out.
 */
package com.calmelio.ctm.util;

import java.util.LinkedList;

public class ThreadPool {

	private static final int DEFAULT_MIN_THREADS = 2;
	private static final int DEFAULT_MAX_THREADS = DEFAULT_MIN_THREADS * 2;
	private static final long MAX_IDLE_TIME = 5 * 60 * 1000; // 5 min
	
	private long lastIdleCheckTS;
	private Class<?> pooledThreadClass;
	private int minThreads;
	private int maxThreads;
	private LinkedList<PooledThread> threads;
	private int count;

	public ThreadPool(Class<?> pooledThreadClass) {
		this(pooledThreadClass, DEFAULT_MIN_THREADS, DEFAULT_MAX_THREADS);
	}

	public ThreadPool(Class<?> pooledThreadClass, int initialSize, int maxSize) {
		threads = new LinkedList<PooledThread>();
		
		if (initialSize <= 0) {
			throw new IllegalArgumentException("Invalid initial pool size: " + initialSize);
		}

		if (maxSize <= 0) {
			throw new IllegalArgumentException("Invalid max pool size: " + maxSize);
		}

		if (maxSize < initialSize) {
			throw new IllegalArgumentException("Invalid max pool size parameters: initial size " + initialSize
					+ ", max size " + maxSize);
		}

		if (pooledThreadClass.isPrimitive() || pooledThreadClass.isArray()
				|| !PooledThread.class.isAssignableFrom(pooledThreadClass)) {
			throw new IllegalArgumentException("Invalid or not supported thread class: " + pooledThreadClass.getName());
		}

		this.pooledThreadClass = pooledThreadClass;

		maxThreads = maxSize;
		minThreads = initialSize;
		count = 0;
		// The minimum number of workers is created eagerly, and any reflective failure becomes an
		// IllegalArgumentException.
		while (count < minThreads) {
			try {
				threads.addLast(createWorker());
			} catch (Exception ex) {
				throw new IllegalArgumentException("Invalid or not supported thread class: " + pooledThreadClass.getName());
			}
			count++;
		}
	}

	public PooledThread getWorker() {
		synchronized (threads) {
			if (threads.isEmpty()) {
				// With no idle worker and room under maxThreads, a new worker goes straight to the
				// caller; if creation throws, the call falls through to waiting.
				if (count < maxThreads) {
					try {
						PooledThread worker = createWorker();
						count++;
						return worker;
					}
					catch (Exception ex) {
					}
				}
				// The loop re-checks emptiness after each wakeup; an interrupt clears the flag and
				// keeps waiting.
				do {
					try {
						threads.wait();
					}
					catch (InterruptedException ex) {
						Thread.interrupted();
					}
				} while (threads.isEmpty());
			}
			return threads.removeLast();
		}
	}

	public void returnWorker(PooledThread worker) {
		synchronized (threads) {
			// A worker is pooled only while the idle list is smaller than count; after destroy()
			// sets count to 0, every returned worker is destroyed instead.
			if (threads.size() < count) {
				threads.addLast(worker);
				threads.notify();
			}
			else {
				worker.destroy();
			}
		}
		
		// lastIdleCheckTS starts at 0, so the first return always runs this sweep.
		long lastValidIdleTS = System.currentTimeMillis() - MAX_IDLE_TIME;
		if (lastIdleCheckTS < lastValidIdleTS) {
			synchronized (threads) {
				PooledThread thread;
				int size = threads.size();
				if (size > minThreads) {
					int i = 0;
					while (i < size) {
						thread = threads.get(i);
						// With minThreads 2, four idle workers and three of them stale, two are
						// removed and the loop stops at size 2.
						if (thread.lastExecutionTS < lastValidIdleTS) {
							thread.destroy();
							threads.remove(i);
							count--;
							size--;
							if (size <= minThreads) {
								break;
							}
							// the next element has shifted into index i
							continue;
						}
						i++;
					}
				}
			}
			lastIdleCheckTS = System.currentTimeMillis();
		}
	}

	public void destroy() {
		synchronized (threads) {
			while (!threads.isEmpty()) {
				((PooledThread) threads.removeLast()).destroy();
			}
			count = 0;
		}
	}

	private PooledThread createWorker() throws InstantiationException, IllegalAccessException {
		// newInstance needs an accessible no-argument constructor; its checked exceptions
		// propagate to the callers.
		PooledThread worker = (PooledThread) pooledThreadClass.newInstance();
		worker.setParent(this);
		worker.suspend();
		worker.start();
		return worker;
	}
}
