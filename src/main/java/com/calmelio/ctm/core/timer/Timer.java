package com.calmelio.ctm.core.timer;

import java.io.Serializable;
import java.util.Date;

/**
 * A timer object represents a timed notification
 * 
 */
public interface Timer {

	/**
	 * Cancel a timer with the associated listener will no longer to be triggered
	 */
	public void cancel();

	/**
	 * @return associated information
	 */
	public Serializable getInfo();

	/**
	 * @return the date when the next timeout of this timer is scheduled to occur
	 */
	public Date getNextTimeout();

	/**
	 * @return the remaining duration (in milliseconds) before the next timeout
	 */
	public long getTimeRemaining();
}
