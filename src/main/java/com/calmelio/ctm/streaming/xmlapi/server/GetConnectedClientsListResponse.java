package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Get_ConnectedClients_List_Response</b> message
 */
public class GetConnectedClientsListResponse extends AbstractStreamingClientListResponse {

    /**
     * Sets the message name; the Client_List body comes from the parent class.
     */
    public GetConnectedClientsListResponse() {
        setMessageName("Get_ConnectedClients_List_Response");
    }
}
