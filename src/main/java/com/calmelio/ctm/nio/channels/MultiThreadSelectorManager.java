package com.calmelio.ctm.nio.channels;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;

/**
 * 
 * This is implementation of SelectorManager interface intended to be used when
 * processing of some sockets (among those that are serviced by particular
 * instance of selector manager) might take significant amount of time. It
 * allocates pool of threads to reduce the negative side effect on processing of
 * other sockets (that requires almost immediate processing). All operations,
 * including processing of requests are executed in a separate thread from a
 * pool.
 * 
 */
public final class MultiThreadSelectorManager extends AbstractSelectorManager 
{
	/* -------------------------------------------------------------------------- */
	/* -- P R I V A T E D A T A M E M B E R S - */
	/* -------------------------------------------------------------------------- */

	private int poolSize;

	/**
	 * Created in init(). Non-null means init() has run, which setPoolSize checks.
	 */
	private ExecutorService threadPool;

	/* -------------------------------------------------------------------------- */
	/* -- G O T T E R S A N D S E T T E R S - */
	/* -------------------------------------------------------------------------- */

	public final void setPoolSize(int i) 
	{
		// Only 1 to 100 is accepted. A pool size of 0 happens only when this setter is never
		// called.
		if (i < 1 || i > 100) 
		{
			String err = "Invalid pool size: " + i + " (must be between 1 and 100)";
			logger.fine(err);
			throw new IllegalArgumentException(err);
		}
		if (null != threadPool) 
		{
			String err = "Could not set pool size after init() was called";
			logger.fine(err);
			throw new IllegalStateException(err);
		}
		this.poolSize = i;
	}

	public final int getPoolSize() 
	{
		return poolSize;
	}

	/* -------------------------------------------------------------------------- */
	/* -- S E L E C T O R M A N A G E R I N T E R F A C E I M P L E M A N T A T I O N - */
	/* -------------------------------------------------------------------------- */

	/**
	 * 
	 * {@inheritDoc}
	 */
	public final void init() throws IOException 
	{
		super.init();

		// With no size set, a cached pool creates threads as needed, without a bound.
		if (0 == poolSize) 
		{
			threadPool = Executors.newCachedThreadPool();
		} 
		else 
		{
			threadPool = Executors.newFixedThreadPool(poolSize);
		}
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected final void dispatch(final SelectionKey key, final int ops) 
	{
		try 
		{
			// The listener runs on a pool thread, so the selector thread goes straight back to
			// select(). The cleared interest ops stay cleared until the listener restores them.
			threadPool.execute(new Runnable() 
			{
				public void run() 
				{
					try 
					{
						// The attachment is the listener passed to register().
						SelectorListener client = (SelectorListener) key.attachment();
						client.onReadyOps(ops);
					} 
					catch (CancelledKeyException e) // eat ex.
					{
						logger.log(
								Level.FINE,
								"Could not restore interest operations from selector thread - most probably socket was closed",
								e);
					} 
					catch (Throwable e) // eat ex.
					{
						logger.log(
								Level.SEVERE,
								"Error while dispatching IO operation from selector thread",
								e);
					}
				}
			});
		} 
		catch (RejectedExecutionException e) 
		{
			// thread pool rejected the task - restore the interest operations
			// cleared by the selector thread
			key.interestOps(key.interestOps() | ops);
		}
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final void destroy() 
	{
		try 
		{
			// Shutdown stops new dispatches but lets already submitted listener calls finish.
			threadPool.shutdown();
		} 
		catch (Throwable e) // eat ex
		{
		}

		super.destroy();
	}
}
