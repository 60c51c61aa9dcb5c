package com.calmelio.ctm.recording.cs;

import com.calmelio.ctm.cs.telnet.ITelnetCommandHandler;
import com.calmelio.ctm.cs.telnet.ITelnetEventHandler;
import com.calmelio.ctm.cs.telnet.ITelnetEventHandler.ITelnetEventConsumer;
import com.calmelio.ctm.cs.telnet.NIOTelnetCommandHandler;
import com.calmelio.ctm.cs.telnet.NIOTelnetEventHandler;
import com.calmelio.ctm.cs.telnet.TelnetEvent;
import com.calmelio.ctm.cs.telnet.TelnetResponses;
import com.calmelio.ctm.cs.telnet.TelnetResponses.LicenseInfo;
import com.calmelio.ctm.cs.telnet.errors.CommandFailureException;
import com.calmelio.ctm.cs.telnet.errors.TelnetException;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.nio.channels.SelectorManager;
import com.calmelio.ctm.nio.channels.SingleThreadSelectorManager;
import com.calmelio.ctm.recording.cs.errors.CSCommandFailedException;
import com.calmelio.ctm.recording.cs.errors.CSConnectionException;
import com.calmelio.ctm.util.NamedThreadFactory;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Encapsulates all the Telnet logic required in order to communicate with the
 * CS.
 */
final public class CSConnection {
	private static final Logger LOGGER = Logger.getLogger(CSConnection.class.getPackage().getName());
	
	private ITelnetCommandHandler commandHandler;
	private ITelnetEventHandler eventHandler;

	protected SelectorManager selectorManager;	
	private final boolean internallyOwnedSelectorManager;
	protected int keepAliveInterval = 60000;
	/**
	 * This is a single daemon thread. Once destroy() shuts it down, the connection cannot be
	 * revived.
	 */
	protected final ScheduledExecutorService scheduler = Executors
			.newSingleThreadScheduledExecutor(NamedThreadFactory.getNamedDaemonThreadFactory("CSConnection"));
	private Set<CSConnectionListener> listeners = new CopyOnWriteArraySet<CSConnectionListener>();

	/*
	 * This 'threadPool' is used when the selectorManager is
	 * SingleThreadSelectorManager, so that time consuming operations - such as
	 * disk access - won't block the selector thread while handling events.
	 */
	protected ExecutorService threadPool; 
	/**
	 * Initiates a telnet connection to the given host name and port.
	 * 
	 * @param telnetHostName
	 * @param telnetPort
	 * 
	 * @param eventConsumers
	 *            Array of telnet event consumers that will be called whenever a
	 *            telnet event occurs.
	 * 
	 * @param selectorManager
	 * A reference to an external SelectorManager. If set to null, the
	 * CSConnection will allocate and manage a SingleThreadSelectorManager for its own use.
	 * 
	 * @param eventCategories An array of event categories for which this
	 * connection is interested of getting notifications.
	 * 
	 * @param debug 
	 * If set to true, telnet commands and events will be logged for debugging purposes
	 * @throws CSConnectionException
	 */
	public CSConnection(final String telnetHostName, final int telnetPort,
			final ITelnetEventConsumer[] eventConsumers, SelectorManager selectorManager, int[] eventCategories, boolean debug)
			throws CSConnectionException {
		// A null argument means this object owns its selector. The selector is then destroyed by
		// destroy() or on a constructor failure.
		if (selectorManager == null) {
			this.internallyOwnedSelectorManager = true;
			selectorManager = new SingleThreadSelectorManager();
			try {
				selectorManager.init();

			}
			catch (IOException e) {
				// we've got an exception in the constructor - we therefore can't tell if we will be called to destroy the object, so just in case cleanup what we've already allocated 
				selectorManager.destroy();
				throw new CSConnectionException(e);
			}
		}
		else {
			this.internallyOwnedSelectorManager = false;
		}
		this.selectorManager = selectorManager;
		
		commandHandler = new NIOTelnetCommandHandler();
		commandHandler.setDebug(debug);
		((NIOTelnetCommandHandler) commandHandler).setSelectorManager(selectorManager);

		eventHandler = new NIOTelnetEventHandler(getEventConsumer(eventConsumers));
		eventHandler.setDebug(debug);
		((NIOTelnetEventHandler) eventHandler).setSelectorManager(selectorManager);

		// Connect failures are only logged here. The first timer run, with delay 0, retries. Later
		// reconnects pass getTelnetPwd() instead of null.
		try {
			commandHandler.connect(telnetHostName, telnetPort, null);
		} catch (TelnetException e) {
			LOGGER.log(Level.WARNING,
					"Problem connecting to the server, will retry.", e);
		}
		try {
			eventHandler.connect(telnetHostName, telnetPort, null);
		} catch (TelnetException e) {
			LOGGER.log(Level.WARNING,
					"Problem connecting to the server, will retry.", e);
		}

		// If registering a category fails, both handlers and any owned selector are released
		// before throwing. The timer has not started yet, so there is nothing to stop.
		try {
			for(int eventCategory : eventCategories) {
				eventHandler.addEventCategory(eventCategory);
			}


		} catch (TelnetException e) {
				// failed to add the event category, everything should be shutdown at this point
				commandHandler.disconnect();
				eventHandler.disconnect();

				this.commandHandler = null;
				this.eventHandler = null;
				
				if (this.internallyOwnedSelectorManager) {
					selectorManager.destroy();
				}

			throw new CSConnectionException(e);
		}

		// The timer starts last so a check never runs against a half-built object.
		startTimer();
	}
	
