/*
 * Maps incoming message names to the request classes the server can build, and Get_Slide_Request
 * is the only name it knows.
 */
package com.calmelio.ctm.recording.slider.download.server;

import com.calmelio.ctm.util.XmlUtils;

import java.util.HashMap;
import java.util.Map;

public class MessageParser extends XmlUtils.MessageParser
{
	/**
	 * A capacity of 1 with load factor 1 fits the single entry without resizing.
	 */
	private static final Map<String, Class<? extends XmlUtils.Message>> MESSAGES = new HashMap<String, Class<? extends XmlUtils.Message>>(1, 1f); 
	static
	{
		MESSAGES.put("Get_Slide_Request", GetSlideRequest.class);
	}

	@SuppressWarnings("unused")
	protected MessageParser()
	{
		super();
	}
	
	@Override
	protected Class<? extends XmlUtils.Message> getMessageClass(XmlUtils.MessageType type, String sName)
	{
		return MESSAGES.get(sName);
	}
}
