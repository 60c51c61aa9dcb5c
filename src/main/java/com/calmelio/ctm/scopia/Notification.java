/*
 * Bridges XMLNotification's per-element callback to subclasses: every element passed to
 * processElement is forwarded unchanged, with its name, value and path, to processResponseNode.
 */
package com.calmelio.ctm.scopia;

import com.calmelio.ctm.xmlapi.XMLNotification;

import java.util.LinkedList;

public abstract class Notification extends
		XMLNotification {
	
	@Override
	public void processElement(
			String nodeName,
			String nodeValue,
			LinkedList<String> xPath) {
		processResponseNode(nodeName, nodeValue, xPath);
		
	}
	
	protected abstract void processResponseNode(String nodeName, String nodeValue, LinkedList<String> xPath);
}
