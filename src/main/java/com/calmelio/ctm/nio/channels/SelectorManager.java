package com.calmelio.ctm.nio.channels;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.channels.IllegalSelectorException;
import java.nio.channels.SelectableChannel;

/**
 * A {@link SelectorManager} is an interface to a thread safe {@link java.nio.channels.Selector}. The rest of the components within this package
 * (e.g. NIOChannels) use this interface instead of using a Selector directly.
 */
public interface SelectorManager {
	public void init() throws IOException;

	/**
	 * The listener receives ready ops for this channel through onReadyOps.
	 */
	public void register(SelectableChannel ch, int ops, SelectorListener listener) throws IllegalBlockingModeException, IllegalSelectorException, CancelledKeyException, IllegalArgumentException, IllegalStateException;

	/**
	 * SSLHandler calls this to get another readiness callback after a read or write could not
	 * finish.
	 */
	public void addInterestOps(SelectableChannel ch, int ops) throws CancelledKeyException, IllegalArgumentException, IllegalStateException;

	public void removeInterestOps(SelectableChannel ch, int ops) throws CancelledKeyException, IllegalStateException;

	public void cancel(SelectableChannel ch);

	public int getChannelCount();

	public void destroy();
}
