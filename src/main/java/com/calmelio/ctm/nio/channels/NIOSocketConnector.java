/*
 * Connects one socket channel to a server and tracks the link through CONNECTING, CONNECTED,
 * DISCONNECTING and DISCONNECTED. A connect is split in two steps: initiateConnect checks the
 * arguments and closes, reuses or creates the channel, then finishConnect opens it, waits and runs
 * afterConnect. The channel callbacks (onChannelOpened, onChannelClosed, onChannelError) change
 * the state and wake the waiter in finishConnect. The status object is the monitor guarding the
 * channel, target address, port and flags. The state itself sits behind a read-write lock, so
 * getConnectionState needs no monitor. Subclasses supply afterConnect and beforeDisconnect.
 */
package com.calmelio.ctm.nio.channels;

import com.calmelio.ctm.nio.channels.NIOSocketConnector.ConnectionState.State;
import com.calmelio.ctm.util.DebugHelper;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;
import java.util.logging.Level;

/**
 * Instances of this class are used to connect to NIO-based servers using a
 * {@link NIOSocketChannel}
 */
public abstract class NIOSocketConnector implements ChannelStateListener {
	/**
	 * Immutable pair of state and the error that caused it; each change replaces the whole object,
	 * so a reader always sees a state and error that belong together.
	 */
	public static class ConnectionState {
		public static enum State {
			CONNECTING,
			CONNECTED,
			DISCONNECTING,
			DISCONNECTED;
		}

		final State state;
		final Exception error;

		ConnectionState(State state, Exception error) {
			this.state = state;
			this.error = error;
		}

		public State getState() {
			return state;
		}

		public Exception getError() {
			return error;
		}
	}

	/**
	 * opened means channel.open has been called for the current channel and finished means
	 * afterConnect succeeded; both are cleared whenever a channel is created, reused or closed, so
	 * finishConnect redoes those steps on the next attempt.
	 */
	protected static class ConnectorStatus extends CompletionStatus {
		boolean opened;
		boolean finished;
	}

	/**
	 * Default timeout value used to prevent threads from waiting infinitely for asynchronous network I/O operations to complete.
	 */
	public static final int DEFAULT_TIMEOUT = 30000;

	protected String socketAddress;

	protected int socketPort;

	protected String localAddress;

	protected int localPort;

	protected String name;

	/**
	 * Only handed to channels created in initiateConnect; changing it does not affect a channel
	 * already cached.
	 */
	private SelectorManager selectorMgr;

	/**
	 * Callbacks from any other channel are ignored by the equals checks; setting this to null
	 * detaches the channel, so a waiting finishConnect fails.
	 */
	protected NIOSocketChannel socketChannel;

	protected ConnectorStatus status;

	private int timeout = DEFAULT_TIMEOUT;

	private ConnectionState connectionState;

	private final ReadLock connectionStateReadLock;
	private final WriteLock connectionStateWriteLock;

	/**
	 * Last value read from the channel, returned unchanged when no channel exists or the read
	 * fails.
	 */
	private long lastTS;

	/**
	 * Creates a NIOSocketConnector
	 */
	public NIOSocketConnector() {
		final String className = getClass().getName();
		// For a class named a.b.FooConnector this gives FooConnector; with no package, lastIndexOf
		// returns -1 and the whole name is kept.
		name = className.substring(className.lastIndexOf('.') + 1);
		status = new ConnectorStatus();
		final ReentrantReadWriteLock connectionStateLock = new ReentrantReadWriteLock();
		connectionStateReadLock = connectionStateLock.readLock();
		connectionStateWriteLock = connectionStateLock.writeLock();
		// Starting DISCONNECTED makes the first initiateConnect take the DISCONNECTED branch and
		// create a new channel.
		this.connectionState = new ConnectionState(State.DISCONNECTED, null);
	}

	/**
	 * Sets the {@link SelectorManager} handed to newly created channels
	 */
	public void setSelectorManager(SelectorManager selectorMgr) {
		this.selectorMgr = selectorMgr;
	}

