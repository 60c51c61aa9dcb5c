/*
 * Maps incoming message names to the request classes this server accepts, for use by the general
 * XML message parser.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.util.XmlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Parser of incoming XML messages specific to streaming servers
 */
public class MessageParser extends XmlUtils.MessageParser {

    /**
     * The initial capacity of 10 with load factor 1.0 fits the ten registered names without
     * resizing.
     */
    private static final Map<String, Class<? extends XmlUtils.Message>> MESSAGES = new HashMap<String, Class<? extends XmlUtils.Message>>(10, 1.0f);

    static {
        MESSAGES.put("Create_StreamingInfo_Request", CreateStreamingInfoRequest.class);
        MESSAGES.put("Delete_StreamingInfo_Request", DeleteStreamingInfoRequest.class);
        MESSAGES.put("Get_ConnectedClients_List_Request", GetConnectedClientsListRequest.class);
        MESSAGES.put("Get_ConnectedClients_Request", GetConnectedClientsRequest.class);
        MESSAGES.put("Get_Server_Info_Request", GetServerInfoRequest.class);
        MESSAGES.put("Get_StreamingInfoList_Request", GetStreamingInfoListRequest.class);
        MESSAGES.put("Get_StreamingInfo_Request", GetStreamingInfoRequest.class);
        MESSAGES.put("Get_Streaming_License_Request", GetStreamingLicenseRequest.class);
        MESSAGES.put("Keep_Alive_Request", KeepAliveRequest.class);
        MESSAGES.put("RegUnreg_For_Notifications_Request", RegUnregForNotificationsRequest.class);
    }

    /**
     * Lookup uses the name alone; the message type is ignored. A name not in the table returns
     * null.
     */
    protected Class<? extends XmlUtils.Message> getMessageClass(XmlUtils.MessageType type, String sName) {
        return MESSAGES.get(sName);
    }

    /**
     * Reports the size of the table, currently ten names.
     */
    protected int getMessageCount() {
        return MESSAGES.size();
    }
}
