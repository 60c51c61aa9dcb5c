package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Clients_Added_Notification</b> message
 */
public class ClientsAddedNotification extends AbstractStreamingClientListNotification {

    /**
     * Sets the message name; the client-list body comes from the parent class.
     */
    public ClientsAddedNotification() {
        setMessageName("Clients_Added_Notification");
    }
}
