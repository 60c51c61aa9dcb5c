/*
 * Builds the Create_StreamingInfo_Request XML message in three steps. The constructor opens a
 * MeetingInfo_List node, each addStreamingInfo call appends one complete MeetingInfo child, and
 * toByteArray closes the list before serializing. Calls must keep that order, because adding after
 * serialization throws.
 */
package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * This class represents the Create_StreamingInfo_Request request message.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class CreateStreamingInfoRequest extends XMLRequest {
	
	/**
	 * Set once the list node has been closed; from then on the message is sealed against further
	 * entries.
	 */
	private boolean m_bClosed;
	
	public CreateStreamingInfoRequest() {
		setMessageName("Create_StreamingInfo_Request");
		m_RequestBuilder.openNode("MeetingInfo_List");
	}
	
	public void addStreamingInfo(IStreamMedia streamInfo) {
		if (m_bClosed) {
			throw new IllegalStateException("Cannot add streaming info - XML message has been already closed");
		}
		m_RequestBuilder.openNode("MeetingInfo");
	
		m_RequestBuilder.writeNode("MeetingID", streamInfo.getMeetingID());
		m_RequestBuilder.writeNode("Address", streamInfo.getAddress());
		m_RequestBuilder.writeNode("AudioCodec", streamInfo.getAudioCodec());
		m_RequestBuilder.writeNode("DataCodec", streamInfo.getDataCodec());
		m_RequestBuilder.writeNode("VideoCodec", streamInfo.getVideoCodec());
		m_RequestBuilder.writeNode("VideoStreamFormatParameters", streamInfo.getVideoStreamFormatParameters());
		m_RequestBuilder.writeNode("RTPSourceAddress", streamInfo.getSourceAddress());
		
		int iTTL = streamInfo.getMulticastTTL();
		// A TTL of zero or below leaves the element out entirely: 0 writes no TTL node, while 16
		// writes one.
		if (iTTL > 0) {	// send TTL only if it's positive
			m_RequestBuilder.writeNode("TTL", iTTL);
		}
		m_RequestBuilder.closeNode("MeetingInfo");
	}

	@Override
	public byte[] toByteArray() {
		// Closing only on the first call keeps a second toByteArray from writing a duplicate
		// closing tag.
		if (!m_bClosed) {
			m_RequestBuilder.closeNode("MeetingInfo_List");
			m_bClosed = true;
		}
		return super.toByteArray();
	}
}
