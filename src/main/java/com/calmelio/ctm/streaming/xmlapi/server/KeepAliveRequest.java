package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Keep_Alive_Request</b> message
 */
public class KeepAliveRequest extends AbstractStreamingRequest {
}
