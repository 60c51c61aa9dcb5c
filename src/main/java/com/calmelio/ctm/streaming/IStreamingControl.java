/*
 * Operations for creating, deleting, looking up and listing meeting streams, and for querying
 * connected clients for one meeting or across all meetings. Every method declares
 * StreamingException, so callers must handle failure on each call.
 */
package com.calmelio.ctm.streaming;

import com.calmelio.ctm.streaming.errors.StreamingException;

public interface IStreamingControl {
    IStreamMedia[] createStreamMedia(IStreamMedia[] streamingInfo) throws StreamingException;
    void deleteStreamMedia(String[] meetingIDs) throws StreamingException;
    IStreamMedia getStreamMedia(String meetingID) throws StreamingException;
    IStreamMedia[] listStreamMedia() throws StreamingException;
    
    IStreamingClient[] getStreamingClients(String sMeetingID) throws StreamingException;
    IStreamingClient[] listStreamingClients() throws StreamingException;
}
