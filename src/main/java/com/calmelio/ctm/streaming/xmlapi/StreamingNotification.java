package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.xmlapi.XMLNotification;

/**
 * A base class for the streaming notifications.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public abstract class StreamingNotification extends XMLNotification {

}
