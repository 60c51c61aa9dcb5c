package com.calmelio.ctm.recording.slider;

/**
 * The ISliderSession interface is an entity that interfaces to the Slider.
 * Each ISliderSession instance handles one session.<br> 
 */
public interface ISliderSession
{
	/**
	 * The ISliderSession instance state.
	 */
	public enum Status
	{
		/**
		 * Lifecycle states of one session. The manager may hand out sessions that are still
		 * STARTING or already STOPPING, so a caller cannot assume STARTED when it gets one.
		 */
		UNKNOWN,
		STARTING,
		STARTED,
		STOPPING,
		STOPPED,
		DELETING
	}
	
	/**
	 * Get the ISliderSession instance state.
	 */
	public Status getStatus();
	
	/**
	 *	Get the Slider session identifier. 
	 */
	public String getID();
	
	/**
	 * Get a total number of slides in a meeting.
	 */
	public int getSlideCount();
	
	/**
	 * Get an ID for the meeting session, also called a conference ID.
	 */
	public String getMeetingID();
	
	/**
	 * ID for the presenter user of a given meeting.
	 */
	public String getPresenterID();
	
	/**
	 * Get a timestamp of the meeting for a given recording session.
	 */
	public long getMeetingTimestamp();
	
	/**
	 * Get a timestamp of the presenter for a given user.
	 */
	public long getPresenterTimestamp();
	
	/**
	 * Get a Slide wrapper object by index number.
	 */
	public ISlide getSlide(int sliderIndex);
}
