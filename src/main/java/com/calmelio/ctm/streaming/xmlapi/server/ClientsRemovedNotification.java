package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Clients_Removed_Notification</b> message
 */
public class ClientsRemovedNotification extends AbstractStreamingClientListNotification {

    /**
     * Sets the message name; the client-list body comes from the parent class.
     */
    public ClientsRemovedNotification() {
        setMessageName("Clients_Removed_Notification");
    }
}
