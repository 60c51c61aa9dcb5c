/*
 * Caches one lazily created and initialized selector manager per dispatch mode, and returns that
 * same instance on later requests for the mode. The pool size is read only when a manager is
 * created. Cleanup destroys every cached manager and empties the cache, so the next request builds
 * a fresh one.
 */
package com.calmelio.ctm.nio.selectors;

import com.calmelio.ctm.nio.channels.DispatchMode;
import com.calmelio.ctm.nio.channels.MultiThreadSelectorManager;
import com.calmelio.ctm.nio.channels.SelectorManager;
import com.calmelio.ctm.nio.channels.SingleThreadSelectorManager;
import com.calmelio.ctm.util.DebugHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectorMgrFactoryImpl implements SelectorMgrFactory {
	/**
	 * Each list holds exactly one manager, and only index 0 is ever read.
	 */
	private Map<DispatchMode, List<SelectorManager>> selectors = new HashMap<DispatchMode, List<SelectorManager>>();
	private DispatchMode defaultDispatchMode;
	/**
	 * Zero means unset, and then no pool size is passed to new multi-thread managers.
	 */
	private int poolSize;

	public void setDefaultDispatchMode(DispatchMode defaultDispatchMode) {
		this.defaultDispatchMode = defaultDispatchMode;
	}

	public void setPoolSize(int poolSize) {
		if (poolSize <= 0 || poolSize > 100) {
			String err = "Invalid pool size for FixedThreadPool: " + poolSize + " (must be between 1 and 100). Using CachedThreadPool instead";
			DebugHelper.logger.warning(err);
			throw new IllegalArgumentException(err);
		}
		this.poolSize = poolSize;
	}

	public synchronized void cleanup() {
		if (null != selectors) {
			for (List<SelectorManager> selectorList : selectors.values()) {
				for (SelectorManager selector : selectorList) {
					selector.destroy();
				}
				selectorList.clear();
			}
			selectors.clear();
		}
	}

	@Override
	public SelectorManager getSelectorManager() {
		// Falls back to multi-thread dispatch when no default mode has been configured.
		return getSelectorManager(null != defaultDispatchMode ? defaultDispatchMode : DispatchMode.MULTI_THREAD);
	}

	@Override
	public synchronized SelectorManager getSelectorManager(DispatchMode mode) {
		// A null mode misses in the map and then fails in the switch with a NullPointerException.
		List<SelectorManager> selectorList = selectors.get(mode);
		if (null == selectorList) {
			selectorList = new ArrayList<SelectorManager>();
			selectorList.add(createSelectorManager(mode));
			selectors.put(mode, selectorList);
		}
		return selectorList.get(0);
	}

	private SelectorManager createSelectorManager(DispatchMode mode) {
		SelectorManager selector = null;
		switch (mode) {
			case SINGLE_THREAD:
				selector = new SingleThreadSelectorManager();
				break;
			case MULTI_THREAD:
				selector = new MultiThreadSelectorManager();
				if (poolSize > 0) {
					((MultiThreadSelectorManager) selector).setPoolSize(poolSize);
				}
				break;
		}

		// The checked IOException is rethrown unchecked before the caller's put runs, so a manager
		// whose init failed is never cached.
		try {
			selector.init();
		}
		catch (IOException e) {
			throw new RuntimeException("Could not initialize selector manager", e);
		}
		return selector;
	}
}