	/**
	 * Releases all resources allocated by the object. This method <b>MUST</b> be called in order to prevent resource leaks!
	 */
	public synchronized void destroy() {
		// The timer is stopped first so checkConnection cannot reconnect handlers while they are
		// being released.
		stopTimer();
		
		if (this.threadPool != null) {
			this.threadPool.shutdownNow();
			this.threadPool = null;
		}
		
		if (this.commandHandler != null) {
			if (this.commandHandler.getConnectionStatus().isConnected()) {
				this.commandHandler.disconnect();			
			}
			this.commandHandler = null;
		}
		
		if (this.eventHandler != null) {
			if (this.eventHandler.getConnectionStatus().isConnected()) {
				this.eventHandler.disconnect();			
			}
			this.eventHandler = null;
		}
		
		// An externally supplied selector is left for its owner to destroy.
		if (this.internallyOwnedSelectorManager && this.selectorManager != null) {
			this.selectorManager.destroy();
			this.selectorManager = null;
		}
	}

    public void addCSConnectionListener( CSConnectionListener listener)
    {
        this.listeners.add(listener);
    }
    
    public void removeCSConnectionListener( CSConnectionListener listener)
    {
        this.listeners.remove(listener);
    }

	private void startTimer() {
		Runnable command = new Runnable() {
			public void run() {
				checkConnection();
			}
		};

		// With a fixed delay, the next check starts keepAliveInterval after the previous one ends,
		// so slow reconnects never overlap.
		this.scheduler.scheduleWithFixedDelay(command, 0, keepAliveInterval,
				TimeUnit.MILLISECONDS);
	}

	private void stopTimer() {
		this.scheduler.shutdownNow();
	}

	private ITelnetEventConsumer getEventConsumer(
			final ITelnetEventConsumer[] consumers) {
		return new ITelnetEventConsumer() {
			public void onEventHandlerConnected() {			
			}

			public void onEventHandlerDisconnected(Throwable error) {				
			}

			public void onEventReceived(final TelnetEvent event) {
				Runnable r = new Runnable() {
					public void run() {
						for (ITelnetEventConsumer consumer : consumers) {
							consumer.onEventReceived(event);
						}
					}
				};
				
				// With a single-thread selector, consumers run on a cached pool so slow work does
				// not stall the selector thread. Each event is a separate task, so events may
				// reach consumers concurrently and out of order.
				if (selectorManager instanceof SingleThreadSelectorManager) {
					if (threadPool == null) {
						threadPool = Executors.newCachedThreadPool();
					}
					threadPool.submit(r);
				}
				else {
					// no selectorManager  or any different selector manager, allow the blocking transition from here
					r.run();
				}
			}
		};
	}

	/**
	 * Returns the connection status.
	 * 
	 * @return the connection status
	 */
	public ConnectionStatus getConnectionStatus() {
		// After destroy or a failed setup the handlers are null, so this reports DISCONNECTED.
		// Otherwise it reports connected only when both the command and the event handler are
		// connected.
		if (commandHandler == null) {
			return new ConnectionStatus(ConnectionStatus.State.DISCONNECTED);
		}
		ConnectionStatus status = commandHandler.getConnectionStatus();
		if (status.isConnected()) {
			status = eventHandler.getConnectionStatus();
		}
		return status;
	}

