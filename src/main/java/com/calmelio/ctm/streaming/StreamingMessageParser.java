/*
 * Maps the element name of an incoming streaming-server XML message to the XmlUtils.Message
 * subclass that represents it, through one static table filled when the class loads.
 * StreamingConnector.getXMLMessageParser creates a new parser on each call, and every instance
 * shares that table. Only the twelve names registered here resolve, and any other name gives null.
 */
package com.calmelio.ctm.streaming;

import com.calmelio.ctm.streaming.xmlapi.ClientsAddedNotification;
import com.calmelio.ctm.streaming.xmlapi.ClientsRemovedNotification;
import com.calmelio.ctm.streaming.xmlapi.CreateStreamingInfoResponse;
import com.calmelio.ctm.streaming.xmlapi.DeleteStreamingInfoResponse;
import com.calmelio.ctm.streaming.xmlapi.GetConnectedClientsListResponse;
import com.calmelio.ctm.streaming.xmlapi.GetConnectedClientsResponse;
import com.calmelio.ctm.streaming.xmlapi.GetServerInfoResponse;
import com.calmelio.ctm.streaming.xmlapi.GetStreamingInfoListResponse;
import com.calmelio.ctm.streaming.xmlapi.GetStreamingInfoResponse;
import com.calmelio.ctm.streaming.xmlapi.GetStreamingLicenseResponse;
import com.calmelio.ctm.streaming.xmlapi.KeepAliveResponse;
import com.calmelio.ctm.streaming.xmlapi.RegUnregForNotificationsResponse;
import com.calmelio.ctm.util.XmlUtils;

import java.util.HashMap;
import java.util.Map;

public class StreamingMessageParser extends XmlUtils.MessageParser {
    /**
     * Initial capacity 12 with load factor 1 holds the twelve entries below without a resize. The
     * map is written only in the static block that follows and only read afterwards.
     */
    protected static final Map<String, Class<? extends XmlUtils.Message>> MESSAGE_CLASSES = new HashMap<String, Class<? extends XmlUtils.Message>>(12, 1);
    static {
        MESSAGE_CLASSES.put("Keep_Alive_Response", KeepAliveResponse.class);
        MESSAGE_CLASSES.put("Create_StreamingInfo_Response", CreateStreamingInfoResponse.class);
        MESSAGE_CLASSES.put("Get_StreamingInfo_Response", GetStreamingInfoResponse.class);
        MESSAGE_CLASSES.put("Get_StreamingInfoList_Response", GetStreamingInfoListResponse.class);
        MESSAGE_CLASSES.put("Delete_StreamingInfo_Response", DeleteStreamingInfoResponse.class);
        MESSAGE_CLASSES.put("Get_ConnectedClients_Response", GetConnectedClientsResponse.class);
        MESSAGE_CLASSES.put("Get_ConnectedClients_List_Response", GetConnectedClientsListResponse.class);
        MESSAGE_CLASSES.put("Get_Server_Info_Response", GetServerInfoResponse.class);
        MESSAGE_CLASSES.put("RegUnreg_For_Notifications_Response", RegUnregForNotificationsResponse.class);
        MESSAGE_CLASSES.put("Get_Streaming_License_Response", GetStreamingLicenseResponse.class);
        MESSAGE_CLASSES.put("Clients_Added_Notification", ClientsAddedNotification.class);
        MESSAGE_CLASSES.put("Clients_Removed_Notification", ClientsRemovedNotification.class);
    }

    @Override
    protected Class<? extends XmlUtils.Message> getMessageClass(XmlUtils.MessageType type, String name) {
        return MESSAGE_CLASSES.get(name);
    }
}
