package com.calmelio.ctm.recording;

import java.util.EventListener;

/**
 * Listener for recorder configuration change events.
 */
public interface RecorderConfigChangeListener extends EventListener {
	
	/**
	 * Invoked when the recorder configuration was changed.
	 */
	public void recorderConfigChanged(IRecorderConfig config);
	
}