	/**
	 * Checks the current connection status. In case it's stale, tries to
	 * reconnect. Returns the latest connection status.
	 * 
	 * @return the latest connection status
	 */
	protected synchronized ConnectionStatus checkConnection() {
		boolean reconnectCommandHandler = false;
		boolean reconnectEventHandler = false;

		if (commandHandler != null) {
			ConnectionStatus status = commandHandler.getConnectionStatus();

			// An open event connection that has been silent for more than 10000 ms counts as
			// stale. For example, if the last event was 15000 ms ago, it is dropped and
			// reconnected.
			if (eventHandler.getConnectionStatus().isConnected()) {
				long currentTime = System.currentTimeMillis();
				long lastTS = eventHandler.getLastTS();
				if (currentTime - lastTS > 10000) {
					eventHandler.disconnect();
					reconnectEventHandler = true;
				}
			} else
				reconnectEventHandler = true;

			// A newline probe is sent when the event side needs a reconnect or when command
			// traffic has been idle for keepAliveInterval. With the 60000 ms default, a last
			// timestamp 61000 ms ago triggers a probe.
			if (!status.isConnected()) {
				reconnectCommandHandler = true;
			} else if (reconnectEventHandler
					|| System.currentTimeMillis() - keepAliveInterval >= commandHandler
							.getLastTS()) {
				try {
					commandHandler.sendCommand("\n");
				} catch (TelnetException e) {
					LOGGER.log(Level.WARNING, "Connection lost to "
							+ commandHandler.getServerAddress() + ":"
							+ commandHandler.getServerPort(), e);
					commandHandler.disconnect();
					reconnectCommandHandler = true;
				}
			}

			// The command side reconnects first. If that fails, the method returns DISCONNECTED
			// without trying the event side and without notifying listeners.
			if (reconnectCommandHandler) {
				try {
					commandHandler.connect(commandHandler.getServerAddress(),
							commandHandler.getServerPort(),
							commandHandler.getTelnetPwd());

				} catch (TelnetException e) {
					LOGGER.log(Level.SEVERE, "Could not connect to "
							+ commandHandler.getServerAddress() + ":"
							+ commandHandler.getServerPort(), e);
					return new ConnectionStatus(
							ConnectionStatus.State.DISCONNECTED);
				}
			}

			if (reconnectEventHandler) {
				try {
					// The event side reuses the command handler's address, port and password.
					eventHandler.connect(commandHandler.getServerAddress(),
							commandHandler.getServerPort(),
							commandHandler.getTelnetPwd());
				} catch (TelnetException e) {
					LOGGER.log(Level.SEVERE, "Could not connect to "
							+ commandHandler.getServerAddress() + ":"
							+ commandHandler.getServerPort(), e);
					return new ConnectionStatus(
							ConnectionStatus.State.DISCONNECTED);
				}
			}

			// Listeners hear about a reconnect only after every needed reconnect has succeeded.
			if (reconnectCommandHandler || reconnectEventHandler) {
				for (CSConnectionListener listener : listeners) {
					listener.reconnected();
				}
			}
			return commandHandler.getConnectionStatus();
		}
		return new ConnectionStatus(ConnectionStatus.State.DISCONNECTED);
	}

	public void ensureConnection() throws CSConnectionException {
		// Only the command handler's state is checked here.
		if (!commandHandler.getConnectionStatus().isConnected()) {
			Throwable t = commandHandler.getConnectionStatus()
					.getConnectionError();
			LOGGER.log(Level.SEVERE, t.getMessage(), t);
			throw new CSConnectionException(t.getMessage(), t);
		}
	}

