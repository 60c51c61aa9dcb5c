package com.calmelio.ctm.recording.slider;

import com.calmelio.ctm.net.ConnectionStatus;

/**
 * This interface describes the current status of a slider server
 * specifically how many slider sessions are active and how many
 * problems are registered.
 */
public interface ISliderStatus {

	/**
	 * Address of the server this status describes.
	 */
	public String getAddress();

	public ConnectionStatus getConnectionStatus();
	
	public int getSliderSessionCount();

	/**
	 * Number of problems currently registered for this server.
	 */
	public int getProblemCount();
	
}
