package com.calmelio.ctm.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Collection of the Futures and their accessor object.
 * 
 * @param <K> Type of key for referencing the Future. Must implement properly equals() and hashCode() methods.
 * @param <V> Type of completed value. Supplied to Future.get() on completion.
 * @see java.util.concurrent.Future
 * 
 */
public class FutureCompletion<K, V> {

    /**
     * A Future completed from outside through FutureCompletion; its queue of capacity one carries
     * the single Result. The owner removes the key from the map before signalling, so exactly one
     * of complete, error or cancel reaches it.
     */
    private class FutureImpl implements Future<V>
    {
    	private class Result
    	{
    		boolean cancelled;
    		Throwable error;
    		V value;
    	}
    	
    	private K key;
    	private ArrayBlockingQueue<Result> queue;
    	private Result result;
    	
    	FutureImpl(K key)
    	{
    		this.key = key;
    		queue = new ArrayBlockingQueue<FutureImpl.Result>(1, true);
    	}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning)
		{
			// Cancelling removes this future's key from the owning collection, so a later complete() or
			// error() for it is ignored. Always reports success.
			if (m_Futures.remove(key, this))
				cancel();
			return true;
		}

		@Override
		public V get() throws InterruptedException, ExecutionException
		{
			if (null == result)
			{
				// The result is cached in this object, so later calls return without touching the
				// queue.
				result = queue.take();
				// put result back to not to block other waiters
				queue.offer(result);
			}
				
			// A cancelled result has neither error nor value, so get() returns null.
			if (null == result.error)
				return result.value;
			
			throw new ExecutionException("Asynchronous call returned an error", result.error);
		}

		@Override
		public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
		{
			if (null == result)
			{
				result = queue.poll(timeout, unit);
				// put result back to not to block other waiters
				if (null != result)
					queue.offer(result);
			}
				
			if (null != result)
			{
				if (null == result.error)
					return result.value;

				throw new ExecutionException("Asynchronous call returned an error", result.error);
			}

			// On timeout nothing is cached, so a later get() waits again.
			throw new TimeoutException("Timed out while waiting for a result of asynchronous call");
		}

		@Override
		public boolean isCancelled()
		{
			// Both isCancelled() and isDone() reflect only a result that get() on this Future has
			// already received.
			return (null != result) && result.cancelled; 
		}

		@Override
		public boolean isDone()
		{
			return (null != result); 
		}
		
		void cancel()
		{
			Result r = new Result();
			r.cancelled = true;
			queue.offer(r);
		}
		
		void complete(V value)
		{
			Result r = new Result();
			r.value = value;
			queue.offer(r);
		}
		
		void error(Throwable e)
		{
			Result r = new Result();
			r.error = e;
			queue.offer(r);
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}
    }
    
    private ConcurrentHashMap<K, FutureImpl> m_Futures = new ConcurrentHashMap<K, FutureImpl>();
    
    /**
     * Cancels all futures. Waiters are released without a value (Future.get() returns null).
     */
    public void cancel()
    {
    	// Iteration over the concurrent key set is weakly consistent: futures submitted during the
    	// loop may or may not be cancelled.
    	for (K key: m_Futures.keySet())
    		cancel(key);
    }

    /**
     * Cancels the specified Future. Waiters are released without a value (Future.get() returns null).
     * @param key The key
     */
    public void cancel(K key)
    {
    	// Removing the key first lets the signal reach a future at most once, even when threads
    	// race on the same key.
    	FutureImpl future = m_Futures.remove(key);
    	if (null != future)
    		future.cancel();
    }
    
    /**
     * Completes the given Future.
     * @param key The key
     * @param value The completion value passed to Future.get() or Future.get(long, TimeUnit)
     */
    public void complete(K key, V value)
    {
    	FutureImpl future = m_Futures.remove(key);
    	if (null != future)
    		future.complete(value);
    }
    
    /**
     * @return The number of registered active futures.
     */
    public int count()
    {
    	return m_Futures.size();
    }
    
    /**
     * Signals an error to the specified Future.
     * @param key The key
     * @param e ExecutionException.getCause will point to this exception.
     */
    public void error(K key, Throwable e)
    {
    	FutureImpl future = m_Futures.remove(key);
    	if (null != future)
    		future.error(e);
    }
    
    /**
     * Signals an error to all the futures.
     * @param e ExecutionException.getCause will point to this exception.
     */
    public void error(Throwable e)
    {
    	for (K key: m_Futures.keySet())
    		error(key, e);
    }
    
    /**
     * Creates and registers a Future for the key.
     * @param key The key object that identifies the future in later complete() or 
     * 			error() calls.
     * @return The future that can be passed to another thread for a later synchronization.
     * The caller provides the latter in complete() or error().
     */
    public Future<V> submit(K key)
    {
    	FutureImpl future = new FutureImpl(key);
    	// A duplicate key returns the Future already registered and drops the new one, so all
    	// callers with that key share one result.
    	FutureImpl existing = m_Futures.putIfAbsent(key, future);
    	return (null == existing) ? future : existing;
    }
}