	/**
	 * Rethrows a connection failure as the caller's exception type, preferring a (String,
	 * Throwable) constructor and falling back to a no-arg one. If neither exists or instantiation
	 * fails, it returns normally.
	 */
	public <EXCEPTION extends Exception> void ensureConnection(
			Class<EXCEPTION> exception) throws EXCEPTION {
		Constructor<EXCEPTION> constructor;
		Object[] arguments = null;

		try {
			ensureConnection();
		} catch (CSConnectionException e) {
			try {
				constructor = exception.getConstructor(String.class,
						Throwable.class);
				arguments = new Object[] { e.getMessage(), e };
			} catch (NoSuchMethodException e1) {
				try {
					constructor = exception.getConstructor();
					arguments = new Object[0];
				} catch (NoSuchMethodException e2) {
					return;
				}
			}

			EXCEPTION ex;
			try {
				ex = constructor.newInstance(arguments);
			} catch (Exception e3) {
				return; // should never happen
			}
			throw ex;
		}
	}

	/**
	 * Sends a single command.
	 * 
	 * @param command
	 * @return the first response, or <code>null</code> if there is none
	 * @throws CSConnectionException
	 * @throws CSCommandFailedException
	 */
	public String sendCommand(String command) throws CSConnectionException,
			CSCommandFailedException {
		String response = null;
		// A null or empty command sends nothing and returns null. Responses after the first are
		// dropped.
		if (command != null && command.length() > 0) {
			List<String> responses = sendCommands(Collections
					.singletonList(command));
			for (String _response : responses) {
				response = _response;
				break;
			}
		}
		return response;
	}

	/**
	 * Sends a list of commands.
	 * 
	 * @param commands
	 * @return the responses, never <code>null</code>
	 * @throws CSCommandFailedException
	 * @throws CSConnectionException
	 */
	public List<String> sendCommands(List<String> commands)
			throws CSConnectionException, CSCommandFailedException {
		List<String> responses = null;
		if (commandHandler == null || eventHandler == null) {
			throw new IllegalStateException(
					"RecordedMeetingsManager is not properly configured");
		}
		if (commands != null) {
			ConnectionStatus status = commandHandler.getConnectionStatus();
			if (!status.isConnected()) {
				throw new CSConnectionException(status.getConnectionError());
			}

			try {
				responses = commandHandler.sendCommands(commands);
			} catch (TelnetException e) {
				// A command failure is rethrown at once with no reconnect or retry. Sibling catch
				// clauses do not catch it.
				if (e instanceof CommandFailureException) {
					//do not catch the failure as it may be recoverable or expected
					throw new CSConnectionException("Command failed", e);
				}
				
				LOGGER.log(Level.WARNING, "Error sending commands to "
						+ commandHandler.getServerAddress() + ":"
						+ commandHandler.getServerPort(), e);

				// Any other telnet error gets one reconnect and one resend. A second telnet error
				// throws "Retry failed"; any other error of the resend is thrown too.
				commandHandler.disconnect();
				try {
					commandHandler.connect(commandHandler.getServerAddress(),
							commandHandler.getServerPort(),
							commandHandler.getTelnetPwd());
					responses = commandHandler.sendCommands(commands);
				} catch (TelnetException e1) {
					throw new CSConnectionException("Retry failed", e1);
				} catch (Throwable t) {
					LOGGER.log(Level.SEVERE,
							"An unknown error has occurred while retrying to send",
							t);
					throw new CSConnectionException("An unknown error has occurred while retrying to send", t);
				}

			} catch (Throwable t) {
				LOGGER.log(Level.SEVERE,
						"An unknown error has occurred while trying to send", t);
				throw new CSConnectionException("An unknown error has occurred while trying to send", t);
			}
			
			try {
				TelnetResponses.checkForErrors(responses);
			} catch (CommandFailureException e) {
				// The failing command is attached only for a single-command call. Batches pass
				// null.
				throw new CSCommandFailedException(e.getMessage(), e, commands.size() > 1 ? null : commands.get(0));
			} catch (Throwable t) {
				LOGGER.log(Level.SEVERE,
						"An unknown error has occurred while checking for response errors", t);
			}
		}
		// Callers always get a list back, never null.
		if (responses == null) {
			responses = Collections.emptyList();
		}

		return responses;
	}

	public void setDebug(boolean debug) {
		if (commandHandler != null) {
			commandHandler.setDebug(debug);
		}
		if (eventHandler != null) {
			eventHandler.setDebug(debug);
		}
	}
	
	public LicenseInfo getLicense() throws CSConnectionException {
		if (this.commandHandler != null) {
			return this.commandHandler.getLicense();			
		}
		throw new CSConnectionException("Command handler is not set");
	}
	
}
