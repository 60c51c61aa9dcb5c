/*
 * Abstract middle layer that records a channel's media type and direction and hands other nodes to
 * ConferenceNotification; subclasses check their own names first and fall back here.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import java.util.LinkedList;

public abstract class ConferenceChannelNotification extends ConferenceNotification {
	/**
	 * Both stay null until the matching node arrives.
	 */
	private String channelMediaType = null;
	private String channelDirection = null;

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		if (name.equals("ChannelMediaType")) {
			channelMediaType = value;
		} else if (name.equals("ChannelDirection")) {
			channelDirection = value;
		} else
			super.processResponseNode(name, value, parents);
	}
	
	public String getChannelDirection() {
		return channelDirection;
	}
	
	public String getChannelMediaType() {
		return channelMediaType;
	}
}
