package com.calmelio.ctm.streaming.xmlapi;

/**
 * This class represents a notification sent by the Streaming Server when streaming
 * clients are added to a meeting being streamed by the Streaming Server.
 * 
 *  See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class ClientsAddedNotification extends StreamingClientListNotification {
	
}
