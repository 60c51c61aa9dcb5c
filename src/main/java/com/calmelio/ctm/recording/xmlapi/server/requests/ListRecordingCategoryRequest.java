/*
 * Marker request for listing recording categories; all of its parsing and state come unchanged
 * from AbstractRecordingRequest.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class ListRecordingCategoryRequest extends AbstractRecordingRequest{
    
}
