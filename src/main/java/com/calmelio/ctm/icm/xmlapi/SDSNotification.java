/*
 * Exposes a message embedded in the notification. processElement records the Name found under a
 * Message element, and getEmbeddedMessage cuts the Message block out of the notification's
 * toString text as UTF-8 bytes.
 */
package com.calmelio.ctm.icm.xmlapi;

import static com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.*;

import com.calmelio.ctm.xmlapi.XMLNotification;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

public class SDSNotification extends XMLNotification {

	private String sdsMessageName;
	private byte[] sdsMessage;
	
	/**
	 * Takes the text from the first <Message> through the last </Message>; the 10 added is that
	 * end tag's length. For example, tags at 20 and 100 give substring(20, 110). A miss or a start
	 * at index 0 leaves null and is retried on each call, while a found block is cached.
	 */
	public byte[] getEmbeddedMessage() {
		if (null == sdsMessage) {
			String sXML = toString();
			if (null != sXML) {
				int start = sXML.indexOf("<Message>");
				if (start > 0) {
					int end = sXML.lastIndexOf("</Message>");
					if (end > 0) {
						try {
							sdsMessage = sXML.substring(start, end + 10).getBytes("UTF-8");
						}
						catch(UnsupportedEncodingException uee) {
							throw new RuntimeException("Unexpected error",uee);
						}
					}
				}
			}
		}		
		return this.sdsMessage;
	}
	
	public String getEmbeddedMessageName() { return sdsMessageName; }
	
	/**
	 * Only Name directly under Message is kept. A null or empty parent list is ignored.
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {	
		if (null != parents && parents.isEmpty() == false) {
			String sParent = parents.getLast();
			if (sParent.equals("Message") && sName.equals(NAME))
				sdsMessageName = sValue;					
		}
	}
}
