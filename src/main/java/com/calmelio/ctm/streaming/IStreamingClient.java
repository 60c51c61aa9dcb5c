/*
 * Read-only pairing of a connected client's address with the meeting ID it belongs to.
 */
package com.calmelio.ctm.streaming;

public interface IStreamingClient {
	String getMeetingID();
	String getClientAddress();
}
