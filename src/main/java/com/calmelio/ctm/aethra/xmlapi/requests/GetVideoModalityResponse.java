/*
 * Reads the video codings supported in a Get_Video_Modality_Response. Each VideoCoding child of
 * Video_Modality_List is parsed as an int and mapped to Config.VideoCoding. Other children of that
 * list are only logged, and elements elsewhere go to XMLResponse.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Wrapper for the <code>Get_Video_Modality_Response</code> message.
 * 
 */
public class GetVideoModalityResponse extends XMLResponse {

	/**
	 * EnumSet ignores duplicate codings, and getVideoCodingList returns them in enum declaration
	 * order rather than arrival order.
	 */
	private EnumSet<Config.VideoCoding> m_VideoCodecs = EnumSet.noneOf(Config.VideoCoding.class);

	public GetVideoModalityResponse() {
	}

	public Config.VideoCoding[] getVideoCodingList() {
		return m_VideoCodecs.toArray(new Config.VideoCoding[0]);
	}

	@Override
	public void processElement(final String sName, final String sValue, final LinkedList<String> parents) {
		if ((null != parents) && !parents.isEmpty() && parents.getLast().equals("Video_Modality_List")) {
			if (sName.equals("VideoCoding")) {
				// Text that is not a number makes parseInt throw NumberFormatException.
				m_VideoCodecs.add(Config.VideoCoding.valueOf(Integer.parseInt(sValue)));
			} else {
				Logger.getLogger(GetVideoModalityResponse.class.getPackage().getName()).warning(
						"Unknown Video_Modality_List element: " + sName);
			}
		} else {
			super.processElement(sName, sValue, parents);
		}
	}
}
