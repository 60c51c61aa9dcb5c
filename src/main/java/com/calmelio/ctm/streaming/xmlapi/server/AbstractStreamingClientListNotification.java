/*
 * Keeps the streaming clients handed to it in the order they were added. When the notification
 * body is built, it writes them as one Client_List element holding one Client element for each
 * client.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.streaming.IStreamingClient;
import com.calmelio.ctm.util.XmlBuilder;

import java.util.LinkedList;

abstract class AbstractStreamingClientListNotification extends AbstractStreamingNotification {

    public void addStreamingClient(IStreamingClient clientInfo) {
        m_StreamingClientList.addLast(clientInfo);
    }

    @Override
    protected void addMessageBody(XmlBuilder xml) {
        xml.openNode("Client_List");

        // An empty list still produces an empty Client_List element. A client whose getters both
        // return null produces a Client element with no children.
        for (IStreamingClient clientInfo : m_StreamingClientList) {
            xml.openNode("Client");

            String sValue = clientInfo.getMeetingID();
            // Null values leave the child element out entirely rather than writing it empty.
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

    private LinkedList<IStreamingClient> m_StreamingClientList = new LinkedList<IStreamingClient>();
}
