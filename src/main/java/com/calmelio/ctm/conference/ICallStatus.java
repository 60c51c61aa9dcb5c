/*
 * Reports a call's lifecycle State together with free-text details and a disconnect reason.
 */
package com.calmelio.ctm.conference;

public interface ICallStatus{
	public enum State {
		Created,
		Calling,
		RingBack,
		Connected,
		Disconnected,
		Deleted,
		Failed,
		Unknown
	};
	
	String getDetails();
	String getDisconnectReason();
	State getState();
}
