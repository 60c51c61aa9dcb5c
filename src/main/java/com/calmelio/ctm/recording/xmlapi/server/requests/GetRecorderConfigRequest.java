/*
 * Adds no getters; outside callers can read only the inherited public getRequestID.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class GetRecorderConfigRequest extends AbstractRecordingRequest {
}
