/*
 * Request by which a client registers or unregisters for server notifications. It reads a
 * top-level Register flag and passes every other element to the base request.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;

/**
 * A class that implements the <b>RegUnreg_For_Notifications_Request</b> message
 */
public class RegUnregForNotificationsRequest extends AbstractStreamingRequest {

    public boolean getRegister() {
        return m_bRegister;
    }

    @Override
    public void processElement(String name, String value, LinkedList<String> parents) {
        // Only a top-level Register is read here; if it is missing, getRegister stays false.
        if (parents.isEmpty() && name.equals("Register")) {
            m_bRegister = XMLAPIHelper.parseBooleanValue(value);
        } else {
            super.processElement(name, value, parents);
        }
    }

    private boolean m_bRegister;
}
