package com.calmelio.ctm.recording.slider;

/**
 * A slide interface serves for input and output objects.<br>
 * The slide interface consists of slide attributes.
 *
 */
public interface ISlide extends Comparable<ISlide>
{
	/**
	 * A slide file name.
	 */
	public String getFileName();
	
	/**
	 * A timestamp of the slide appearing in the meeting.
	 */
	public long getTimestamp();
	
	/**
	 * A slide index number in the meeting presentation.
	 */
	public int getIndex();
}
