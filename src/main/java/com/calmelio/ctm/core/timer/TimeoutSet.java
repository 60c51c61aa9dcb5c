/*
 * Keeps a set of elements, each stamped with the time it was last added, and drops elements once
 * they are older than nTimeoutValue ms. It registers itself as a listener with the TimerService
 * obtained from ObjectFactory: a recurring timer with period nTimeoutValue starts when the first
 * element enters an empty set, and all of this set's timers are cancelled whenever it becomes
 * empty. Each sweep in onTimeout removes expired elements from the oldest end. Every access
 * synchronizes on the instance.
 */
package com.calmelio.ctm.core.timer;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.core.tools.errors.ObjectFactoryException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TimeoutSet<E> implements TimedObject {

	private int nTimeoutValue;
	private Map<E, Long> internalHash;
	private TimerService m_idler;

	public TimeoutSet(int nTimeoutValue) {
		this.nTimeoutValue = nTimeoutValue;
		internalHash = new LinkedHashMap<E, Long>();

		try {
			// Construction fails with IllegalStateException if the factory cannot supply the
			// service.
			m_idler = (TimerService) ObjectFactory.getObject("TimerService");
		} catch (ObjectFactoryException e) {
			throw new IllegalStateException("Timer Service has not been initialized", e);
		}
	}

	public boolean add(E element) {
		boolean bRet;
		synchronized (this) {
			if (internalHash.isEmpty()) {
				m_idler.createTimer(this, nTimeoutValue, nTimeoutValue, null);
			}

			// Re-adding a present element refreshes its time and moves it to the end, so the
			// LinkedHashMap stays ordered by time.
			Object obj = internalHash.remove(element);
			internalHash.put(element, System.currentTimeMillis());
			// True only if the element was not already present.
			bRet = obj == null;
		}
		return bRet;
	}

	public void clear() {
		synchronized (this) {
			internalHash.clear();
			for (Timer timer : m_idler.getTimers(this)) {
				timer.cancel();
			}
		}
	}

	public long getTS(E element) {
		// A result of 0 means the element is not present.
		long lRet = 0;

		synchronized (this) {
			Long l = internalHash.get(element);
			if (null != l) {
				lRet = l.longValue();
			}
		}
		return lRet;
	}

	public boolean isEmpty() {
		boolean bRet = true;
		synchronized (this) {
			bRet = internalHash.isEmpty();
		}
		return bRet;
	}

	public boolean remove(E element) {
		boolean bRemoved;
		synchronized (this) {
			Object oldObj = internalHash.remove(element);
			bRemoved = oldObj != null;
			if (internalHash.isEmpty())
			{
				for (Timer timer : m_idler.getTimers(this)) {
					timer.cancel();
				}
			}
		}
		return bRemoved;
	}

	public int size() {
		int nRet;
		synchronized (this) {
			nRet = internalHash.size();
		}
		return nRet;
	}

	public boolean contains(E element) {
		boolean bRet = false;

		synchronized (this) {
			bRet = internalHash.containsKey(element);
		}
		return bRet;
	}

	public void onTimeout(Timer timer) {
		// With nTimeoutValue 1000 and now 10000, elements stamped before 9000 are removed and one
		// stamped exactly 9000 is kept.
		long lTimeLimit = System.currentTimeMillis() - nTimeoutValue;

		synchronized (this) {
			// entries are kept in insertion order, so stop at the first one that has not expired yet
			Set<E> keySet = internalHash.keySet();
			Iterator<E> keySetIt = keySet.iterator();
			while (keySetIt.hasNext()) {
				E element = keySetIt.next();
				Long insertionDate = internalHash.get(element);
				if (insertionDate >= lTimeLimit) {
					break;
				}
				keySetIt.remove();
			}
			if (internalHash.isEmpty()) {
				for (Timer activeTimer : m_idler.getTimers(this)) {
					activeTimer.cancel();
				}
			}
		}
	}
}
