/*
 * Hands each ready key's operation bits straight to its attached SelectorListener, on the thread
 * that calls dispatch.
 */
package com.calmelio.ctm.nio.channels;

import java.nio.channels.SelectionKey;

public final class SingleThreadSelectorManager extends AbstractSelectorManager {
	@Override
	protected final void dispatch(SelectionKey key, int readyOps) {
		((SelectorListener) key.attachment()).onReadyOps(readyOps);
	}
}
