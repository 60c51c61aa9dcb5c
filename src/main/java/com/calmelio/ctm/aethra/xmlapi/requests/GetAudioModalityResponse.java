package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * The response to a Get_Audio_Modality_Request which lists all available audio
 * modalities for the current hardware platform and conference configuration.
 * 
 * 
*/
public class GetAudioModalityResponse extends XMLResponse {

	/**
	 * Because this is an EnumSet, a codec listed twice is kept once, and the array comes back in
	 * enum declaration order.
	 */
	private EnumSet<Config.AudioCoding>		m_AudioCodecs;
	
	/**
	 * Creates a new empty Get_Audio_Modality_Response.
	 */
	public GetAudioModalityResponse() {
		m_AudioCodecs = EnumSet.noneOf(Config.AudioCoding.class);
	}
	
	/**
	 * Return the available list of audio modalities.
	 * 
	 * @return the audio modalities as Config.AudioCoding type which are filled in the response from the MCU
	 * @see GetAudioModalityRequest
	*/
	public Config.AudioCoding[] getAudioCodingList() {
		// Returns a new array each call; an empty response yields a zero-length array, never null.
		return m_AudioCodecs.toArray(new Config.AudioCoding[0]);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#processElement(java.lang.String, java.lang.String, java.util.LinkedList)
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		// Only direct children of Audio_Modality_List are treated as codecs; anything else,
		// including top-level elements, goes to XMLResponse.
		if (null == parents || parents.isEmpty() || !parents.getLast().equals("Audio_Modality_List")) {
			super.processElement(sName, sValue, parents);
		}
		else {
			if (sName.equals("AudioCoding")) {
				// A non-numeric value throws NumberFormatException out of the parse.
				m_AudioCodecs.add(Config.AudioCoding.valueOf(Integer.parseInt(sValue)));
			}
			else {
				// Unknown children are logged and dropped rather than passed to the superclass.
				Logger.getLogger(GetAudioModalityResponse.class.getPackage().getName()).warning(
					"Unknown Audio_Modality_List element: " + sName);
			}
		}
	}
}
