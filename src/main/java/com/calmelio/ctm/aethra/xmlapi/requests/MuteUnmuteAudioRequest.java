/*
 * Builds Mute_Unmute_Audio_Request, which adds a PID and a Mute value to the conference base.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Participant;

public class MuteUnmuteAudioRequest extends AbstractConferenceRequest {
	
	public MuteUnmuteAudioRequest() {
		setMessageName("Mute_Unmute_Audio_Request");
	}

	public void setPID(final String sPID) {
		m_RequestBuilder.writeNode("PID", sPID);
	}
	
	public void setMute(final boolean bMute) {
		// Mute is encoded with Participant.AudioStatus codes, MUTE when true and CONNECTED when
		// false, rather than 1 and 0.
		m_RequestBuilder.writeNode("Mute", (bMute ? Participant.AudioStatus.MUTE.value() : Participant.AudioStatus.CONNECTED.value()));
	}
}
