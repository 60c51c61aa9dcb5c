package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Get_ConnectedClients_List_Request</b> message
 */
public class GetConnectedClientsListRequest extends AbstractStreamingRequest {
}
