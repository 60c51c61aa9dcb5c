/*
 * Factory contract that hands out a selector manager for a default or a given dispatch mode.
 */
package com.calmelio.ctm.nio.selectors;

import com.calmelio.ctm.nio.channels.DispatchMode;
import com.calmelio.ctm.nio.channels.SelectorManager;

public interface SelectorMgrFactory {
	SelectorManager getSelectorManager();

	SelectorManager getSelectorManager(DispatchMode mode);
}
