/*
 * Stores the server and meeting ID that identify a slider problem, alongside what Problem holds.
 */
package com.calmelio.ctm.recording.sds;

import com.calmelio.ctm.problems.Problem;
import com.calmelio.ctm.recording.slider.ISliderProblem;

class SliderProblem extends Problem implements ISliderProblem {
	private static final long serialVersionUID = -7892521284048278553L;
	
	/**
	 * Both fields stay null until their setters run, since the constructor sets neither.
	 */
	private String server;
	private String meetingID;

	public SliderProblem() {
		super();
	}
	
	@Override
	public String getServer() {
		return this.server;
	}
	
	@Override
	public String getMeetingID() {
		return this.meetingID;
	}
	
	public void setServer(String server) {
		this.server = server;
	}

	public void setMeetingID(String meetingID) {
		this.meetingID = meetingID;
	}
	

}
