package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Get_ConnectedClients_Request</b> message
 */
public class GetConnectedClientsRequest extends AbstractStreamingListRequest {
}
