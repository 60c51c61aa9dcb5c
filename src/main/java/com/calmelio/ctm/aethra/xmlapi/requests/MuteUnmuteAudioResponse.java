/*
 * Parses the mute reply; processResponseNode returns false for every node, so no fields are added
 * to AbstractConferenceResponse.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import java.util.LinkedList;

public class MuteUnmuteAudioResponse extends AbstractConferenceResponse {

	@Override
	protected boolean processResponseNode(String sName, String sValue, LinkedList<String> parents) {
		// No additional fields
		return false;
	}

}
