/*
 * Builds a notification listing category names, writing one Added node per added category and then
 * one Removed node per removed one. It has no required payload, so with neither array set the body
 * is simply empty. The setters store the caller's array references as given.
 */
package com.calmelio.ctm.recording.xmlapi.server.notifications;

import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.AbstractOutgoingXMLMessage;

import java.io.UnsupportedEncodingException;

public class RecordingCategoriesChangedNotification extends AbstractOutgoingXMLMessage {

	private String[] added;
	private String[] removed;

	public RecordingCategoriesChangedNotification() {
		setMessageType(XmlUtils.MessageType.Notification);
		m_sMessageName = "Recording_Categories_Changed_Notification";
	}
	
	public void setAddedCategories(String[] categories) {
		added = categories;
	}
	
	public void setRemovedCategories(String[] categories) {
		removed = categories;
	}
	
	@Override
	protected byte[] getMessageBody() {
		XmlBuilder xml = new XmlBuilder();
		xml.setLineSeparator(m_sLineSeparator);
		// A null array is skipped and an empty array writes nothing, so either list may be left
		// out; e.g. added = {"a","b"} and removed = null gives two Added nodes.
		if (null != added) {
			for (String category : added) {
				xml.writeNode("Added", category);
			}
		}
		if (null != removed) {
			for (String category : removed) {
				xml.writeNode("Removed", category);
			}
		}
		try {
			return xml.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Unexpected error", e);
		}
	}

}
