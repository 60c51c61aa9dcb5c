/*
 * Marker request for listing recording info; it adds nothing to the parsing and state inherited
 * from AbstractRecordingRequest.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class ListRecordingInfoRequest extends AbstractRecordingRequest{
    
}
