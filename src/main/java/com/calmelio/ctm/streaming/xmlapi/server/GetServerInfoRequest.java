package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Get_Server_Info_Request</b> message
 */
public class GetServerInfoRequest extends AbstractStreamingRequest {
}
