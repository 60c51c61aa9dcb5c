/*
 * Implements TimerService with one daemon java.util.Timer that detects expirations and a
 * ThreadPool of TimerThread workers that run the listener callbacks, so the scheduling thread does
 * not run listener code. init must be called before any createTimer, and cleanup tears everything
 * down. Each TimerImpl is registered under its listener in listeners. When its TimerTask fires,
 * onTimeout queues it in pendingCalls and hands it to a pooled worker, which calls
 * fireTimeoutNotification and then removes it from pendingCalls. One-shot timers use interval -1
 * and cancel themselves after dispatch.
 */
package com.calmelio.ctm.core.timer;

import com.calmelio.ctm.core.timer.errors.TimerServiceException;
import com.calmelio.ctm.util.PooledThread;
import com.calmelio.ctm.util.ThreadPool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Timer Service implementation backed by a java.util.Timer and a thread pool
 * 
 */
public class SimpleTimerServiceImpl implements TimerService {

	protected static final Logger logger = Logger.getLogger(SimpleTimerServiceImpl.class.getPackage().getName());

	/**
	 * Pooled worker whose timer field is set by TimerImpl.onTimeout just before resume; execute
	 * then runs that timer's listener callback.
	 */
	public static class TimerThread extends PooledThread {
		TimerImpl timer;

		@Override
		protected void execute() {
			timer.fireTimeoutNotification();
		}
	}

	/**
	 * Read only by init when the pool is built, so changing it afterwards does not resize an
	 * existing pool.
	 */
	protected int poolSize = 3;

	protected java.util.Timer timerService;
	/**
	 * Active timers per listener; the map also serves as the lock for registering, listing and
	 * cancelling timers.
	 */
	protected Map<TimedObject, Collection<Timer>> listeners;
	/**
	 * Timers whose callback is queued or running; a timer appears at most once, which limits each
	 * timer to one callback in flight.
	 */
	protected LinkedList<Timer> pendingCalls;
	protected ThreadPool pool;

