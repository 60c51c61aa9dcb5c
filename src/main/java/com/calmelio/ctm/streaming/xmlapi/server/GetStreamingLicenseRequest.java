package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Get_Streaming_License_Request</b> message
 */
public class GetStreamingLicenseRequest extends AbstractStreamingRequest {
}
