package com.calmelio.ctm.streaming.xmlapi;

/**
 * This class represents a notification sent by the StreamingServer when streaming
 * clients are disconnected from a meeting being streamed by the Streaming Server.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class ClientsRemovedNotification extends StreamingClientListNotification {
}
