/*
 * Reads a channel's active flag, codec and video role on top of the media type and direction from
 * ConferenceChannelNotification and the IDs from ConferenceNotification; names it does not match
 * are passed up that chain.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

public class ChannelStatusNotification extends ConferenceChannelNotification {
	private boolean m_bIsActive;
	private String m_sCodec;
	private String m_sVideoRole;

	public boolean isActive() {
		return m_bIsActive;
	}

	public String getChannelCodec() {
		return m_sCodec;
	}

	public String getVideoRole() {
		return m_sVideoRole;
	}

	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> parents) {
		if (sName.equals("Active")) {
			m_bIsActive = StringUtils.getBooleanFromString(sValue);
		} else if (sName.equals("ChannelCodec")) {
			// Stored upper-cased, so 'h264' is kept as 'H264'.
			m_sCodec = sValue.toUpperCase();
		} else if (sName.equals("VideoRole")) {
			m_sVideoRole = sValue;
		} else {
			super.processResponseNode(sName, sValue,parents);
		}
	}
}
