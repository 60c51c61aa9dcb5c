package com.calmelio.ctm.recording.slider;

import com.calmelio.ctm.problems.IProblem;

/**
 * This interface describes a recording slider server problem. These
 * problems inform management of CTM of recording slider server specific
 * issues that must be handled.
 */
public interface ISliderProblem extends IProblem {
	/**
	 * With getMeetingID, picks out one problem: one server and meeting.
	 */
	public String getServer();
	public String getMeetingID();
}
