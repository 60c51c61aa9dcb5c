/*
 * Reply carrying server details. Three setters store the version, address and connection count,
 * and the body writes each one only when it has a value.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.util.XmlBuilder;

/**
 * A class that implements the <b>Get_Server_Info_Response</b> message
 */
public class GetServerInfoResponse extends AbstractStreamingResponse {

    public GetServerInfoResponse() {
        setMessageName("Get_Server_Info_Response");
    }

    /**
     * Despite the get prefix, these three methods store values for the body rather than return
     * anything.
     */
    public void getServerAddress(String sAddress) {
        this.m_sAddress = sAddress;
    }

    public void getServerVersion(String sVersion) {
        this.m_sVersion = sVersion;
    }

    public void getCurrConnections(int iStreamCount) {
        this.m_iStreamCount = iStreamCount;
    }

    @Override
    protected void addMessageBody(XmlBuilder xml) {
        if (null != m_sVersion) {
            xml.writeNode("ServerVersion", m_sVersion);
        }
        if (null != m_sAddress) {
            // The stored server address goes out under the element name IPAddress.
            xml.writeNode("IPAddress", m_sAddress);
        }
        // A count of 0 is left out, so an idle server sends no CurConnections element.
        if (m_iStreamCount > 0) {
            xml.writeNode("CurConnections", m_iStreamCount);
        }
    }

    private String m_sVersion;
    private String m_sAddress;
    private int m_iStreamCount;
}
