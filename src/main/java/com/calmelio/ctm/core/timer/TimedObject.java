package com.calmelio.ctm.core.timer;

/**
 * Listener that is notified when a Timer expires
 * 
 */
public interface TimedObject {

	/**
	 * Invoked when the timer has timed out
	 * 
	 * @param timer - the Timer instance
	 */
	public void onTimeout(Timer timer);
}
