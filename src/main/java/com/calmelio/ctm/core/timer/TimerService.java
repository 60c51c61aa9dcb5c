package com.calmelio.ctm.core.timer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * Service for creating timers that notify TimedObject listeners.
 * 
 */

public interface TimerService {

	/**
	 * Creates a timer after a specified duration from the timer's creation. Once the timer expires, a timeout is delivered to the listener.
	 * 
	 * @param lsnr - a listener to be triggered when the timer expires.
	 * @param duration - the duration after the timer's creation by which the timer expires.
	 * @param info - timer information.
	 * @return the newly created timer.
	 */
	public Timer createTimer(TimedObject lsnr, long duration, Serializable info);

	/**
	 * Creates a timer after a specified initial duration from the timer's creation, and then periodically by a given interval. Once the timer
	 * expires, a timeout is delivered to the listener.
	 * 
	 * @param lsnr - a listener to be triggered when the timer expires.
	 * @param initialDuration - the duration by which the timer expires for the first time.
	 * @param intervalDuration - the interval between consecutive timeouts.
	 * @param info - timer information.
	 * @return the newly created timer.
	 */
	public Timer createTimer(TimedObject lsnr, long initialDuration, long intervalDuration, Serializable info);

	/**
	 * Creates a timer that will expire at the specified time. Once the timer expires, a timeout is delivered to the listener.
	 * 
	 * @param lsnr - a listener to be triggered when the timer expires.
	 * @param expiration - the time when the timer expires. If the time has already passed the timer will expire at once.
	 * @param info - timer information.
	 * @return the newly created timer.
	 */
	public Timer createTimer(TimedObject lsnr, Date expiration, Serializable info);

	/**
	 * Creates a timer that will expire for the first time at the specified expiration time, and then periodically by a given interval. Once the
	 * timer expires, a timeout is delivered to the listener.
	 * 
	 * @param lsnr - a listener to be triggered when the timer expires.
	 * @param initialExpiration - the time to expire for the first time. If the time has already passed the timer will expire at once.
	 * @param intervalDuration - the interval between consecutive timeouts.
	 * @param info - timer information.
	 * @return the newly created timer.
	 */
	public Timer createTimer(TimedObject lsnr, Date initialExpiration, long intervalDuration, Serializable info);

	/**
	 * Retrieves all the currently active timers associated with the specified listener.
	 * 
	 * @param lsnr - the specified listener.
	 * @return all the active timers associated with the specified listener.
	 */
	public Collection<Timer> getTimers(TimedObject lsnr);

}
