package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

/**
 * This class represents the response message to a GetServerInfoRequest message.
 * It contains information about the server.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class GetServerInfoResponse extends XMLResponse {

	/**
	 * The server's IP address.
	 */
	private String m_sAddress;

	/**
	 * The server's version.
	 */
	private String m_sVersion;
	
	/**
	 * Stays 0 until a CurConnections element is parsed.
	 */
	private int m_iCurrConnections;
	
	public GetServerInfoResponse() {
	}

	// ---------------------------------------------------
	// Response data retrieval methods
	// ---------------------------------------------------
	/**
	 * Returns the server's IP address
	 * @return IP address
	 */
	public String getServerAddress() {
		return m_sAddress;
	}

	/**
	 * Returns the server's version
	 * @return Version
	 */
	public String getServerVersion() {
		return m_sVersion;
	}
	
	public int getCurrConnections() {
		return m_iCurrConnections;
	}
	
	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		// The base class handles the common response elements first; this class then picks its own
		// fields by element name.
		super.processElement(name, value, parents);
		
		if (name.equals("ServerVersion")) {
			m_sVersion = value;
		}
		else if (name.equals("IPAddress")) {
			m_sAddress = value;
		}
		else if (name.equals("CurConnections")) {
			// Non-numeric text throws NumberFormatException out of parsing.
			m_iCurrConnections = Integer.parseInt(value);
		}
	}

}
