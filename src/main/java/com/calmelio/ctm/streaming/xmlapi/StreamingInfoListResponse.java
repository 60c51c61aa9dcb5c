/*
 * Parses a response that holds a StreamingInfo_List by reacting to the start, value and end
 * callbacks from the base parser. Opening the list creates a working list. Each StreamingInfo
 * inside it starts a fresh StreamMedia that the child values fill, and closing that item appends
 * it to the list. Closing the list turns the working list into the array returned by
 * getStreamingInfoList.
 */
package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.streaming.StreamMedia;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;
import java.util.List;

/**
 * This class represents the base class for responses that contain streaming information.
 * It is always inherited and cannot be instantiated by itself.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
abstract class StreamingInfoListResponse extends XMLResponse {

	private IStreamMedia[] m_ResponseList;
	
	private List<IStreamMedia> m_StreamMediaInfoList;
	
	private StreamMedia m_StreamMedia;
	
	protected StreamingInfoListResponse() {
	}

	/**
	 * Returns null until a StreamingInfo_List has closed; an empty list yields a zero-length
	 * array.
	 */
	public IStreamMedia[] getStreamingInfoList() {
		return m_ResponseList;
	}

	@Override
	public void startElement(String name, LinkedList<String> parents) {
		super.startElement(name, parents);
		
		// An item outside any open list is ignored, because no media object is created for it.
		if (name.equals("StreamingInfo")) {
			if (null != m_StreamMediaInfoList) {
				m_StreamMedia = new StreamMedia();
			}
		}
		else if (name.equals("StreamingInfo_List")) {
			m_StreamMediaInfoList = new LinkedList<IStreamMedia>();
		}
	}

	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		super.processElement(name, value, parents);
		
		// Values apply only while an item is open, so elements outside a StreamingInfo are left to
		// the base class.
		if (null != m_StreamMedia) {
			processStreamingInfoElement(name, value);
		}
	}

	@Override
	public void endElement(String name, LinkedList<String> parents) {
		super.endElement(name, parents);
		
		if (name.equals("StreamingInfo")) {
			if (null != m_StreamMedia) {
				m_StreamMediaInfoList.add(m_StreamMedia);
				m_StreamMedia = null;
			}
		}
		else if (name.equals("StreamingInfo_List")) {
			// Clearing the working list afterwards means any later StreamingInfo outside a new
			// list is ignored.
			if (null != m_StreamMediaInfoList) {
				m_ResponseList = m_StreamMediaInfoList.toArray(new IStreamMedia[0]);
				m_StreamMediaInfoList = null;
			}
		}
	}

	private void processStreamingInfoElement(String sName, String sValue) {
		if (sName.equals("MeetingID")) {
			m_StreamMedia.setMeetingID(sValue);
		}
		else if (sName.equals("Address")) {
			m_StreamMedia.setAddress(sValue);
		}
		else if (sName.equals("AudioURL")) {
			m_StreamMedia.setAudioStreamURL(sValue);
		}
		else if (sName.equals("AudioPort")) {
			// Numeric fields use Integer.parseInt, so a non-numeric port or TTL throws
			// NumberFormatException out of parsing.
			m_StreamMedia.setAudioPort(Integer.parseInt(sValue));
		}
		else if (sName.equals("AudioCodec")) {
			m_StreamMedia.setAudioCodec(sValue);
		}
		else if (sName.equals("VideoURL")) {
			m_StreamMedia.setVideoStreamURL(sValue);
		}
		else if (sName.equals("VideoPort")) {
			m_StreamMedia.setVideoPort(Integer.parseInt(sValue));
		}
		else if (sName.equals("VideoCodec")) {
			m_StreamMedia.setVideoCodec(sValue);
		}
		else if (sName.equals("VideoStreamFormatParameters")) {
			m_StreamMedia.setVideoStreamFormatParameters(sValue);
		}
		else if (sName.equals("DataURL")) {
			m_StreamMedia.setDataStreamURL(sValue);
		}
		else if (sName.equals("DataPort")) {
			m_StreamMedia.setDataPort(Integer.parseInt(sValue));
		}
		else if (sName.equals("DataCodec")) {
			m_StreamMedia.setDataCodec(sValue);
		}
		else if (sName.equals("RTPSourceAddress")) {
			m_StreamMedia.setSourceAddress(sValue);
		}
		else if (sName.equals("TTL")) {
			m_StreamMedia.setMulticastTTL(Integer.parseInt(sValue));
		}
	}

}
