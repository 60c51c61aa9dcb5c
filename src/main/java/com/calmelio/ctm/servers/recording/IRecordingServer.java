/*
 * A server that records, giving access to its slider playback controls either one at a time by
 * string ID or as an array of all of them.
 */
package com.calmelio.ctm.servers.recording;

import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.recording.slider.ISliderPlaybackControl;

public abstract interface IRecordingServer extends IServer {
	public abstract ISliderPlaybackControl getSliderPlaybackControl(String sID);

	public abstract ISliderPlaybackControl[] listSliderPlaybackControl();
}
