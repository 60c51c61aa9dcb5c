package com.calmelio.ctm.nio.channels;

import com.calmelio.ctm.util.SafeThread;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.channels.IllegalSelectorException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * An abstract class that defines functionality of multiplexing interface used
 * by both single- and multi-threaded implementations.
 * 
 */
abstract class AbstractSelectorManager extends SafeThread implements SelectorManager 
{
	/* -------------------------------------------------------------------------- */
	/* -- P R I V A T E  C L A S S E S - */
	/* -------------------------------------------------------------------------- */

	private static abstract class Task implements Runnable 
	{
		/*
		 * [0] - boolean completion flag [1] - error
		 */
		Object[] result = new Object[] { false, null };

		abstract void execute();

		/**
		 * The completion flag is set before notify, so a waiter that wakes up or times out sees
		 * the finished state. Any throwable is kept in result[1] to be rethrown in the calling
		 * thread.
		 */
		public void run() 
		{
			try 
			{
				execute();
			} 
			catch (Throwable e) 
			{
				result[1] = e;
			}

			result[0] = true;

			synchronized (result) 
			{
				result.notify();
			}
		}
	}

	/* -------------------------------------------------------------------------- */
	/* -- P R O T E C T E D D A T A M E M B E R S - */
	/* -------------------------------------------------------------------------- */

	/**
	 * Default logger instance for extending classes.
	 */
	protected static Logger logger = Logger.getLogger(AbstractSelectorManager.class.getPackage().getName());

	/* -------------------------------------------------------------------------- */
	/* -- P R I V A T E D A T A M E M B E R S - */
	/* -------------------------------------------------------------------------- */

	/**
	 * Refernce to Selector instance used for multiplexing sockets.
	 */
	private Selector selector;

	/**
	 * tasks queue - tasks are moved here when 'external' access to selector is
	 * requested. All tasks are executed from selector thread.
	 */
	private List<Task> tasks = new ArrayList<Task>();

	/**
	 * time to wait for an answer while submitting asynchronous task to selector
	 * thread.
	 */
	private long timeout = 30000;

	/* -------------------------------------------------------------------------- */
	/* -- G E T T E R S A N D S E T T E R S - */
	/* -------------------------------------------------------------------------- */

	public void setTimeout(long ms) 
	{
		// A non-positive value falls back to 30000 ms, because wait(0) would block with no limit.
		this.timeout = ms > 0 ? ms : 30000;
	}

	/* -------------------------------------------------------------------------- */
	/* -- S E L E C T O R M A N A G E R I N T E R F A C E I M P L E M E N T A T I -- */
	/* -------------------------------------------------------------------------- */

