/*
 * Declares how slide sets are deleted, queried and listed, and how slider sessions start and stop.
 */
package com.calmelio.ctm.recording.slider;

import com.calmelio.ctm.recording.slider.errors.SliderException;

public interface ISliderControl {

	void deleteSlideSet(String slideSetID) throws SliderException;

	ISliderSession getSlideSetInfo(String slideSetID) throws SliderException;

	ISliderSession[] listSlideSetInfo() throws SliderException;

	/**
	 * Sessions are started and stopped by meeting ID; starting also takes a password and meeting
	 * name.
	 */
	String startSliderSession(String meetingID, char[] password, String meetingName)
			throws SliderException;

	void stopSliderSession(String meetingID) throws SliderException;

}
