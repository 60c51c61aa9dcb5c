/*
 * Collects streaming clients in insertion order and writes them as a Client_List body with one
 * Client element each. The base response class writes RequestID and ReturnValue ahead of this
 * body, so clients must be added before the message is turned into bytes.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.streaming.IStreamingClient;
import com.calmelio.ctm.util.XmlBuilder;

import java.util.LinkedList;

abstract class AbstractStreamingClientListResponse extends AbstractStreamingResponse {

    public AbstractStreamingClientListResponse() {
        m_StreamingClientList = new LinkedList<IStreamingClient>();
    }

    public void addStreamingClient(IStreamingClient clientInfo) {
        m_StreamingClientList.addLast(clientInfo);
    }

    @Override
    protected void addMessageBody(XmlBuilder xml) {
        xml.openNode("Client_List");

        // MeetingID and IPAddress are each written only for non-null values, so a Client element
        // may be empty; with no clients added, Client_List is still written, just empty.
        for (IStreamingClient clientInfo : m_StreamingClientList) {
            xml.openNode("Client");

            String sValue = clientInfo.getMeetingID();
            if (null != sValue) {
                xml.writeNode("MeetingID", sValue);
            }

            sValue = clientInfo.getClientAddress();
            if (null != sValue) {
                xml.writeNode("IPAddress", sValue);
            }

            xml.closeNode("Client");
        }

        xml.closeNode("Client_List");
    }

    private LinkedList<IStreamingClient> m_StreamingClientList;
}