	/**
	 * 
	 * {@inheritDoc}
	 */
	public void init() throws IOException 
	{
		// The selector must exist before the thread starts, since perform() selects on it.
		selector = Selector.open();
		start();
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	public void register(final SelectableChannel channel, final int ops,
			final SelectorListener client) throws IllegalBlockingModeException,
			IllegalSelectorException, CancelledKeyException,
			IllegalArgumentException, IllegalStateException 
	{
		if (null == selector) 
		{
			// selector is closed?
			throw new IllegalStateException("Selector is closed");
		}

		// On the selector thread the work runs directly. Queueing it would wait on the only thread
		// that runs queued tasks, until the timeout.
		if (Thread.currentThread() == m_thread) 
		{
			internalRegister(channel, ops, client);
		} 
		else 
		{
			executeAsynchronously(new Task() 
			{
				@Override
				void execute() 
				{
					internalRegister(channel, ops, client);
				}
			});
		}
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	public void addInterestOps(final SelectableChannel channel, final int ops)
			throws CancelledKeyException, IllegalArgumentException,
			IllegalStateException 
	{
		if (null == channel) 
		{
			throw new IllegalStateException("Channel is closed");
		}

		if (null == selector) 
		{
			// selector is closed?
			throw new IllegalStateException("Selector is closed");
		}

		if (Thread.currentThread() == m_thread) 
		{
			internalAddInterestOps(channel, ops);
		} 
		else 
		{
			executeAsynchronously(new Task() 
			{
				@Override
				void execute() 
				{
					internalAddInterestOps(channel, ops);
				}
			});
		}
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	public void removeInterestOps(final SelectableChannel channel, final int ops)
			throws CancelledKeyException, IllegalStateException 
	{
		if (null == selector) 
		{
			// selector is closed?
			throw new IllegalStateException("Selector is closed");
		}

		if (Thread.currentThread() == m_thread) 
		{
			internalRemoveInterestOps(channel, ops);
		} 
		else 
		{
			executeAsynchronously(new Task() 
			{
				@Override
				void execute() 
				{
					internalRemoveInterestOps(channel, ops);
				}
			});
		}
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	public void cancel(final SelectableChannel channel) 
	{
		if (null != selector) 
		{
			try 
			{
				if (Thread.currentThread() == m_thread) 
				{
					internalCancel(channel);
				} 
				else 
				{
					executeAsynchronously(new Task() 
					{
						@Override
						void execute() 
						{
							internalCancel(channel);
						}
					});
				}
			} 
			catch (Throwable e) // to eat the exception.
			{
				// All errors, including a timed-out task, are only logged here and never reach the
				// caller.
				logger.log(Level.FINE,
						"Runtime error while closing channel", e);
			}
		}
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	public int getChannelCount() 
	{
		return null != selector ? selector.keys().size() : 0;
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	public void destroy() 
	{
		// Closing the selector also wakes a thread blocked in select().
		stop();

		if (null != selector) 
		{
			try 
			{
				selector.close();
			} 
			catch (IOException e) // to eat exception.
			{
			}
		}

		// unblock all threads waiting for execution of asynchronous tasks
		synchronized (tasks) 
		{
			// Waiting callers get an error at once instead of waiting out their timeout.
			final int count = tasks.size();
			for (int i = 0; i < count; i++) 
			{
				final Task tsk = tasks.get(i);
				tsk.result[0] = true;
				tsk.result[1] = new RuntimeException(
						"Cannot execute task - selector thread has been stopped");
				synchronized (tsk.result) 
				{
					tsk.result.notify();
				}
			}
			tasks.clear();
		}

		// After this, register and the interest-op calls throw IllegalStateException, while cancel
		// and getChannelCount do nothing.
		selector = null;
	}

	/* -------------------------------------------------------------------------- */
	/* -- S A F E T H R E A D O V E R R I D E S - */
	/* -------------------------------------------------------------------------- */

	/**
	 * select-dispatch loop
	 */
	protected void perform() 
	{
		try 
		{
			/*
			 * check if there are tasks to execute
			 */
			synchronized (tasks) 
			{
				// Queued tasks run before select(), so registrations take effect before blocking.
				// They run under the tasks lock, so new submitters block until the batch ends.
				int count = tasks.size();
				for (int i = 0; i < count; i++) 
				{
					((Runnable) tasks.get(i)).run();
				}
				tasks.clear();
			}

			// Blocks until a channel is ready or executeAsynchronously calls wakeup().
			int count = selector.select();
			if (count > 0) 
			{
				Set<SelectionKey> keys = selector.selectedKeys();
				Iterator<SelectionKey> it = keys.iterator();
				while (it.hasNext()) 
				{
					final SelectionKey key = (SelectionKey) it.next();
					// The selector never removes keys from the selected set itself. Without this,
					// the key would be reported again.
					it.remove();
					try
					{
						final int ops = key.readyOps();
						// Ready ops are dropped from the interest set so the key does not fire again
						// during dispatch. The listener must add them back, as NIOServerSocketChannel
						// does for OP_ACCEPT.
						key.interestOps(key.interestOps() & ~ops);
						dispatch(key, ops);
					}
					catch (CancelledKeyException e)
					{
						logger.log(Level.FINE, "Selected key was cancelled before dispatch", e);
					}
					catch (Throwable e)
					{
						logger.log(Level.WARNING, "Unexpected error while dispatching selected key", e);
					}
				}
			}
		} 
		catch (Throwable e) 
		{
			// Errors raised after destroy() has nulled the selector are not logged.
			if (null != selector) // ignore errors received on stopping
			{
				logger.log(Level.WARNING,
						"Unexpected error in selector thread", e);
			}
		}
	}

	/* -------------------------------------------------------------------------- */
	/* -- M E T H O D S T O B E O V E R R I D E N - */
	/* -------------------------------------------------------------------------- */

	/**
	 * Dispatches incomming I/O operation.
	 * @param key
	 *            selection key of the channel with ready operations; its
	 *            attachment is the listener passed to register().
	 * @param ops
	 *            bitmask of ready operations.
	 */
	protected abstract void dispatch(final SelectionKey key, final int ops);

	/* -------------------------------------------------------------------------- */
	/* -- P R O T E C T E D U T I L I T Y M E T H O D S - */
	/* -------------------------------------------------------------------------- */

	protected void internalRegister(SelectableChannel channel, int ops,
			SelectorListener client) throws IllegalBlockingModeException,
			IllegalSelectorException, CancelledKeyException,
			IllegalArgumentException 
	{
		try 
		{
			// The client becomes the key attachment, which dispatch implementations read back.
			channel.register(selector, ops, client);
		} 
		catch (ClosedChannelException e) 
		{
			String err = "Cannot register - channel is closed";
			logger.log(Level.FINE, err, e);
			throw new RuntimeException(err, e);
		}
	}

	protected void internalAddInterestOps(SelectableChannel channel, int ops)
			throws CancelledKeyException, IllegalArgumentException 
	{
		// A channel with no key for this selector is reported as CancelledKeyException.
		SelectionKey sk = channel.keyFor(selector);
		if (null != sk) 
		{
			sk.interestOps(sk.interestOps() | ops);
		} 
		else 
		{
			throw new CancelledKeyException();
		}
	}

	protected void internalRemoveInterestOps(SelectableChannel channel, int ops)
			throws CancelledKeyException 
	{
		SelectionKey sk = channel.keyFor(selector);
		if (null != sk) 
		{
			sk.interestOps(sk.interestOps() & ~ops);
		} 
		else 
		{
			throw new CancelledKeyException();
		}
	}

	protected void internalCancel(SelectableChannel channel) 
	{
		// A channel with no key has nothing to cancel and is ignored.
		SelectionKey sk = channel.keyFor(selector);
		if (null != sk) 
		{
			sk.cancel();
		}
	}

	/* -------------------------------------------------------------------------- */
	/* -- P R I V A T E U T I L I T Y M E T H O D S - */
	/* -------------------------------------------------------------------------- */

	private void executeAsynchronously(Task task) 
	{
		// synchronize on result, will be notified when asynchronous operation completes
		synchronized (task.result) 
		{
			// append task to a list and wake up selector threads
			synchronized (tasks) 
			{
				// The caller already holds task.result, so the selector thread's notify cannot
				// come before wait() releases it.
				tasks.add(task);
				selector.wakeup();
			}

			// to handle spurious signals
			long timeToWait = timeout;
			// The deadline is fixed once, so a spurious wakeup does not extend the total. For
			// example, with a 30000 ms timeout and a wakeup after 12000, the next wait is 18000.
			long until = System.currentTimeMillis() + timeout;

			while (true) // loop until task was successfully executed or until expires
			{
				try 
				{ // wait for task execution by selector thread
					task.result.wait(timeToWait);

					// check if we exited wait due to timer expiration or if notiified
					if ((Boolean) task.result[0]) 
					{
						// successfully executed task
						break; 
					}
				} 
				catch (InterruptedException e) 
				{
					Thread.interrupted();
					String err = "Execution of asynchronous task was interrupted";
					logger.log(Level.FINE, err, e);
					throw new RuntimeException(err, e);
				}

				// calculate remaining timeout
				timeToWait = until - System.currentTimeMillis();

				// if timeout expired, exit
				if (timeToWait <= 0) 
				{
					break; 
				}
			}

			// check if task was executed before exiting
			if (!(Boolean) task.result[0]) 
			{
				// The task stays queued and may still run after this exception.
				String err = "Timed out while executing asynchronous task";
				logger.log(Level.FINE, err);
				throw new RuntimeException(err);
			}

			// check if error occured during execution of asynchronous task
			if (null != task.result[1]) 
			{
				// A throwable raised by the task on the selector thread is rethrown here, wrapped.
				String err = "Error while executing asynchronous task";
				Throwable error = (Throwable) task.result[1];
				logger.log(Level.FINE, err, error);
				throw new RuntimeException(err, error);
			}
		}
	}
}