	/**
	 * Sets to optional local address to use when creating sockets
	 */
	public void setLocalAddress(String address) {
		this.localAddress = address;
	}

	/**
	 * Sets the name used in logging/debugging messages
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets to optional local port to use when creating sockets
	 */
	public void setLocalPort(int port) {
		this.localPort = port;
	}

	/**
	 * Sets the timeout in milliseconds for asynchronous network operations to complete
	 */
	public void setTimeout(int milliseconds) {
		this.timeout = milliseconds;
	}

	/**
	 * Connects to the specified socket address and port, blocking call which does not return until a connection has been established
	 */
	public void connect(String address, int port) throws Exception {
		// A null channel means the connector is already connected to this address and port, so
		// there is nothing to finish.
		final NIOSocketChannel channel = initiateConnect(address, port);

		if (null != channel) {
			finishConnect(channel);
		}
	}

	/**
	 * Connects to the specified socket address and port, non-blocking call which returns immediately
	 */
	public void connectAsynchronously(String address, int port) {
		connectAsynchronously(address, port, null, null);
	}

	/**
	 * Argument checks and initiateConnect run on the calling thread, so their exceptions reach the
	 * caller; only finishConnect and the callbacks run on the new thread. If onSuccess throws, it
	 * is logged as a failure and onFailure runs. When already connected to the same target,
	 * neither callback runs.
	 */
	public void connectAsynchronously(String address, int port, final Runnable onSuccess, final Runnable onFailure) {
		final NIOSocketChannel channel = initiateConnect(address, port);

		if (null != channel) {
			// Built before the thread starts, so the log names the target of this call even if the
			// address changes later.
			final String addressTag = buildAddressTag(" to ");

			final Thread connectionThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						finishConnect(channel);
						if (null != onSuccess) {
							onSuccess.run();
						}
					} catch (final Throwable e) {
						DebugHelper.logger.log(Level.SEVERE, "Asynchronous connect" + addressTag + " failed", e);
						if (null != onFailure) {
							try {
								onFailure.run();
							} catch (final Throwable e2) {
								// Ignore
							}
						}
					}
				}
			}, "CTM-" + name + "$connectAsynchronously");
			// A daemon thread, so a pending connect does not keep the JVM alive.
			connectionThread.setDaemon(true);
			connectionThread.start();
		}
	}

	/**
	 * Re-connects to a previously connected address/port, blocking call which does not return until a connection has been established
	 */
	public void reconnect() throws Exception {
		String address;
		int port;
		// Read under the monitor because initiateConnect writes these fields while holding it.
		synchronized (status) {
			address = this.socketAddress;
			port = this.socketPort;
		}

		// Port stays 0 until a connect sets it, so 0 or less means no earlier connect.
		if (null == address || 0 >= port) {
			throw new IllegalStateException("No server address/port specified, connect method must be called first");
		}

		connect(address, port);
	}

	/**
	 * Re-connects to a previously connected address/port, non-blocking call which returns immediately
	 */
	public void reconnectAsynchronously() {
		reconnectAsynchronously(null, null);
	}

	/**
	 * Re-connects to a previously connected address/port, non-blocking call which returns immediately
	 */
	public void reconnectAsynchronously(Runnable onSuccess, Runnable onFailure) {
		String address;
		int port;
		synchronized (status) {
			address = this.socketAddress;
			port = this.socketPort;
		}

		if (null == address || 0 >= port) {
			throw new IllegalStateException("No server address/port specified, connect method must be called first");
		}

		connectAsynchronously(address, port, onSuccess, onFailure);
	}

	/**
	 * Forces to disconnect from the server
	 */
	public void disconnect() {
		// Passing no error means the status is completed only if a connect is in progress.
		initiateDisconnect(null);
	}

	public ConnectionState getConnectionState() {
		connectionStateReadLock.lock();
		try {
			return this.connectionState;
		} finally {
			connectionStateReadLock.unlock();
		}
	}

	/**
	 * Any failure, including the one thrown when no channel exists, is swallowed and the previous
	 * value is kept.
	 */
	public long getLastTS() {
		try {
			lastTS = socketChannel.getLastTS();
		} catch (final Throwable e) {
			// ignore
		}
		return lastTS;
	}

	protected abstract void afterConnect() throws Exception;

	/**
	 * Invoked while the disconnect is in progress, before the channel is closed
	 */
	protected abstract void beforeDisconnect(Exception error);

	/**
	 * Keeps the previous error in the new DISCONNECTED state and wakes the waiter; finishConnect
	 * then sees DISCONNECTED and ends.
	 */
	@Override
	public void onChannelClosed(NIOGenericChannel channel) {
		synchronized (status) {
			if (channel.equals(socketChannel)) {
				setConnectionState(new ConnectionState(State.DISCONNECTED, getConnectionState().getError()));
				status.complete();
				status.opened = false;
				status.finished = false;
				status.notifyAll();
			}
		}
	}

	/**
	 * Throwables that are not Exceptions are wrapped. Only a CONNECTED channel gets
	 * beforeDisconnect and is detached and closed; during CONNECTING it stays cached, and the
	 * waiter fails on the recorded error.
	 */
	@Override
	public void onChannelError(NIOGenericChannel channel, Throwable t) {
		boolean bClose = false;

		synchronized (status) {
			if (channel.equals(socketChannel)) {
				final Exception e;
				if (t instanceof Exception) {
					e = (Exception) t;
				} else {
					e = new RuntimeException("Error while performing NIO communication" + buildAddressTag(" with "), t);
				}

				if (getConnectionState().getState() == State.CONNECTED) {
					// Connected
					beforeDisconnect(e);
					logDisconnectMessage(e);
					socketChannel = null;
					bClose = true;
				}

				setConnectionState(new ConnectionState(State.DISCONNECTED, e));
				status.completeWithError(e);
				status.opened = false;
				status.finished = false;
				status.notifyAll();
			}
		}

		// The close runs after the monitor is released.
		if (bClose) {
			channel.close();
		}
	}

	/**
	 * Wakes finishConnect, which then runs afterConnect.
	 */
	@Override
	public void onChannelOpened(NIOGenericChannel channel) {
		synchronized (status) {
			if (channel.equals(socketChannel)) {
				setConnectionState(new ConnectionState(State.CONNECTED, null));
				status.complete();
				status.notifyAll();
			}
		}
	}

	/**
	 * The caller must hold the monitor of completionStatus, since wait needs it. Each pass waits
	 * only for the time left: with a 30000 ms timeout and a wake-up after 10000 ms without
	 * completion, the next wait is about 20000 ms. If the deadline passes without completion, an
	 * IOException is recorded as the error.
	 */
	protected void waitForCompletion(final CompletionStatus completionStatus) {
		completionStatus.reset();

		long milliseconds = timeout;
		final long until = System.currentTimeMillis() + timeout;
		do {
			try {
				completionStatus.wait(milliseconds);
			} catch (final InterruptedException e) {
				completionStatus.completeWithError(new RuntimeException("Interrupted while waiting for IO operation" + buildAddressTag(" with ") + " to be completed", e));
				// Clears the thread's interrupt flag after the interrupt is recorded as the error.
				java.lang.Thread.interrupted();
			} catch (final Throwable e) {
				completionStatus.completeWithError(new RuntimeException("Interrupted while waiting for IO operation" + buildAddressTag(" with ") + " to be completed", e));
			}

			if (completionStatus.isCompleted()) {
				break;
			}
		} while ((milliseconds = until - System.currentTimeMillis()) > 0);

		if (false == completionStatus.isCompleted()) {
			completionStatus.completeWithError(new IOException("Timed out while waiting for IO operation" + buildAddressTag(" with ") + " to be completed"));
		}
	}

	/**
	 * Does nothing when already DISCONNECTED, so the earlier error is kept. beforeDisconnect runs
	 * only for CONNECTED. Only CONNECTING wakes the waiter, which then finds its channel detached
	 * and fails.
	 */
	protected void initiateDisconnect(Exception error) {
		NIOSocketChannel toBeClosed = null;
		boolean notify = false;

		synchronized (status) {
			switch (getConnectionState().getState()) {
			case DISCONNECTED:
				// Already disconnected, ignore
				return;

			case CONNECTED:
				beforeDisconnect(error);
				logDisconnectMessage(error);
				toBeClosed = socketChannel;
				socketChannel = null;
				break;

			case CONNECTING:
				toBeClosed = socketChannel;
				socketChannel = null;
				notify = true;
				break;

			case DISCONNECTING:
				socketChannel = null;
				break;

			default:
				// Ignore
			}

			setConnectionState(new ConnectionState(State.DISCONNECTED, error));

			// An error is always recorded; without one, the status is completed only when a waiter
			// must be woken.
			if (null != error) {
				status.completeWithError(error);
			} else if (notify) {
				status.complete();
			}

			if (notify) {
				status.notifyAll();
			}
		}

		if (null != toBeClosed) {
			toBeClosed.close();
		}
	}

	/**
	 * Returns an empty string before any connect; for prefix " to ", host "h" and port 8080 it
	 * gives " to h:8080".
	 */
	protected String buildAddressTag(final String prefix) {
		final String address = socketAddress;
		if (null != address) {
			final int port = socketPort;
			return prefix + address + ":" + port;
		}

		return "";
	}

	/**
	 * Returns the channel to pass to finishConnect, or null when already connected to the same
	 * target. Port 0 passes this check, but reconnect later rejects it.
	 */
	NIOSocketChannel initiateConnect(String address, int port) {
		if (null == address) {
			throw new IllegalArgumentException("Socket address is null");
		}

		if (0 == address.length()) {
			throw new IllegalArgumentException("Socket address is empty");
		}

		if (port < 0 || port > 65535) {
			throw new IllegalArgumentException("Socket port has invalid value: " + port);
		}

		NIOSocketChannel toBeClosed = null;
		NIOSocketChannel toBeOpened = null;

		synchronized (status) {
			switch (getConnectionState().getState()) {
			case DISCONNECTED:
				// A channel left cached, for example after onChannelClosed, is reused with the new
				// target and its flags cleared.
				if (null != socketChannel) {
					// Channel already in cache
					(socketChannel).setSocketAddress(this.socketAddress = address);
					(socketChannel).setSocketPort(this.socketPort = port);
					socketChannel.setLocalAddress(this.localAddress);
					socketChannel.setLocalPort(this.localPort);
					status.opened = false;
					status.finished = false;
				}
				break;

			case CONNECTED:
				if (address.equals(this.socketAddress) && this.socketPort == port) {
					return null;
				}

				// Switching to a different target disconnects first; a new channel is created
				// below.
				beforeDisconnect(null);
				logDisconnectMessage(null);

				toBeClosed = socketChannel;
				socketChannel = null;
				break;

			case CONNECTING:
				// Same target: the caller joins the pending attempt and waits with it. Different
				// target: the pending waiter gets an error, and the old channel is closed.
				if (false == address.equals(this.socketAddress) || this.socketPort != port) {
					toBeClosed = socketChannel;
					socketChannel = null;
					status.completeWithError(new RuntimeException("Connection" + buildAddressTag(" to ") + " was forcible closed by another thread"));
					status.notifyAll();
				}
				break;

			case DISCONNECTING:
				this.socketChannel = null;
				break;

			default:
				// Ignore
			}

			// Creates a channel when none was cached or the branch above detached it.
			if (null == this.socketChannel) {
				this.socketChannel = new NIOSocketChannel();
				(socketChannel).setSocketAddress(this.socketAddress = address);
				(socketChannel).setSocketPort(this.socketPort = port);
				socketChannel.setLocalAddress(this.localAddress);
				socketChannel.setLocalPort(this.localPort);
				socketChannel.setSelectorManager(selectorMgr);
				status.opened = false;
				status.finished = false;
			}

			setConnectionState(new ConnectionState(State.CONNECTING, null));

			toBeOpened = socketChannel;

			// Reset so the new attempt does not see a completion or error left by the previous
			// one.
			status.reset();
		}

		// Closed outside the monitor.
		if (null != toBeClosed) {
			toBeClosed.close();
		}

		return toBeOpened;
	}

	/**
	 * Loops under the monitor until one outcome. If the channel was replaced, it fails without
	 * closing it. If an error was recorded, it closes the channel. CONNECTED runs afterConnect
	 * once and returns. CONNECTING opens the channel once and waits. Any other state counts as a
	 * timeout. Errors are thrown after the monitor is released.
	 */
	void finishConnect(final NIOSocketChannel channel) throws Exception {
		Exception error = null;
		boolean close = false;

		synchronized (status) {
			while (true) {
				if (false == channel.equals(socketChannel)) {
					error = new RuntimeException("Connection was forcible closed by another thread");
					break;
				}

				// Checked before the state, so a timeout or interrupt recorded by
				// waitForCompletion ends the loop instead of waiting again.
				final Throwable t = status.getError();
				if (t != null) {
					error = (t instanceof Exception) ? (Exception) t : new RuntimeException(t);
					close = true;
					break;
				}

				final State state = getConnectionState().getState();
				if (state == State.CONNECTED) {
					// A second thread that joined the same attempt finds finished already set and
					// returns without calling afterConnect again.
					if (status.finished == false) {
						try {
							afterConnect();
							status.finished = true;
							logConnectMessage();
						} catch (final Throwable e) {
							status.completeWithError(e);
							error = (e instanceof Exception) ? (Exception) e : new RuntimeException(e);
							// The channel stays cached, so a later initiateConnect in DISCONNECTED
							// reuses it.
							setConnectionState(new ConnectionState(State.DISCONNECTED, error));

							status.opened = false;
							close = true;

							status.notifyAll();
						}
					}
					break;
				}

				if (state == State.CONNECTING) {
					if (status.opened == false) {
						try {
							channel.open(this);
							status.opened = true;
						} catch (final Throwable e) {
							status.completeWithError(e);
							error = (e instanceof Exception) ? (Exception) e : new RuntimeException("Error while connecting" + buildAddressTag(" to "), e);
							setConnectionState(new ConnectionState(State.DISCONNECTED, error));
							status.notifyAll();
							break;
						}
					}

					// wait releases the monitor, which lets the channel callbacks take it and
					// change the state.
					waitForCompletion(status);
				} else {
					// Reached, for example, when onChannelClosed sets DISCONNECTED during the
					// wait: it completes the status without an error, so the loop falls through to
					// here.
					error = new IOException("Timed out while waiting for IO operation" + buildAddressTag(" with ") + " to be completed");
					close = true;
					break;
				}
			}
		}

		if (error != null) {
			if (close) {
				channel.close();
			}
			throw error;
		}
	}

	/**
	 * Each caller holds the status monitor; the write lock only orders this write with
	 * lock-protected reads in getConnectionState.
	 */
	private void setConnectionState(final ConnectionState state) {
		connectionStateWriteLock.lock();
		try {
			this.connectionState = state;
		} finally {
			connectionStateWriteLock.unlock();
		}
	}

	/**
	 * Logging failures are swallowed so they cannot break a connect.
	 */
	private void logConnectMessage() {
		try {
			final String logMsg = name + ": connected to server" + buildAddressTag(" at ");
			DebugHelper.logger.log(Level.INFO, logMsg);
			DebugHelper.writeDebugMessage(logMsg);
		} catch (final Throwable t) {
			// Ignore
		}
	}

	/**
	 * Logging failures are swallowed so they cannot break a disconnect.
	 */
	private void logDisconnectMessage(final Throwable error) {
		try {
			final String logMsg;
			if (null == error) {
				logMsg = name + ": disconnected from server" + buildAddressTag(" at ");
				DebugHelper.logger.log(Level.INFO, logMsg);
			} else {
				logMsg = name + ": disconnected from server" + buildAddressTag(" at ") + " due to error";
				DebugHelper.logger.log(Level.INFO, logMsg, error);
			}
			DebugHelper.writeDebugMessage(logMsg);
		} catch (final Throwable t) {
			// Ignore
		}
	}
}
