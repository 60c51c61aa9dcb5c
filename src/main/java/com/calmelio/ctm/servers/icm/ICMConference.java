/*
 * Builds a Conference from an ICMConferenceInfo record, mapping its prefix, dial number,
 * streaming, recording, waiting room, PINs and session data onto Conference setters and keeping
 * ICM-only values in its own fields, exposed by public getters and adjustable through
 * package-private setters.
 */
package com.calmelio.ctm.servers.icm;

import com.calmelio.ctm.conference.Capability;
import com.calmelio.ctm.conference.Conference;
import com.calmelio.ctm.conference.MCUInfo;
import com.calmelio.ctm.conference.RecordingMode;
import com.calmelio.ctm.conference.StreamingMode;
import com.calmelio.ctm.conference.WaitingRoomMode;
import com.calmelio.ctm.icm.ICMConferenceInfo;

public class ICMConference extends Conference {

	private String m_sOwnerID;
	private int m_iRecordingDuration;
	private int m_iRecordingRate;
	private int m_iMaxBandwidth;
	private boolean m_bOneTimePINRequired;
	private boolean m_bVirtualRoom;
	private MCUInfo[] m_MCUInfo;
	private boolean m_bAudioOnly;

	ICMConference() {
	}

	ICMConference(ICMConferenceInfo conf) {
		setName(conf.getSubject());

		String sPrefix = conf.getServicePrefix();

		if (null != sPrefix) {
			setServicePrefix(sPrefix);
			// Example: with prefix 8, dial number 123 becomes 8123, while 8123 is kept as it is.
			String sConfNumber = conf.getDialNumber();
			// prepend the prefix unless the dial number already includes it
			if (sConfNumber.startsWith(sPrefix)) {
				setDialNumber(sConfNumber);
			} else {
				setDialNumber(sPrefix + sConfNumber);
			}
		} else {
			setDialNumber(conf.getDialNumber());
		}

		StreamingMode steamingMode = conf.getStreamingMode();
		if (null != steamingMode) {
			// DISABLED adds a plain streaming capability and ENABLED adds one carrying the value
			// enabled, so either mode marks streaming as present; other values add nothing.
			switch (steamingMode) {
			case DISABLED:
				addCapability("streaming");
				break;
			case ENABLED:
				Capability ca = new Capability("streaming", "enabled");
				addCapability(ca);
				break;
			default:
				break;
			}
		}

		RecordingMode recordingMode = conf.getRecordingMode();
		if (null != recordingMode) {
			switch (recordingMode) {
			// Both enabled modes fall through to one branch; recording duration and rate are
			// copied only here, so for any other mode they stay 0.
			case ENABLED:
			case ENABLED_WITH_AUTOSTART:
				addCapability("Recording");
				setRecordingDuration(conf.getRecordingDuration());
				setRecordingRate(conf.getRecordingQuality());
				break;
			default:
				// conference does not have recording capability
				break;
			}
		}

		WaitingRoomMode waitingRoomMode = conf.getWaitingRoomMode();
		// Only ENABLED turns the waiting room on; other modes leave the inherited setting
		// untouched.
		if (null != waitingRoomMode && waitingRoomMode == WaitingRoomMode.ENABLED) {
			setWaitingRoom(true);
		}

		String sPIN = conf.getMeetingPIN();
		// setPassword and setModeratorPIN are called only when the matching PIN is present.
		if (null != sPIN) {
			setPassword(sPIN);
		}

		sPIN = conf.getModeratorPIN();
		if (null != sPIN) {
			setModeratorPIN(sPIN);
		}

		setOrganizationID(conf.getOrganization());
		setOwnerID(conf.getUserID());
		setLPPOn(conf.getLPPOn());

		// The conference global ID and layouts are copied only for conferences currently in
		// session; for any other status they are left unset.
		if (ICMConferenceInfo.ConferenceStatus.IN_SESSION == conf.getStatus()) {
			setConfGID(conf.getConfGID());
			setVideoLayouts(conf.getLayouts());
		}

		m_bVirtualRoom = conf.isVirtualRoom();
		m_bOneTimePINRequired = conf.isOneTimePINRequired();
		// A one-time PIN requirement also marks the conference password protected, even when no
		// meeting PIN was given; this flag is never cleared here.
		if (m_bOneTimePINRequired) {
			setPasswordProtected(true);
		}
		m_iMaxBandwidth = conf.getMaxBandwidth();
		m_MCUInfo = (MCUInfo[]) (Object) conf.getMCUInfo();
		m_bAudioOnly = conf.isAudioOnly();
	}

	public String getOwnerID() {
		return m_sOwnerID;
	}

	public int getRecordingDuration() {
		return m_iRecordingDuration;
	}

	public int getRecordingRate() {
		return m_iRecordingRate;
	}

	public int getMaxBandwidth() {
		return m_iMaxBandwidth;
	}

	public MCUInfo[] getMCUInfo() {
		return m_MCUInfo;
	}

	public boolean isOneTimePINRequired() {
		return m_bOneTimePINRequired;
	}

	public boolean isVirtualRoom() {
		return m_bVirtualRoom;
	}

	public boolean isAudioOnly() {
		return m_bAudioOnly;
	}

	void setOwnerID(String sOwnerID) {
		m_sOwnerID = sOwnerID;
	}

	void setRecordingDuration(int iMinutes) {
		m_iRecordingDuration = iMinutes;
	}

	void setRecordingRate(int iKbps) {
		m_iRecordingRate = iKbps;
	}

	void setMaxBandwidth(int iKbps) {
		m_iMaxBandwidth = iKbps;
	}

	void setMCUInfo(MCUInfo[] mcuInfo) {
		m_MCUInfo = mcuInfo;
	}
}
