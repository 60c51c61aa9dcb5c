package com.calmelio.ctm.recording.cs;

/**
 * Interface to be implemented by CSConnection listeners.
 */
public interface CSConnectionListener {
	/**
	 * Indicates that the recording client has been reconnected.
	 */
	public void reconnected();
}