	public void setPoolSize(final int poolSize) {
		if (poolSize > 0) {
			this.poolSize = poolSize;
		} else {
			throw new IllegalArgumentException("Invalid pool size: " + poolSize);
		}
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void init() throws TimerServiceException {
		listeners = new HashMap<TimedObject, Collection<Timer>>();
		pendingCalls = new LinkedList<Timer>();
		try {
			// The argument true makes the timer thread a daemon, so it does not keep the JVM
			// running.
			timerService = new java.util.Timer(true);
			pool = new ThreadPool(TimerThread.class, 1, poolSize);
		} catch (final Throwable error) {
			// On failure, whatever was created is released before rethrowing, so a failed init
			// leaves both fields null.
			if (null != timerService) {
				timerService.cancel();
				timerService = null;
			}
			if (null != pool) {
				pool.destroy();
				pool = null;
			}
			throw new TimerServiceException("Could not initialize timer service", error);
		}
	}

	/**
	 * Requires a prior init, since it locks on the listeners map that init creates.
	 */
	public void cleanup() {
		synchronized (listeners) {
			final Iterator<Collection<Timer>> iter = listeners.values().iterator();
			while (iter.hasNext()) {
				final Collection<Timer> timers = iter.next();
				for (final Timer timer : timers) {
					((TimerImpl) timer).task.cancel();
				}
				iter.remove();
			}
		}

		synchronized (pendingCalls) {
			pendingCalls.clear();
		}

		if (null != pool) {
			pool.destroy();
			pool = null;
		}

		if (null != timerService) {
			timerService.cancel();
			timerService = null;
		}
	}

	/*-------------------------*
	 * TimerService Impl
	 *-------------------------*/

	@Override
	public Timer createTimer(final TimedObject lsnr, final long duration, final Serializable info) {
		if (duration < 0)
			throw new IllegalArgumentException("Invalid duration: " + duration);
		return createTimerInternal(lsnr, duration, -1, info);
	}

	@Override
	public Timer createTimer(final TimedObject lsnr, final long initialDuration, final long intervalDuration, final Serializable info) {
		if (initialDuration < 0)
			throw new IllegalArgumentException("Invalid initial duration: " + initialDuration);
		return createTimerInternal(lsnr, initialDuration, intervalDuration, info);
	}

	@Override
	public Timer createTimer(final TimedObject lsnr, final Date expiration, final Serializable info) {
		if (null == expiration)
			throw new IllegalArgumentException("Invalid expiration date: null");
		// Converts an absolute date into a delay; a date 5000 ms in the past gives -5000, which is
		// clamped to 0 so the timer fires at once.
		final long initialDuration = expiration.getTime() - System.currentTimeMillis();
		return createTimerInternal(lsnr, (initialDuration > 0) ? initialDuration : 0, -1, info);
	}

	@Override
	public Timer createTimer(final TimedObject lsnr, final Date initialExpiration, final long intervalDuration, final Serializable info) {
		if (null == initialExpiration)
			throw new IllegalArgumentException("Invalid initial expiration date: null");
		final long initialDuration = initialExpiration.getTime() - System.currentTimeMillis();
		return createTimerInternal(lsnr, (initialDuration > 0) ? initialDuration : 0, intervalDuration, info);
	}

	@Override
	public Collection<Timer> getTimers(final TimedObject lsnr) {

		Collection<Timer> timers = null;
		synchronized (listeners) {
			final Collection<Timer> live = listeners.get(lsnr);
			// Returns a copy so callers can iterate and cancel timers, which edits the live list,
			// without concurrent modification.
			timers = (null != live) ? new ArrayList<Timer>(live) : new ArrayList<Timer>(1);
		} // sync
		return timers;
	}

	/**
	 * Implementation (uses Timer and TimerTask objects created by a java.util.Timer)
	 *
	 */
	private class TimerImpl implements Timer {

		private Serializable info;
		/**
		 * Absolute time in ms of the next expected timeout, moved forward on each recurring fire.
		 */
		private long next;
		/**
		 * Negative for one-shot timers, since createTimer passes -1; otherwise the repeat period
		 * in ms.
		 */
		private long interval;
		TimedObject lsnr;
		TimerTask task;

		TimerImpl(final TimedObject lsnr, final long duration, final long interval, final Serializable info) {
			this.lsnr = lsnr;
			next = System.currentTimeMillis() + duration;
			this.interval = interval;
			this.info = info;
			task = new TimerTaskImpl();
		}

		void onTimeout() {
			if (interval > 0) {
				// For a recurring timer with interval 1000, a fire at time T sets next to T +
				// 1000.
				next = System.currentTimeMillis() + interval;
			}

			// add to pending calls list. only one call of this timer is allowed to be processed at a time
			// so, if there is already one pending call, don't notify the listener
			synchronized (pendingCalls) {
				if (pendingCalls.contains(this))
					return;
				pendingCalls.addLast(this);
			}

			final TimerThread worker = (TimerThread) pool.getWorker();
			worker.timer = this; // assign timer data before running the timer
			worker.resume();

			if (interval < 0) {
				cancel(); // this is a non-recurring timer. cancel after the first call
			}
		}

		/**
		 * Runs on a pool worker; listener exceptions are logged instead of propagated, so the
		 * timer is still removed from pendingCalls afterwards, letting its next fire dispatch
		 * again.
		 */
		void fireTimeoutNotification() {
			try {
				lsnr.onTimeout(this);
			} catch (final Throwable error) {
				logger.log(Level.SEVERE, "Error while processing timer callback", error);
			}
			synchronized (pendingCalls) {
				pendingCalls.remove(this);
			}
		}

		@Override
		public void cancel() {
			// Stops future fires, drops any queued call and unregisters the timer from its
			// listener's list; an emptied list stays in the map.
			task.cancel();
			synchronized (pendingCalls) {
				pendingCalls.remove(this);
			}

			synchronized (listeners) {
				final Collection<Timer> timers = listeners.get(lsnr);
				if (null != timers) {
					timers.remove(this);
				}
			} // sync
		}

		@Override
		public Serializable getInfo() {
			return info;
		}

		@Override
		public Date getNextTimeout() {
			// Derived from the clamped remaining time, so a timer whose scheduled time has passed
			// reports the current time.
			return new Date(System.currentTimeMillis() + getTimeRemaining());
		}

		@Override
		public long getTimeRemaining() {
			final long remaining = next - System.currentTimeMillis();
			return (remaining > 0) ? remaining : 0;
		}

		/**
		 * This is an extension to the TimerTask class that allows making the calls to this Timer's listener
		 *
		 */
		class TimerTaskImpl extends TimerTask {
			@Override
			public void run() {
				onTimeout();
			}
		}
	}

	/*-------------------------*
	 * private methods
	 *-------------------------*/

	private Timer createTimerInternal(final TimedObject lsnr, final long initialDuration, final long intervalDuration, final Serializable info) {
		// Reached when init has not run or cleanup has since cleared the service.
		if (null == timerService)
			throw new IllegalStateException("Timer Service has not been initialized properly");

		final TimerImpl timer = new TimerImpl(lsnr, initialDuration, intervalDuration, info); // intialize object
		// Scheduling and registering under one lock means a one-shot timer that fires immediately
		// blocks in cancel until it has been added, so it cannot be left registered after firing.
		synchronized (listeners) {
			if (intervalDuration < 0) {
				timerService.schedule(timer.task, initialDuration);
			} else {
				// A fire that finds the previous call still pending is dropped by onTimeout, not
				// queued.
				timerService.scheduleAtFixedRate(timer.task, initialDuration, intervalDuration);
			}

			Collection<Timer> timers = listeners.get(lsnr);
			if (null == timers) {
				timers = new ArrayList<Timer>();
				listeners.put(lsnr, timers);
			}
			timers.add(timer);
		} // sync
		return timer;
	}
}
