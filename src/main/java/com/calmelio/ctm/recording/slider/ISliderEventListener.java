package com.calmelio.ctm.recording.slider;

import com.calmelio.ctm.recording.slider.errors.SliderException;

/**
 * Slider events listener.
 *
 */
public interface ISliderEventListener
{
	/** Notification that new slider session was started. */
	public void onSliderSessionStarted(ISliderSession sliderSession);
	
	/** Notification that slider session was stopped. */
	public void onSliderSessionStopped(ISliderSession sliderSession);
	
	/** Notification that new slider session failed to start. */
	public void onSliderSessionFailed(ISliderSession sliderSession, SliderException exception);
	
	/**
	 * Notification that the set of slides for the meeting session were just deleted. 
	 */
	public void onSliderSetDeleted(ISliderSession sliderSession);
	
	/**
	 * Notification about a new slide. 
	 */
	public void onNewSlide(ISliderSession sliderSession);
}
