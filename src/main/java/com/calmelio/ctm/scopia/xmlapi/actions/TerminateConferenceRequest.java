/*
 * Builds a Terminate_Conference_Request by writing each node into the request builder as soon as
 * its setter is called. The call order of setConfGID, setPID and setParticipantName therefore
 * decides the node order, and no node is required or checked.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class TerminateConferenceRequest extends Request {

    public TerminateConferenceRequest() {
        super();
        setMessageName("Terminate_Conference_Request");
    }

    public void setConfGID(String confGID) {
        m_RequestBuilder.writeNode("ConfGID", confGID);
    }

    public void setPID(String PID) {
        m_RequestBuilder.writeNode("PID", PID);
    }

    /**
     * Sets the participant name.
     * @param partName
     *            participant name string.
     */
    public void setParticipantName(String partName) {
        m_RequestBuilder.writeNode("PartName", partName);
    }
}
