package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.streaming.IStreamingClient;
import com.calmelio.ctm.streaming.StreamingClient;

import java.util.LinkedList;
import java.util.List;

/**
 * A base class for notifications that contain a streaming client list. It is
 * instantiated and inherited by subclasses and cannot be instantiated by itself.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
abstract class StreamingClientListNotification extends StreamingNotification {
	
	/**
	 * Null until Client_List closes; stays null if the notification has no Client_List.
	 */
	private IStreamingClient[] m_ResponseList;
	
	private List<IStreamingClient> m_StreamingClientList;
	
	private StreamingClient m_StreamingClient;
	
	protected StreamingClientListNotification() {
	}

	public IStreamingClient[] getStreamingClientList() {
		return m_ResponseList;
	}

	@Override
	public void startElement(String name, LinkedList<String> parents) {
		super.startElement(name, parents);
		
		// A Client outside an open Client_List is ignored, since there is no list to collect it.
		if (name.equals("Client")) {
			if (null != m_StreamingClientList) {
				m_StreamingClient = new StreamingClient();
			}
		}
		else if (name.equals("Client_List")) {
			m_StreamingClientList = new LinkedList<IStreamingClient>();
		}
	}

	/**
	 * Only values inside an open Client are read; text elsewhere is dropped.
	 */
	public void processElement(String name, String value, LinkedList<String> parents) {
		if (null != m_StreamingClient) {
			processStreamingClientElement(name, value);
		}
	}

	@Override
	public void endElement(String name, LinkedList<String> parents) {
		super.endElement(name, parents);
		
		if (name.equals("Client")) {
			if (null != m_StreamingClient) {
				// Add the client, then clear the reference so that later elements no longer write
				// into it.
				m_StreamingClientList.add(m_StreamingClient);
				m_StreamingClient = null;
			}
		}
		else if (name.equals("Client_List")) {
			if (null != m_StreamingClientList) {
				// Snapshot to an array; clearing the working list makes any later Client be
				// ignored.
				m_ResponseList = m_StreamingClientList.toArray(new IStreamingClient[0]);
				m_StreamingClientList = null;
			}
		}
	}

	/**
	 * Elements other than MeetingID and IPAddress are skipped.
	 */
	private void processStreamingClientElement(String sName, String sValue) {
		if (sName.equals("MeetingID")) {
			m_StreamingClient.setMeetingID(sValue);
		}
		else if (sName.equals("IPAddress")) {
			m_StreamingClient.setClientAddress(sValue);
		}
	}

}
