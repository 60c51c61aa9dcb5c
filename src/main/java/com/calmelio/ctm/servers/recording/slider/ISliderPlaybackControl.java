/*
 * Combines server control with slider playback, and lets one listener be told when its connection
 * is established or lost.
 */
package com.calmelio.ctm.servers.recording.slider;

import com.calmelio.ctm.recording.slider.ISliderPlayback;
import com.calmelio.ctm.servers.IServerControl;

public interface ISliderPlaybackControl extends IServerControl, ISliderPlayback {
	public interface ConnectionListener {
		public void connected();
		
		public void disconnected();
	}
	
	public void setConnectionListener(ConnectionListener listener);
	public void removeConnectionListener();
}
